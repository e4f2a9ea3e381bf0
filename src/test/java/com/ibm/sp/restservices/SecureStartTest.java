/*
 * Starts the handler in secure mode on 8443 over a freshly generated key database. It then calls
 * it through HttpClients that present a client certificate and pin a single TLS version. Sign-in
 * is checked through the Basic user name: a missing header gives 400 and an unknown user gives
 * 401. Command authority is checked by a rule definition that must reach the host only for the
 * administrator. The handshake must fail for TLS 1.3 and for a client certificate the JVM trust
 * store does not hold. Certificates are made with keytool in a temp folder, and the trust store is
 * set through JVM system properties that are cleared at the end.
 */
package com.ibm.sp.restservices;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Base64;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509KeyManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SecureStartTest {
    /**
     * Fixed port 8443, the same port the server is started on in secure mode.
     */
    private static final String BASE = "https://localhost:8443/protect";

    /** Offers the client certificate whatever CA names the server lists in its request. */
    static final class AlwaysOffer extends X509ExtendedKeyManager {
        /**
         * The factory-made key manager, used only to look up the chain and key for the chosen
         * alias.
         */
        private final X509KeyManager keys;

        AlwaysOffer(X509KeyManager keys) {
            this.keys = keys;
        }

        /**
         * The alias is fixed because both client stores are generated under "client". A CA list
         * from the server that does not name this self-signed certificate's issuer therefore still
         * gets it offered.
         */
        public String chooseClientAlias(String[] types, Principal[] issuers, Socket socket) {
            return "client";
        }

        public String chooseEngineClientAlias(String[] types, Principal[] issuers, SSLEngine engine) {
            return "client";
        }

        public String[] getClientAliases(String type, Principal[] issuers) {
            return new String[] {"client"};
        }

        /**
         * The key manager is only used on the client side, so no server alias is ever given.
         */
        public String chooseServerAlias(String type, Principal[] issuers, Socket socket) {
            return null;
        }

        public String[] getServerAliases(String type, Principal[] issuers) {
            return null;
        }

        public X509Certificate[] getCertificateChain(String alias) {
            return keys.getCertificateChain(alias);
        }

        public PrivateKey getPrivateKey(String alias) {
            return keys.getPrivateKey(alias);
        }
    }

    /**
     * Builds a client that presents the certificate from keyFile, trusts the server through its
     * own key database cert.kdb, and enables only the given protocol. The store passwords match
     * those used when keytool generated the files.
     */
    private static HttpClient client(Path dir, String keyFile, String protocol) throws Exception {
        KeyStore clientKeys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(dir.resolve(keyFile).toFile())) {
            clientKeys.load(in, "clientpw".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(clientKeys, "clientpw".toCharArray());
        // CaseExactJKS is the same store type the test generates cert.kdb with, so the alias keeps
        // its case.
        KeyStore serverKeys = KeyStore.getInstance("CaseExactJKS");
        try (FileInputStream in = new FileInputStream(dir.resolve("cert.kdb").toFile())) {
            serverKeys.load(in, "passw0rd".toCharArray());
        }
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(serverKeys);
        SSLContext context = SSLContext.getInstance("TLS");
        // The key manager is wrapped in AlwaysOffer so the client certificate is sent whatever CA
        // names the server requests.
        context.init(new javax.net.ssl.KeyManager[] {new AlwaysOffer((X509KeyManager) keys.getKeyManagers()[0])},
                trust.getTrustManagers(), null);
        SSLParameters parameters = new SSLParameters();
        // With a single protocol enabled, a server that does not accept that version fails the
        // handshake instead of negotiating another one.
        parameters.setProtocols(new String[] {protocol});
        return HttpClient.newBuilder().sslContext(context).sslParameters(parameters).build();
    }

    /** The certificate alias the handler uses by default, read from its DEFAULT_CERT_ALIAS field. */
    private static String defaultCertAlias() throws ReflectiveOperationException {
        // The field is private, so it is read by reflection and the test generates the key under
        // the alias the handler looks for.
        Field alias = RESTServicesHandler.class.getDeclaredField("DEFAULT_CERT_ALIAS");
        alias.setAccessible(true);
        return (String) alias.get(new RESTServicesHandler());
    }

    private static HttpResponse<String> send(HttpClient client, String user, String method, String path, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(BASE + path))
                .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json))
                .header("Content-Type", "application/json");
        if (user != null) {
            // Basic credentials are the user name and the fixed password "x", Base64-encoded as
            // "user:x".
            request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":x").getBytes(StandardCharsets.UTF_8)));
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void signInAndAuthorityAreCheckedOverTls12WithAClientCertificate(@TempDir Path dir) throws Exception {
        // Generates the server key pair with a DNS SAN of localhost, so hostname checking passes
        // for BASE; the pair is valid for two days.
        TestServer.keytool("-genkeypair", "-storetype", "CaseExactJKS", "-keystore", dir.resolve("cert.kdb").toString(),
                "-storepass", "passw0rd", "-keypass", "passw0rd", "-alias", defaultCertAlias(), "-keyalg", "RSA",
                "-dname", "CN=localhost", "-ext", "SAN=dns:localhost", "-validity", "2");
        // The same password as the key database, written to cert.sth in the keystore folder.
        Files.writeString(dir.resolve("cert.sth"), "passw0rd\n");
        // Both client stores use the same alias and the same DN CN=admin, so they differ only in
        // their keys. The stranger is therefore rejected by trust, not by name.
        for (String keyFile : new String[] {"client.p12", "stranger.p12"}) {
            TestServer.keytool("-genkeypair", "-storetype", "PKCS12", "-keystore", dir.resolve(keyFile).toString(),
                    "-storepass", "clientpw", "-alias", "client", "-keyalg", "RSA", "-dname", "CN=admin", "-validity", "2");
        }
        // The server trusts the client certificate through the JVM's trust store; not the stranger's.
        TestServer.keytool("-exportcert", "-keystore", dir.resolve("client.p12").toString(), "-storepass", "clientpw",
                "-alias", "client", "-file", dir.resolve("client.crt").toString());
        // Only client.crt is imported, so trust.p12 holds the client certificate and not the
        // stranger's.
        TestServer.keytool("-importcert", "-noprompt", "-keystore", dir.resolve("trust.p12").toString(), "-storepass", "changeit",
                "-alias", "client", "-file", dir.resolve("client.crt").toString());
        // Both trust store properties are set before the server starts.
        System.setProperty("javax.net.ssl.trustStore", dir.resolve("trust.p12").toString());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        // testMode false selects secure mode, and the keystore folder ends with a separator, like
        // the repository paths elsewhere in these tests.
        TestServer server = TestServer.start(false, dir + "/", 8443);
        try {
            HttpClient client = client(dir, "client.p12", "TLSv1.2");
            HttpResponse<String> hello = send(client, "ADMIN", "GET", "/demo/helloworld", null);
            assertEquals(200, hello.statusCode());
            assertEquals("{\"greeting\":\"Hello World!\"}", hello.body());
            // A request with no Authorization header is refused with 400, unlike an unknown user.
            assertEquals(400, send(client, null, "GET", "/demo/helloworld", null).statusCode());
            // The certificate is trusted but STRANGER is not a known administrator, so the request
            // gets 401.
            assertEquals(401, send(client, "STRANGER", "GET", "/demo/helloworld", null).statusCode());

            String rule = "{\"name\":\"securerule\",\"ruleActionType\":1}";
            // OPER signs in but lacks the authority to define a rule, so the request gets 401 and,
            // as the next line checks, no command reaches the host.
            assertEquals(401, send(client, "OPER", "POST", "/servers/server1/storageRules", rule).statusCode());
            assertEquals(0, TestServer.commands().size());
            // The lowercase "admin" is accepted as well.
            assertEquals(200, send(client, "admin", "POST", "/servers/server1/storageRules", rule).statusCode());
            // The rule name is sent uppercased, and ruleActionType 1 becomes ACTIONTYPE=TIERBYAGE.
            assertEquals("DEFINE STGRULE SECURERULE ACTIONTYPE=TIERBYAGE", TestServer.commands().get(0));

            // A client that allows only TLS 1.3 cannot complete the handshake, so send throws
            // IOException instead of returning a status.
            assertThrows(IOException.class, () -> send(client(dir, "client.p12", "TLSv1.3"), "ADMIN", "GET", "/demo/helloworld", null));
            // The stranger's certificate is not in the JVM trust store, so the handshake fails.
            assertThrows(IOException.class, () -> send(client(dir, "stranger.p12", "TLSv1.2"), "ADMIN", "GET", "/demo/helloworld", null));
        } finally {
            // The properties are cleared after the server stops so that later tests in the same
            // JVM do not inherit this trust store.
            server.stop();
            System.clearProperty("javax.net.ssl.trustStore");
            System.clearProperty("javax.net.ssl.trustStorePassword");
        }
    }
}
