/*
 * Runs the handler's catalog processing as the host starts it, against a local HTTPS server that
 * serves byte arrays by path. Each test writes host data naming the repository, the catalog URL
 * and whether to read deployconfig/catalog.json instead of downloading it. It then calls
 * cdDownloadPackage, which returns 0 at once, and polls until the host receives DOWNLOAD_COMPLETE.
 * The assertions fix the exact sequence of host messages: activity log entries with their
 * arguments, package entries, the catalog refresh flag, per-package status, and the final
 * completion. The JVM's default HTTPS socket factory is replaced to trust the test certificate and
 * is restored after each test, together with deleting the local catalog file.
 */
package com.ibm.sp.restservices.deployments.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.sp.restservices.RESTServicesHandler;
import com.ibm.sp.restservices.TestServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import hoststub.HostNatives;

import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Catalog processing as the host starts it, against an HTTPS server on localhost. */
class CatalogProcessingTest {
    /**
     * A relative path, resolved against the working directory; stopHttpsServer deletes it after
     * every test.
     */
    private static final Path CATALOG = Path.of("deployconfig", "catalog.json");

    @TempDir
    Path dir;
    /**
     * Maps a request path to the bytes to serve. It is a ConcurrentHashMap because the server
     * handles requests on its own threads while the test fills it.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private HttpsServer server;
    private SSLSocketFactory previousFactory;
    private String base;

    @BeforeEach
    void startHttpsServer() throws Exception {
        Path keys = dir.resolve("server.p12");
        TestServer.keytool("-genkeypair", "-storetype", "PKCS12", "-keystore", keys.toString(), "-storepass", "serverpw",
                "-alias", "server", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys.toFile())) {
            store.load(in, "serverpw".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(store, "serverpw".toCharArray());
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The server's own store is used as the trust store, so this context accepts the
        // self-signed server certificate.
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);

        // Port 0 picks a free port, which is read back into base.
        server = HttpsServer.create(new InetSocketAddress("localhost", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // Any path not in served gets 404 with no body.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        base = "https://localhost:" + server.getAddress().getPort();
        // The JVM trusts the test server's certificate.
        previousFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        // Binds HostNatives so that the handler's host calls are recorded in HostNatives.RECEIVED.
        HostNatives.bind();
    }

    @AfterEach
    void stopHttpsServer() throws Exception {
        server.stop(0);
        HttpsURLConnection.setDefaultSSLSocketFactory(previousFactory);
        // The local catalog file is deleted so that a later test does not read one left behind.
        Files.deleteIfExists(CATALOG);
    }

    /** Loads host data whose catalog section names the repository and the catalog URL, then runs the processing. */
    private List<String> process(Path repository, boolean useLocalCatalogFile) throws Exception {
        Path data = dir.resolve("data.json");
        // Only repositoryDir, catalogURL and useLocalCatalogFile vary between calls;
        // operationSuccessful is always true here.
        Files.writeString(data, "{\"serverName\":\"SERVER1\",\"catalog\":{\"repositoryDir\":\"" + repository
                + "\",\"catalogURL\":\"" + base + "/catalog.json\",\"useLocalCatalogFile\":" + useLocalCatalogFile
                + ",\"operationSuccessful\":true}}");
        HostNatives.load(data.toFile());
        // cdDownloadPackage answers 0 before the processing ends, so the loop waits up to 200
        // polls of 50 ms, about 10 seconds, for DOWNLOAD_COMPLETE.
        assertEquals(0, new RESTServicesHandler().cdDownloadPackage());
        for (int i = 0; i < 200 && !HostNatives.RECEIVED.contains("DOWNLOAD_COMPLETE"); i++) {
            Thread.sleep(50);
        }
        // A copy is returned so later host messages cannot change the list being checked.
        return new ArrayList<>(HostNatives.RECEIVED);
    }

    private static String pkg(String name, String version) {
        // BASE is a literal token in fileURL that each test replaces with the server's real base
        // URL.
        return "{\"fileName\":\"" + name + "\",\"version\":\"" + version + "\",\"fileURL\":\"BASE/" + name + "\"}";
    }

