/*
 * Builds, runs and stops an embedded Jetty server that hosts the Jersey REST resources under
 * /protect, and can also trigger deploy catalog processing. The expected order is a constructor,
 * setKeystorePath, createServer, then startServer, which blocks until the server stops; stopServer
 * is meant to be called from another thread. createServer reads the test-mode option into the
 * static TEST_MODE. Test mode gives plain HTTP on port 8080 with no authentication filter;
 * otherwise the server gets a TLS 1.2 connector that requires client certificates and is built
 * from the CMS key store. Public methods return ReturnCode values as ints instead of throwing.
 */
package com.ibm.sp.restservices;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.ibm.security.cmskeystore.CMSLoadStoreParameterFactory;
import com.ibm.security.cmskeystore.CMSProvider;
import com.ibm.security.cmskeystore.StashedPasswordProtection;
import com.ibm.sp.restservices.demo.HelloWorldService;
import com.ibm.sp.restservices.deployments.DeployServices;
import com.tivoli.dsm.cloud.DSMSystem;
import com.tivoli.dsm.cloud.api.ReturnCode;
import com.tivoli.dsm.cloud.log.Log;

import java.io.File;
import java.net.BindException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.EnumSet;

import javax.servlet.DispatcherType;

import org.eclipse.jetty.http.HttpVersion;
import org.eclipse.jetty.server.ConnectionFactory;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.servlet.ServletContainer;

public class RESTServicesHandler {

    /**
     * Every servlet and resource is served beneath this context path.
     */
    private final String CONTEXT_PATH = "/protect";
    private final int DEFAULT_HTTP_PORT = 8080;
    /**
     * Secure port used unless the two-argument constructor supplies another one.
     */
    private final int DEFAULT_HTTPS_PORT = 8443;
    private final String DEFAULT_CERT_ALIAS = "TSM Server SelfSigned SHA Key";
    /**
     * Key store and stash file names are appended to keyStorePath, so that path must end in a
     * separator.
     */
    private final String keyStoreFileName = "cert.kdb";
    private final String stashFileName = "cert.sth";

    private Server jettyServer;
    private int httpPort;
    private int httpsPort;
    private String keyStorePath;
    /**
     * Filled in by processKeyStoreFile from the stash file and read by configureSslContextFactory,
     * so the key store has to be loaded first.
     */
    private String keyStorePasswd;
    private final String certAlias;

    public static final String TIME_PATTERN = "HH:mm:ss";

    /**
     * Shared by the whole process; its indentation and date settings are applied each time
     * createServer runs.
     */
    public static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    /**
     * Overwritten from the "RestTestMode" option on each createServer call and read again when the
     * SSL context is configured.
     */
    public static boolean TEST_MODE = false;


    /**
     * Default constructor
     */
    public RESTServicesHandler() {
        final String METHOD = "<init>";
        this.httpPort = DEFAULT_HTTP_PORT;
        this.httpsPort = DEFAULT_HTTPS_PORT;
        this.certAlias = DEFAULT_CERT_ALIAS;
        Log.entry(this, METHOD, "REST Services created, port=" + httpsPort + ", defaultCertAlias=" + certAlias);
        Log.exit(this, METHOD);
    }

    /**
     * Constructor with an explicit https port and certificate alias.
     *
     * @param httpsPort the secure port to listen on
     * @param certAlias the alias of the server certificate
     */
    public RESTServicesHandler(int httpsPort, String certAlias) {
        final String METHOD = "<init>";
        // The plain HTTP port keeps its default; only the secure port and the alias come from the
        // caller.
        this.httpPort = DEFAULT_HTTP_PORT;
        this.certAlias = certAlias;
        Log.entry(this, METHOD, "REST Services created, httpsPort=" + httpsPort + ", defaultCertAlias=" + certAlias);
        this.httpsPort = httpsPort;
        Log.exit(this, METHOD);
    }

    public void setKeystorePath(String theKeyStorePath) {
        final String METHOD = "setKeystorePath ";
        Log.entry(this, METHOD, "theKeyStorePath=" + theKeyStorePath);
        this.keyStorePath = theKeyStorePath;
        Log.trace(this, METHOD, "keyStorePath=" + keyStorePath);
        Log.exit(this, METHOD);
    }

