/*
 * Stand-in for the storage server's start of the REST layer: it binds the host stand-in
 * (HostNatives) over the natives, loads its data file, then does what the server does: creates
 * RESTServicesHandler, hands it the keystore folder, creates the server, starts catalog processing
 * and serves until stopped.
 *
 * Usage: HostStart DATA_FILE [KEYSTORE_FOLDER]
 */
package hoststub;

import com.ibm.sp.restservices.RESTServicesHandler;

import java.io.File;

public final class HostStart {

    private HostStart() {}

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("Usage: HostStart DATA_FILE [KEYSTORE_FOLDER]");
            System.exit(2);
        }
        HostNatives.bind();
        HostNatives.load(new File(args[0]));

        RESTServicesHandler handler = new RESTServicesHandler();
        if (args.length > 1) {
            // The handler appends the key database file name directly to the folder.
            handler.setKeystorePath(args[1].endsWith(File.separator) ? args[1] : args[1] + File.separator);
        }
        int rc = handler.createServer();
        if (rc == 0) {
            handler.cdDownloadPackage();
            rc = handler.startServer();
        }
        System.exit(rc);
    }
}
