package com.ibm.sp.restservices;

import com.ibm.sp.restservices.natives.SPNatives;
import com.tivoli.dsm.cloud.log.Log;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This Utilities class provides common functionality across all SP REST URLs implementations.
 * 
 *
 */
public class RestUtilities {

	// RESTful Service utilities
	public static final String SESSATTR_SPREST_USER = "SPRestCredentials";
	
    /**
     * Called to check whether the user stored in the current HttpSession is authorized.
     * 
     * @param request  The HttpServletRequest associated with the current request.
     * @param requiredAuthorization  The authorization required to access the resource.
     * @return True if the user is authorized; false otherwise.
     */
    public static boolean authorized(HttpServletRequest request, String requiredAuthorization) {
    	final String METHOD = "authorized";
    	boolean authorized = false;
    	
    	// Check if we're running in the test mode
    	if (RESTServicesHandler.TEST_MODE)
    		// If so, just assume all users are authorized to run the API.
    		return true;
    	
    	// getSession() creates a session when none exists, so a first request gets a new, empty
    	// session and is refused below.
    	UserAuth user = getUser(request.getSession());
    	if (user == null) {
    		Log.trace(RestUtilities.class, METHOD, "FAIL: SPREST_USER missing from session, no username available");
    		return authorized;
    	}
    	
    	// The native call alone decides. The result is not stored in the session, so every call
    	// asks again.
    	authorized = SPNatives.cdNativeAuthorizeAdmin(user.getUsername(), requiredAuthorization);
    	Log.trace(RestUtilities.class, METHOD, "User %S %S authorized", user.getUsername(), (authorized? "IS " : "IS NOT "));
    	return authorized;
    }
    
    /**
     * Get the user credentials in the specified session.
     * 
     * @param session The HttpSession to get the user credentials from.
     * @return The UserAuth that stores the user credentials. If the user does not yet authenticated, null is returned.
     */
	public static UserAuth getUser(HttpSession session) {
		// Null when nothing is stored under SESSATTR_SPREST_USER. A value of any other type stored
		// there makes the cast throw ClassCastException.
		return (UserAuth)session.getAttribute(SESSATTR_SPREST_USER);
	}
	
	/**
	 * Get the user name in the specified HttpServletRequest.
	 * 
	 * @param request The HttpServletRequest to get the user name from.
	 * @return The user name, or an empty string if the user name cannot be obtained from the request.
	 */
	public static String getName(HttpServletRequest request) {
		final String METHOD = "getName";

		// Check if we're running in Test Mode, and we want to override the value of the "Run as" with
		// the value provided.
		if (RESTServicesHandler.TEST_MODE)
			return request.getHeader("TEST-RUN-AS") == null ? "" : request.getHeader("TEST-RUN-AS").toUpperCase();

		UserAuth user = getUser(request.getSession());
		if (user == null) {
			Log.trace(RestUtilities.class, METHOD, "FAIL: SPREST_USER missing from session, no username available");
			// Returns an empty string rather than null, so callers need no null check.
			return "";
		}
		
		return user.getUsername();
	}
}
