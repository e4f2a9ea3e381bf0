/*
 * Stand-in for the CMS key database provider, which no registry serves. It serves KeyStore type
 * CMSKS; the stand-in key database (cert.kdb) is a JDK CaseExactJKS keystore file, which keeps the
 * mixed-case certificate alias the server asks for.
 */
package com.ibm.security.cmskeystore;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.util.Date;
import java.util.Enumeration;

public class CMSProvider extends Provider {

    public CMSProvider() {
        super("IBMCMSProvider", "1.0", "Stand-in CMS key database provider");
        put("KeyStore.CMSKS", CMSKeyStore.class.getName());
    }

    /** The CMSKS keystore: a CaseExactJKS keystore opened from the load parameter's file. */
    public static final class CMSKeyStore extends KeyStoreSpi {
        private final KeyStore store;

        public CMSKeyStore() throws KeyStoreException {
            store = KeyStore.getInstance("CaseExactJKS");
        }

        @Override
        public void engineLoad(KeyStore.LoadStoreParameter parameter)
                throws IOException, NoSuchAlgorithmException, CertificateException {
            if (!(parameter instanceof CMSLoadStoreParameterFactory.CMSLoadParameter)) {
                throw new IllegalArgumentException("Not a CMS load parameter: " + parameter);
            }
            CMSLoadStoreParameterFactory.CMSLoadParameter cms = (CMSLoadStoreParameterFactory.CMSLoadParameter) parameter;
            char[] password = ((KeyStore.PasswordProtection) cms.getProtectionParameter()).getPassword();
            try (InputStream in = new FileInputStream(cms.getFile())) {
                engineLoad(in, password);
            }
        }

        @Override
        public void engineLoad(InputStream stream, char[] password)
                throws IOException, NoSuchAlgorithmException, CertificateException {
            store.load(stream, password);
        }

        @Override
        public void engineStore(OutputStream stream, char[] password)
                throws IOException, NoSuchAlgorithmException, CertificateException {
            try {
                store.store(stream, password);
            } catch (KeyStoreException e) {
                throw new IOException(e);
            }
        }

        @Override
        public Key engineGetKey(String alias, char[] password) throws NoSuchAlgorithmException, UnrecoverableKeyException {
            try {
                return store.getKey(alias, password);
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            return call(() -> store.getCertificateChain(alias));
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            return call(() -> store.getCertificate(alias));
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            return call(() -> store.getCreationDate(alias));
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            store.setKeyEntry(alias, key, password, chain);
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
            store.setKeyEntry(alias, key, chain);
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
            store.setCertificateEntry(alias, cert);
        }

        @Override
        public void engineDeleteEntry(String alias) throws KeyStoreException {
            store.deleteEntry(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return call(store::aliases);
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return call(() -> store.containsAlias(alias));
        }

        @Override
        public int engineSize() {
            return call(store::size);
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return call(() -> store.isKeyEntry(alias));
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return call(() -> store.isCertificateEntry(alias));
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            return call(() -> store.getCertificateAlias(cert));
        }

        private interface StoreCall<T> {
            T run() throws KeyStoreException;
        }

        /** The delegate is always loaded when these run, so a KeyStoreException cannot occur. */
        private static <T> T call(StoreCall<T> storeCall) {
            try {
                return storeCall.run();
            } catch (KeyStoreException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
