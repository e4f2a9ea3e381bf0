package com.ibm.sp.restservices;

import com.tivoli.dsm.cloud.log.Log;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;
import javax.net.ssl.X509TrustManager;

import org.eclipse.jetty.util.ssl.AliasedX509ExtendedKeyManager;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * SSL context factory that serves the certificate with the given alias and uses a custom trust manager.
 * 
 *
 */
public final class SpSslContextFactory extends SslContextFactory {
	/**
	 * Alias of the certificate the server presents. It is handed unchanged to
	 * AliasedX509ExtendedKeyManager.
	 */
	private final String certAlias;
	
	public SpSslContextFactory(String certAlias) {
		this.certAlias = certAlias;
	}

	@Override
	/**
	 * We override this method because it specifies the key manager for the server -- the private key
	 */
	protected KeyManager[] getKeyManagers( KeyStore keyStore ) throws Exception {
		final String METHOD = "getKeyManagers";
		Log.entry(this, METHOD);
		Log.trace(this, METHOD, "certAlias=" + this.certAlias);
		
		// let's let the super class do some of the work for us and get the unprotectedKeyManagers
		final KeyManager [] supersKeyManagers = super.getKeyManagers(keyStore);

		// Only the first X509ExtendedKeyManager from the superclass is kept. Any other key
		// managers it returned are dropped.
		X509ExtendedKeyManager theKeyManager = null;
		for (int theKm = 0; theKm < supersKeyManagers.length; theKm++ ) {
			KeyManager km = supersKeyManagers[theKm];
			if ( km instanceof X509ExtendedKeyManager ) {
				theKeyManager = (X509ExtendedKeyManager) supersKeyManagers[theKm];
				Log.trace(this, METHOD, "found trustmanager");
				break;
			}
		}
	
		// The aliased wrapper needs an X509ExtendedKeyManager to delegate to, so setup fails here
		// when there is none.
		if ( theKeyManager==null )
			throw new NoSuchProviderException("No X509ExtendedKeyManager exists in defaultKeyManager?!");
	
		// The wrapper makes the server pick the key entry stored under certAlias.
		return new KeyManager[] {
				new AliasedX509ExtendedKeyManager(theKeyManager, certAlias)
		};
	}
	
    @Override
    /*
     * We override this method because it is used to specify the trust manager we want to use for this server.
     */
    protected TrustManager[] getTrustManagers(final KeyStore trustStore, final Collection<? extends CRL> crls) {
    	final String METHOD = "getTrustManagers";
    	Log.entry(this, METHOD);
    	
    	// Stays null when no factory could be built or the wrapper constructor throws. The error
    	// is only logged.
    	TrustManager[] trustManagers = null;
        try {
            final TrustManagerFactory trustManagerFactory = initTrustManagerFactory(trustStore);
            if ( trustManagerFactory != null ) {
                // Every trust decision is delegated to the default X509 trust manager built from
                // trustStore.
                _X509TrustManager _trustManager = new SpSslContextFactory._X509TrustManager(trustManagerFactory);
                trustManagers = new TrustManager[] { _trustManager };
            }
        }
        catch ( Exception e) {
        	Log.exception(this, METHOD, e);
        }
        Log.exit(this, METHOD);
        return trustManagers;
    }

    /**
     * This private class allows us to pre-authenticate a client prior to passing the request
     * to a servlet.
     * 
     */
    private class _X509TrustManager implements X509TrustManager {
        /**
         * Set by the constructor. It is never null once the constructor returns normally.
         */
        X509TrustManager defaultTrustManager = null;
    
        _X509TrustManager(final TrustManagerFactory trustManagerFactory) throws NoSuchProviderException {
        	final String METHOD = "_X509TrustManager";
        	Log.entry(this, METHOD);
        	
            final TrustManager [] tm = trustManagerFactory.getTrustManagers();
            // The first X509TrustManager wins and the loop returns at once. The null check below
            // is reached only when none was found.
            for (int t=0; t<tm.length; t++) {
                final TrustManager trustManager = tm[t];
                if( trustManager instanceof X509TrustManager ) {
                	defaultTrustManager = (X509TrustManager)trustManager;
                	Log.trace(this, METHOD, "found the default X509 trustmanager to use");
                    return;
                }
            }
            if( defaultTrustManager == null )
                throw new NoSuchProviderException("No X509TrustManager exists in defaultTrustManager?!");		
            
            Log.exit(this, METHOD);
        }
        
        /**
         * Reject the client when the default trust manager rejects its certificate.
         */
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        	final String METHOD = "checkClientTrusted";
        	Log.entry(this, METHOD);
            try {
            	Log.trace(this, "checkClientTrusted-1", "checking " + chain.length + " certificates");
                // The default manager does the actual validation. A rejection is logged and
                // rethrown unchanged, so the handshake fails.
                defaultTrustManager.checkClientTrusted(chain, authType);
            }
            catch (CertificateException excep) {
            	Log.trace(this, "checkClientTrusted-2", "Client certificate rejected");
            	throw excep;
            }
            Log.exit(this, METHOD);
            return;
        }
 
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        	final String METHOD = "checkServerTrusted";
        	Log.entry(this, METHOD);
        	Log.trace(this, "checkServerTrusted-1", "checking " + chain.length + " certificates");
        	// Delegated as is. A CertificateException passes straight to the caller.
        	defaultTrustManager.checkServerTrusted(chain, authType);
        	Log.exit(this, METHOD);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
        	Log.trace(this, "getAcceptedIssuers", "running with default accepted issuers");
            // Advertises the same issuers the default trust manager accepts.
            return defaultTrustManager.getAcceptedIssuers();
        }

    } 

    /**
     * Initialize the trust manager specified by the given key store.
     * 
     * @param keyStore The key store used to build the trust manager.
     * @return The TrustManagerFactory instance initialized with the specified key store. The return value may be null if
     * no TrustManagerFactory instance was created for the specified key store.
     */
    private TrustManagerFactory initTrustManagerFactory(final KeyStore keyStore) {
        final String METHOD = "initTrustManagerFactory";
        Log.entry(this, METHOD);
        
        TrustManagerFactory trustManagerFactory = null;
        
        try {
            // Uses the platform default algorithm. With a null keyStore, JSSE falls back to its
            // default trust store.
            TrustManagerFactory instance = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            instance.init( keyStore );
            trustManagerFactory = instance;
        }
        catch( NoSuchAlgorithmException | KeyStoreException exception) {
        	Log.exception(this, METHOD, exception);
        }
        
        Log.exit(this, METHOD);
        return trustManagerFactory;
    }
}
