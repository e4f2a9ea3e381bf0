/*
 * Runs FileDownloadClient against a local JDK HttpServer that serves one known file and answers
 * 404 for every other path. One test covers three cases in turn: a successful download into the
 * repository, a missing file, and a repository directory that does not exist. The first case
 * compares the downloaded bytes with the served bytes. The two failure cases must both report
 * ReturnCode.InternalError.
 */
package com.ibm.sp.restclients;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.sun.net.httpserver.HttpServer;
import com.tivoli.dsm.cloud.api.ReturnCode;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDownloadClientTest {

    @Test
    void downloadsIntoTheRepositoryAndAnswersInternalErrorWhenNotFoundOrNotWritten(@TempDir Path repository) throws Exception {
        // Each byte is its index wrapped to a byte, so a shifted or dropped chunk changes the
        // content that assertArrayEquals compares.
        byte[] content = new byte[10000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) i;
        }
        // Port 0 lets the OS pick a free port, which is read back through getAddress when the URI
        // is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/files/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/files/pkg.bin");
            // A length of -1 sends the 404 with no body at all.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? content.length : -1);
            if (found) {
                exchange.getResponseBody().write(content);
            }
            exchange.close();
        });
        server.start();
        try {
            String uri = "http://localhost:" + server.getAddress().getPort() + "/files/";
            FileDownloadClient client = new FileDownloadClient("pkg.bin", 1024);
            client.setRESTURI(uri);
            // The repository is given as a directory path with a trailing separator.
            client.setLocalRepository(repository + "/");
            assertEquals(ReturnCode.Success, client.downloadFile());
            assertArrayEquals(content, Files.readAllBytes(repository.resolve("pkg.bin")));

            FileDownloadClient missing = new FileDownloadClient("nosuch.bin");
            missing.setRESTURI(uri);
            missing.setLocalRepository(repository + "/");
            assertEquals(ReturnCode.InternalError, missing.downloadFile());
            // The failed download must leave no file behind under the requested name.
            assertFalse(Files.exists(repository.resolve("nosuch.bin")));

            FileDownloadClient unwritable = new FileDownloadClient("pkg.bin");
            unwritable.setRESTURI(uri);
            // The target directory does not exist, so writing the file fails even though the
            // server has it.
            unwritable.setLocalRepository(repository.resolve("nosuchdir") + "/");
            assertEquals(ReturnCode.InternalError, unwritable.downloadFile());
        } finally {
            server.stop(0);
        }
    }
}