    public int createServer() {
        final String METHOD = "createServer";
        ReturnCode rc = ReturnCode.Success;
        Log.entry(this, METHOD, " httpsPort=" + httpsPort);

        // Defaults to false when the option is not set.
        TEST_MODE = DSMSystem.getBooleanOption("RestTestMode", false);

        try {
            // In test mode the Jetty Server listens on the plain http port.
            // Otherwise create using default ctor and set up for secure port.
            this.jettyServer = TEST_MODE ? new Server(httpPort) : new Server();

            // The ServletContextHandler is a container for servlets and filters that allows you to configure the
            // context path.
            ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
            context.setContextPath(CONTEXT_PATH);

            // add authentication filter, not used in test mode
            if (!TEST_MODE) {
              // The filter runs on every REQUEST dispatch under the context and relies on the
              // SESSIONS option above for its session.
              context.addFilter(AuthenticationFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
            }

            // In the ServletHolder we will populate the servlet implementation class as well
            // as the init parameters naming the REST resource classes and packages.
            ServletHolder jerseyServlet = context.addServlet(
                    ServletContainer.class, "/*");
            // Order 0 makes Jetty initialise the Jersey servlet when the server starts rather than
            // on the first request.
            jerseyServlet.setInitOrder(0);

            // Resource classes are registered by canonical name as a comma-separated list; the
            // packages parameter below adds every resource found by scanning those packages.
            String resourceClasses = DeployServices.class.getCanonicalName() + ","
                    + HelloWorldService.class.getCanonicalName();
            jerseyServlet.setInitParameter("jersey.config.server.provider.classnames",
                    resourceClasses);
            jerseyServlet.setInitParameter("com.sun.jersey.config.api.json.POJOMappingFeature", "true");
            jerseyServlet.setInitParameter("jersey.config.server.provider.packages",
                    "com.ibm.sp.restservices.tiering.endpoints,com.ibm.sp.restservices.ossm.endpoints,com.ibm.sp.restservices.connections.endpoints");

            OBJECT_MAPPER.enable(SerializationFeature.INDENT_OUTPUT);

            // HH:mm:ss
            OBJECT_MAPPER.configure(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS, false);
            // Dates are written as "HH:mm:ss" text rather than epoch numbers, so a value at
            // 14:05:09 appears as "14:05:09", with no date part.
            OBJECT_MAPPER.setDateFormat(new SimpleDateFormat(TIME_PATTERN));

            this.jettyServer.setHandler(context);

            // Must use SSL for secure port but not in test mode.
            // Create an HTTPS context that will include a keystore in order to use TLSv1.2
            if (!TEST_MODE) {
                HttpConfiguration http_config = new HttpConfiguration();
                http_config.setSecureScheme("https");
                http_config.setSecurePort(httpsPort);

                KeyStore keyStoreRef = processKeyStoreFile("IBMCMSProvider", "CMSKS");
                // A null key store marks the result as failed and skips the SSL connector, which
                // leaves the server without any connector.
                if (null == keyStoreRef) {
                    rc = ReturnCode.InternalError;
                    Log.trace(this, METHOD, "rc=" + rc.getValue() + "-loan keystore failure!");
                }
                if (rc == ReturnCode.Success) {
                    // The HTTPS configuration copies the secure scheme and port, and
                    // SecureRequestCustomizer adds TLS details such as client certificates to each
                    // request.
                    HttpConfiguration https_config = new HttpConfiguration(http_config);
                    https_config.addCustomizer(new SecureRequestCustomizer());
                    SpSslContextFactory sslContextFactory = configureSslContextFactory(keyStoreRef);
                    // The connector stacks TLS under HTTP/1.1: SslConnectionFactory decrypts the
                    // stream and passes it on to the HTTP factory.
                    ServerConnector sslConnector = new ServerConnector(jettyServer, new ConnectionFactory[] {
                            new SslConnectionFactory(sslContextFactory, HttpVersion.HTTP_1_1.asString()),
                            new HttpConnectionFactory(https_config) });
                    sslConnector.setPort(httpsPort);
                    jettyServer.addConnector(sslConnector);
                }
            }
        } catch (Exception|Error e) {
            // Catching Error as well means failures such as a missing class come back as a return
            // code instead of propagating.
            rc = ReturnCode.InternalError;
            Log.ffdc(this, METHOD, "rc=" + rc.getValue() + ", traces=" + e.getMessage(), e);
        }
        Log.exit(this, METHOD, rc);
        return rc.getValue();
    }

    /**
     * Called only from createServer when TEST_MODE is false, so setNeedClientAuth receives true
     * and every HTTPS client must present a certificate, which AuthenticationFilter then verifies.
     */
    private SpSslContextFactory configureSslContextFactory(KeyStore keyStoreRef) {
        final String METHOD = "createServer"; 
	    Log.entry(this,METHOD);
        // Built with the configured certificate alias; the password comes from the stash that
        // processKeyStoreFile read.
        SpSslContextFactory sslContextFactory = new SpSslContextFactory(certAlias);
        sslContextFactory.setKeyStorePassword(this.keyStorePasswd);
        // SSL key store
        sslContextFactory.setKeyStore(keyStoreRef);
        // accept self-signed certificate
        sslContextFactory.setTrustAll(true);
        // Do not allow older versions of TLS
        sslContextFactory.setIncludeProtocols("TLSv1.2");
        // Only TLS 1.2 is enabled, both in the included protocol list and as the context protocol.
        sslContextFactory.setProtocol("TLSv1.2");
        // Listed by standard name: DES, export-grade and plain RSA key-exchange suites are left
        // out of negotiation.
        sslContextFactory.setExcludeCipherSuites(
                "SSL_RSA_WITH_DES_CBC_SHA",
                "SSL_DHE_RSA_WITH_DES_CBC_SHA",
                "SSL_DHE_DSS_WITH_DES_CBC_SHA",
                "SSL_RSA_EXPORT_WITH_RC4_40_MD5",
                "SSL_RSA_EXPORT_WITH_DES40_CBC_SHA",
                "SSL_DHE_RSA_EXPORT_WITH_DES40_CBC_SHA",
                "SSL_DHE_DSS_EXPORT_WITH_DES40_CBC_SHA",
                "SSL_RSA_WITH_AES_256_CBC_SHA",
                "SSL_RSA_WITH_AES_128_CBC_SHA",
                "SSL_RSA_WITH_AES_128_CBC_SHA256",
                "SSL_RSA_WITH_AES_256_CBC_SHA256",
                "SSL_RSA_WITH_AES_128_GCM_SHA256",
                "SSL_RSA_WITH_AES_256_GCM_SHA384");
        // Need Client Auth -- this is important
        sslContextFactory.setNeedClientAuth(!TEST_MODE);
        // Enable SessionCaching
        sslContextFactory.setSessionCachingEnabled(true);
        Log.exit(this,METHOD);
        return sslContextFactory;
    }

    public int startServer() {
        final String METHOD = "startServer";
        ReturnCode rc = ReturnCode.Success;
        Log.entry(this, METHOD, " httpsPort=" + httpsPort);
        try {
            // Stop the server when the JVM shuts down
            this.jettyServer.setStopAtShutdown(true);
            // start opens the connectors and can throw here, for example when the port is already
            // taken.
            this.jettyServer.start();
            // Block until the server thread exits
            this.jettyServer.join();
            // Reached only after the server has stopped, through stopServer or the shutdown hook
            // set just above.
            Log.trace(this, METHOD, "Thread Exit!.");
        } catch (BindException be) {
            // BindException is caught before the general Exception clause, so a busy port gets its
            // own return code.
            rc = ReturnCode.UnableToBindPort;
            Log.ffdc(this, METHOD, "rc=" + rc.getValue() + ", traces=" + be.getMessage(), be);
        } catch (Exception e) {
            rc = ReturnCode.InternalError;
            Log.ffdc(this, METHOD, "rc=" + rc.getValue() + ", traces=" + e.getMessage(), e);
        } catch (Throwable t) {
            rc = ReturnCode.InternalError;
            Log.ffdc(this, METHOD, "rc=" + rc.getValue() + ", traces=" + t.getMessage(), t);
        } finally {
            try {
                // The finally block stops and destroys the server on every exit path, so
                // createServer must run again before another start.
                this.jettyServer.stop();
            } catch (Exception e) {
                rc = ReturnCode.InternalError;
                Log.ffdc(this, METHOD, "rc=" + rc.getValue() + ", traces=" + e.getMessage(), e);
            } finally {
                Log.trace(this, METHOD, " Jetty server stopped.");
            }
            // destroy releases the server's components and runs even when stop itself failed.
            this.jettyServer.destroy();
            Log.trace(this, METHOD, "rc=" + rc.getValue() + ",Finally called.");
        }
        Log.exit(this, METHOD, rc);
        return rc.getValue();
    }

    public int stopServer() {
        final String METHOD = "stopServer";
        ReturnCode rc = ReturnCode.Success;
        Log.entry(this, METHOD, "Stopping Server.");
        try {
            // Stopping makes the join in startServer return on its own thread.
            this.jettyServer.stop();
        } catch (Exception e) {
            rc = ReturnCode.InternalError;
            Log.ffdc(this, METHOD, "rc=" + rc.getValue() + ", traces=" + e.getMessage(), e);
        } catch (Throwable t) {
            rc = ReturnCode.InternalError;
            Log.ffdc(this, METHOD, "rc=" + rc.getValue() + ", traces=" + t.getMessage(), t);
        } finally {
            Log.trace(this, METHOD, "rc=" + rc.getValue() + ",Finally called.");
            this.jettyServer.destroy();
        }
        Log.exit(this, METHOD, rc + "Server Stopped.");
        return rc.getValue();
    }

    public int cdDownloadPackage() {
        final String METHOD = "cdDownloadPackage";
        ReturnCode rc = ReturnCode.Success;
        Log.entry(this, METHOD, "Initiating deploy catalog processing and package downloads"
                );
        try {
            // Runs catalog processing on the caller's thread; any exception or error becomes
            // InternalError.
            DeployServices.processCatalogFile();
        } catch (Exception e) {
            rc = ReturnCode.InternalError;
            Log.ffdc(this, METHOD, "rc=" + rc.getValue() + ", traces=" + e.getMessage(), e);
        } catch (Throwable t) {
            rc = ReturnCode.InternalError;
            Log.ffdc(this, METHOD, "rc=" + rc.getValue() + ", traces=" + t.getMessage(), t);
        } finally {
            Log.trace(this, METHOD, "rc=" + rc.getValue() + ",Finally called.");
        }

        Log.exit(this, METHOD);
        return rc.getValue();
    }

    /**
     * Loads keyStorePath + "cert.kdb" using the password from keyStorePath + "cert.sth", and
     * stores that password in keyStorePasswd as a side effect. Returns null on any failure, which
     * createServer treats as InternalError.
     */
    private KeyStore processKeyStoreFile(String providerName, String storeType) {
        final String METHOD = "processKeyStoreFile";
        final String IBMCMSPROVIDER = "IBMCMSProvider";

        String keyStoreFullPath = this.keyStorePath + keyStoreFileName;
        String stashStoreFullPath = this.keyStorePath + stashFileName;

        Log.entry(this,METHOD,"Processing KeyStore File - keyStoreFullPath=%s,stashStoreFullPath=%s, providerName=%s, storeType=%s",
                keyStoreFullPath,stashStoreFullPath, providerName, storeType);

        KeyStore keyStoreRef = null;
        try {
            File keystoreFile = new File(keyStoreFullPath);
            File stashFile = new File(stashStoreFullPath);
            Provider provider;

            // The CMS provider is created directly and passed to KeyStore.getInstance, so it does
            // not need to be registered in the security provider list; other names are looked up
            // through Security.getProvider.
            if (IBMCMSPROVIDER.equals(providerName)) {
                provider = new CMSProvider();
            } else {
                provider = Security.getProvider(providerName);
            }

            keyStoreRef = KeyStore.getInstance(storeType, provider);
            StashedPasswordProtection protSth = new StashedPasswordProtection(stashFile);
            // The password text is kept for the SSL context factory, which needs it alongside the
            // loaded store.
            this.keyStorePasswd = new String(protSth.getPassword());

            KeyStore.LoadStoreParameter parameter = CMSLoadStoreParameterFactory.newCMSLoadParameter(keystoreFile, protSth);

            keyStoreRef.load(parameter);

        } catch (Exception e) {
            // Reset so that a partly initialised store is never returned.
            keyStoreRef = null;
            Log.ffdc(this, METHOD, "traces=" + e.getMessage(), e);
        }
        return keyStoreRef;
    }
}
