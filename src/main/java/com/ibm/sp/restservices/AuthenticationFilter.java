/*
 * Servlet filter that admits a request only when a native check accepts the user name from a Basic
 * Authorization header together with the TLS client certificate. It parses the header, takes the
 * first certificate from the request and calls SPNatives.restVerifyAdminCredentials. On success it
 * stores a UserAuth in the session and passes the request on. Otherwise it ends the request with
 * 500, 400 or 401 and does not call the rest of the chain.
 */
package com.ibm.sp.restservices;

import com.ibm.sp.restservices.natives.SPNatives;
import com.tivoli.dsm.cloud.log.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.StringTokenizer;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AuthenticationFilter implements Filter {
    private static final String HEADER_AUTHORIZATION = "Authorization";
    private String contextName;

    @Override
    public void destroy() { /* do nothing */ }

    @Override
    public final void doFilter(final ServletRequest request,
        final ServletResponse response, FilterChain filterChain)
            throws IOException, ServletException {

        final String METHOD = "doFilter"; 

	Log.entry(this,METHOD);

        HttpServletRequest httpRequest = (HttpServletRequest) request;
        HttpServletResponse httpResponse = (HttpServletResponse) response;

        // Passing true creates a session when none exists, so the success path has somewhere to
        // store the user.
        HttpSession session = httpRequest.getSession(true);
        if (null == session) {
            httpResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            Log.exit(this, METHOD, "Session is null, aborting");
            return;
	    }
  
        boolean authenticated = false;

        // Null covers a missing header, a non-Basic scheme, a missing value and decoded text
        // without a colon; each of these gives 400.
        final String [] creds = getHeaderCredentials(httpRequest);
        if (null == creds) {
            httpResponse.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            Log.exit(this, METHOD, "null header creds");
            return;       
        }

	    // Only the user name is used below; the password half of the pair is not passed to the
	    // native check.
	    final String user = creds[0];                  // 0 = user
        final UserAuth userAuth = new UserAuth(user, null);
        X509Certificate x509ClientCertificate = null;

        // Standard servlet attribute holding the client certificate chain from the TLS handshake;
        // it is absent when the client sent no certificate.
        X509Certificate[] x509Certificates = (X509Certificate[]) httpRequest
                .getAttribute("javax.servlet.request.X509Certificate");
        if (x509Certificates != null && x509Certificates.length > 0) {
            x509ClientCertificate = x509Certificates[0];  // 0 = cert
            try {
                // Exceptions from encoding or from the native call are logged and leave
                // authenticated false, which leads to 401.
                authenticated = SPNatives.restVerifyAdminCredentials(user, x509ClientCertificate.getEncoded(), null);
            } catch (Exception e) {
                Log.exception(this, METHOD, e);
            }
        } else {
            Log.trace(this, METHOD, "Unable to get http request attribute X504Certificate, not sent by client?");
        }

        if (authenticated) {
            // The session attribute lets later handlers read the authenticated user from the
            // session.
            session.setAttribute(RestUtilities.SESSATTR_SPREST_USER, userAuth);
            filterChain.doFilter(request, response);
            Log.exit(this, METHOD);
            return;
        }

	    // The chain is not invoked, so the request ends here with 401.
	    httpResponse.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        Log.exit(this, METHOD, "user %S not authorized in server", user);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
	final String METHOD = "init"; 
	Log.entry(this,METHOD);
        ServletContext context = filterConfig.getServletContext();
        contextName = context.getServletContextName();
        Log.exit(this, METHOD, contextName);
    }

    private String[] getHeaderCredentials(final HttpServletRequest request) throws ServletException,
    		UnsupportedEncodingException {
	
    	final String METHOD = "getHeaderCredentials"; 
	    Log.entry(this,METHOD);
    	String creds[] = null;
    	
    	String authorization = request.getHeader(HEADER_AUTHORIZATION);
    	if(authorization == null) {
    		Log.exit(this,METHOD, "No authorization found.");
    		return creds;
    	}
    	StringTokenizer st = new StringTokenizer(authorization);
    	if(!st.hasMoreTokens()) {
    		Log.exit(this,METHOD, "No other tokens found in header.");
    		return creds;
    	}
    	// The scheme comparison ignores case, so "basic" and "BASIC" are both accepted.
    	if (!st.nextToken().equalsIgnoreCase("BASIC")) {
    		Log.exit(this,METHOD, "Basic parm not found.");
    		return creds;
    	}
    	if(!st.hasMoreTokens()) {
    		Log.exit(this,METHOD, "Basic value not found.");
    		return creds;
    	}
    	
    	// Text that is not valid Base64 makes decode throw IllegalArgumentException, which is not
    	// caught in this class.
    	String userPassDecoded = new String(Base64.getDecoder().decode(st.nextToken()), "UTF-8");
        // Limit 2 splits at the first colon only, so "alice:p:w" gives user "alice" and password
        // "p:w".
        creds = userPassDecoded.split(":", 2);
        if(creds.length != 2) {
    		Log.exit(this,METHOD, "Credentials missing.");
            return null;
        }
        
        Log.exit(this,METHOD, "found credentials");
        return creds;
    
    }
}
