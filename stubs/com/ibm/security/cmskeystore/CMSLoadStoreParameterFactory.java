/*
 * Stand-in for the CMS load parameter factory, which no registry serves: it names the key
 * database file that the CMSKS keystore of CMSProvider opens.
 */
package com.ibm.security.cmskeystore;

import java.io.File;
import java.security.KeyStore;

public final class CMSLoadStoreParameterFactory {

    private CMSLoadStoreParameterFactory() {}

    public static KeyStore.LoadStoreParameter newCMSLoadParameter(File keyDatabase, KeyStore.ProtectionParameter protection) {
        return new CMSLoadParameter(keyDatabase, protection);
    }

    static final class CMSLoadParameter implements KeyStore.LoadStoreParameter {
        private final File file;
        private final KeyStore.ProtectionParameter protection;

        CMSLoadParameter(File file, KeyStore.ProtectionParameter protection) {
            this.file = file;
            this.protection = protection;
        }

        File getFile() {
            return file;
        }

        @Override
        public KeyStore.ProtectionParameter getProtectionParameter() {
            return protection;
        }
    }
}
