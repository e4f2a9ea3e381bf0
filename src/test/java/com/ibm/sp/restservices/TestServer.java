package com.ibm.sp.restservices;

import hoststub.HostNatives;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

/**
 * Starts RESTServicesHandler the way the host does, over the host stand-in seeded from the
 * sample data file, and sends requests to it.
 */
public final class TestServer {
    /**
     * Test mode serves plain HTTP on 8080 under /protect.
     */
    public static final String BASE = "http://localhost:8080/protect";
    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private final RESTServicesHandler handler = new RESTServicesHandler();
    /**
     * startServer blocks, so it runs on its own thread, which stop waits for.
     */
    private final Thread thread = new Thread(handler::startServer);

    /** Starts the server in test mode (plain HTTP on 8080) or in secure mode (HTTPS on 8443). */
    public static TestServer start(boolean testMode, String keystoreFolder, int port) throws Exception {
        HostNatives.bind();
        HostNatives.load(new File("stubs/host-data.json"));
        // Read by the handler, so it must be set before createServer.
        System.setProperty("RestTestMode", Boolean.toString(testMode));
        TestServer server = new TestServer();
        server.handler.setKeystorePath(keystoreFolder);
        // A non-zero return means creation failed, and the thread is not started.
        if (server.handler.createServer() != 0) {
            throw new IllegalStateException("createServer failed");
        }
        server.thread.start();
        // Polls up to 100 times, 100 ms apart, giving the port about 10 s to accept a connection.
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket("localhost", port)) {
                // The first connect that succeeds shows the listener is up; the socket is closed
                // at once.
                return server;
            } catch (java.io.IOException notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server did not start on " + port);
    }

    public static TestServer start() throws Exception {
        return start(true, null, 8080);
    }

    public void stop() throws InterruptedException {
        handler.stopServer();
        // Waits at most 10 s; a thread still running after that is left running.
        thread.join(10000);
    }

    /** Sends a request to the test-mode server, as administrator ADMIN, with an optional JSON body. */
    public static HttpResponse<String> send(String method, String path, String json) throws Exception {
        // TEST-RUN-AS names the administrator in test mode; the host receives it upper-cased as
        // ADMIN.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path)).header("TEST-RUN-AS", "admin")
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json));
        // Content-Type is sent only with a body.
        if (json != null) {
            request.header("Content-Type", "application/json");
        }
        return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    public static HttpResponse<String> get(String path) throws Exception {
        return send("GET", path, null);
    }

    /** Runs the JDK keytool with the given arguments. */
    public static void keytool(String... args) throws Exception {
        String[] command = new String[args.length + 1];
        command[0] = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing stdin means keytool gets end of input instead of waiting at a prompt.
        process.getOutputStream().close();
        // Stderr is merged in and read fully before waitFor, so a full pipe cannot stall keytool,
        // and the output becomes the failure message.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    /** The commands routed to the host, without the "COMMAND admin type " prefix. */
    public static java.util.List<String> commands() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (String line : HostNatives.RECEIVED) {
            if (line.startsWith("COMMAND ")) {
                // Limit 4 keeps the spaces inside the command: "COMMAND admin type DEFINE X Y"
                // gives "DEFINE X Y".
                out.add(line.split(" ", 4)[3]);
            }
        }
        return out;
    }
}