    @Test
    void catalogIsDownloadedAndTheWantedPackagesLandInTheRepository() throws Exception {
        Path repository = Files.createDirectory(dir.resolve("repository"));
        // This package is already in the repository and is not served.
        Files.writeString(repository.resolve("client-8.1.9.0.tar"), "already here");
        // The catalog's own catalogURL field is "x", which differs from the URL it was fetched
        // from; the first log entry must still show the fetched URL.
        String catalog = "{\"catalogURL\":\"x\",\"clientPackages\":[" + pkg("client-8.1.2.0.tar", "8.1.2.0") + ","
                + pkg("client-8.1.10.0.tar", "8.1.10.0-FP0001") + "," + pkg("client-8.1.9.0.tar", "8.1.9.0") + "],"
                + "\"deployManagerPackages\":[" + pkg("dm-1.0.0.1.zip", "1.0.0.1") + "],"
                + "\"historyPackages\":[{\"uniqueID\":\"client-7.1\",\"latestVersion\":\"7.1.8.0\",\"numReleases\":3}]}";
        served.put("/catalog.json", catalog.replace("BASE", base).getBytes(StandardCharsets.UTF_8));
        for (String name : List.of("client-8.1.2.0.tar", "client-8.1.10.0.tar", "dm-1.0.0.1.zip")) {
            served.put("/" + name, ("content of " + name).getBytes(StandardCharsets.UTF_8));
        }

        List<String> received = process(repository, false);

        assertEquals("ACTLOG 3787 [" + base + "/catalog.json] 1", received.get(0));
        assertEquals(List.of("PACKAGE client-8.1.10.0.tar 8.1.10.0-FP0001", "PACKAGE client-8.1.9.0.tar 8.1.9.0",
                "PACKAGE client-8.1.2.0.tar 8.1.2.0", "PACKAGE client-7.1 7.1.8.0", "PACKAGE dm-1.0.0.1.zip 1.0.0.1"),
                received.subList(1, 6));
        // The refresh flag comes right after the package list, ahead of any download message.
        assertEquals(List.of("CATALOG_REFRESHED true", "ACTLOG 3788 [3] 1"), received.subList(6, 8));
        for (String name : List.of("client-8.1.2.0.tar", "client-8.1.10.0.tar", "dm-1.0.0.1.zip")) {
            assertEquals("content of " + name, Files.readString(repository.resolve(name)));
            // Each served package gets a status of 1 and its own log entry naming its URL.
            assertTrue(received.contains("PACKAGE_STATUS " + name + " 1"), received::toString);
            assertTrue(received.contains("ACTLOG 3789 [" + base + "/" + name + "] 1"), received::toString);
        }
        // However the downloads interleave, the run ends with these two messages.
        assertEquals(List.of("ACTLOG 3767 [] 0", "DOWNLOAD_COMPLETE"), received.subList(received.size() - 2, received.size()));
    }

    @Test
    void aFailedPackageDownloadIsReportedAsSuch() throws Exception {
        Path repository = Files.createDirectory(dir.resolve("repository"));
        // useLocalCatalogFile true makes the processing read this file rather than fetch the
        // catalog.
        Files.createDirectories(CATALOG.getParent());
        Files.writeString(CATALOG, ("{\"clientPackages\":[" + pkg("gone.tar", "8.1.2.0") + "]}").replace("BASE", base));

        List<String> received = process(repository, true);

        // gone.tar is not served, so its download fails: it gets PACKAGE_STATUS 2 between two log
        // entries naming its URL, and the run ends with ACTLOG 3766 instead of 3767.
        assertEquals(List.of("PACKAGE gone.tar 8.1.2.0", "CATALOG_REFRESHED true", "ACTLOG 3788 [1] 1",
                "ACTLOG 3762 [" + base + "/gone.tar] 1", "PACKAGE_STATUS gone.tar 2", "ACTLOG 3765 [" + base + "/gone.tar] 1",
                "ACTLOG 3766 [] 0", "DOWNLOAD_COMPLETE"), received);
    }

    @Test
    void everyEarlyExitLogsItsMessageAndNotifiesTheHost() throws Exception {
        Path repository = Files.createDirectory(dir.resolve("repository"));
        // Nothing is served under /catalog.json, so the download fails with two log entries, the
        // flag is false, and no package is processed.
        assertEquals(List.of("ACTLOG 3762 [" + base + "/catalog.json] 1", "ACTLOG 3763 [" + base + "/catalog.json] 1",
                "CATALOG_REFRESHED false", "DOWNLOAD_COMPLETE"),
                process(repository, false));

        Files.deleteIfExists(CATALOG);
        // The missing-file message names the absolute path, built from user.dir and the relative
        // CATALOG.
        String catalogPath = System.getProperty("user.dir") + "/" + CATALOG;
        // Here CATALOG_REFRESHED false comes before the log entry, the reverse of the order in the
        // download failure.
        assertEquals(List.of("CATALOG_REFRESHED false", "ACTLOG 3768 [" + catalogPath + "] 1", "DOWNLOAD_COMPLETE"),
                process(repository, true));

        // A truncated catalog is logged with a different message from a missing one.
        Files.writeString(CATALOG, "{\"clientPackages\":[");
        assertEquals(List.of("CATALOG_REFRESHED false", "ACTLOG 3764 [" + catalogPath + "] 1", "DOWNLOAD_COMPLETE"),
                process(repository, true));

        // An empty but valid catalog refreshes with true; the repository directory does not exist,
        // so the log entry names it with a trailing separator.
        Files.writeString(CATALOG, "{\"clientPackages\":[]}");
        Path missing = dir.resolve("missing");
        assertEquals(List.of("CATALOG_REFRESHED true", "ACTLOG 3772 [" + missing + "/] 1", "DOWNLOAD_COMPLETE"),
                process(missing, true));
    }
}
