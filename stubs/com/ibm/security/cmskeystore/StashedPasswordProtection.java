/*
 * Stand-in for the CMS stash file protection, which no registry serves. The stand-in stash file
 * (cert.sth) holds the key database password as one line of text.
 */
package com.ibm.security.cmskeystore;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;

public class StashedPasswordProtection extends KeyStore.PasswordProtection {

    public StashedPasswordProtection(File stashFile) throws IOException {
        super(Files.readString(stashFile.toPath(), StandardCharsets.UTF_8).trim().toCharArray());
    }
}
