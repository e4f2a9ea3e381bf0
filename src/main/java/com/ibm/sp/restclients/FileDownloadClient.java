/*
 * Downloads one named file over HTTP into a local directory using the JAX-RS client API. A caller
 * builds the client with a file name and an optional buffer size, sets the base URI and the local
 * repository path, then calls downloadFile. downloadFile issues a GET and hands the response body
 * to fetchFeed, which copies it to disk in buffer-sized chunks. The outcome is reported as a
 * ReturnCode rather than by throwing.
 */
package com.ibm.sp.restclients;

import com.tivoli.dsm.cloud.api.ReturnCode;
import com.tivoli.dsm.cloud.log.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.ws.rs.client.Client;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.client.WebTarget;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class FileDownloadClient {
    /**
     * 4 KiB copy buffer, used when the single-argument constructor is chosen.
     */
    private static final int DEFAULT_BUF_SIZE = 4 * 1024;

    private String restURI;
    private String fileName;
    private String localRepository;
    private int buffsize;

    public FileDownloadClient(String fileName) {
        this.fileName = fileName;
        this.buffsize = DEFAULT_BUF_SIZE;
    }

    public FileDownloadClient(String fileName, int buffSize) {
        this.fileName = fileName;
        this.buffsize = buffSize;
    }

    public void setRESTURI(String uri) {
        this.restURI = uri;
    }

    /**
     * Also joined to the file name by plain concatenation, so the path should end in a separator.
     */
    public void setLocalRepository(String path) {
        this.localRepository = path;
    }

    /**
     * Downloads the file from the REST URI into the local repository.
     *
     * @return : Download status.
     */
    public ReturnCode downloadFile() {
        final String METHOD = "downloadFile";
        ReturnCode rc = ReturnCode.Success;
        InputStream is = null;
        Log.entry(this, METHOD, "uri=" + this.restURI + "fileName=" + this.fileName);
        Client client = ClientBuilder.newClient();
        WebTarget target = client.target(restURI + this.fileName);
        Response resp = target.request(MediaType.APPLICATION_OCTET_STREAM).get();
        // Only an exact 200 status leads to a write; any other status returns InternalError and
        // leaves the local file untouched.
        if (resp.getStatus() == Response.Status.OK.getStatusCode()) {
            try {
                is = resp.readEntity(InputStream.class);
                fetchFeed(is);
                is.close();
            } catch (Exception e) {
                // Covers failures inside fetchFeed, including a negative buffer size, whose array
                // allocation throws.
                rc = ReturnCode.InternalError;
                Log.exception(this, METHOD, e);
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e) {
                        rc = ReturnCode.InternalError;
                        Log.exception(this, METHOD, e);
                    }
                }
            }
        } else {
            rc = ReturnCode.InternalError;
            resp.close();
        }
        // Every path that reaches here closes the client, whatever the status.
        client.close();
        Log.exit(this, METHOD, rc);
        return rc;
    }

    private void fetchFeed(InputStream inStream) throws IOException {
        final String METHOD = "fetchFeed";
        byte bbuf[] = null;
        final String fullPath = this.localRepository + this.fileName;
        FileOutputStream fos = null;
        File downloadfile = new File(fullPath);
        try {
            // Opening without append mode truncates any existing file of the same name.
            fos = new FileOutputStream(downloadfile);
            bbuf = new byte[this.buffsize];
            int length = 0;
            while (inStream != null && (length = inStream.read(bbuf)) != -1) {
                // Only the bytes actually read are written, since the last read usually fills the
                // buffer only partly.
                fos.write(bbuf, 0, length);
            }
            fos.flush();
            fos.close();
        } catch (Exception e) {
            Log.exception(this, METHOD, e);
            // Rethrown so downloadFile can turn it into InternalError; Java's precise rethrow
            // keeps the declared type IOException.
            throw e;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Log.exception(this, METHOD, e);
                }
            }
        }
    }
}
