package com.ibm.sp.restservices;

/**
 * Credentials of the signed-in administrator, kept in the HTTP session by AuthenticationFilter.
 */
public class UserAuth {
	/**
	 * Set once by the constructor and never changed; there is no setter.
	 */
	private final String username;

	/**
	 * The password is not kept: the server signs administrators in by their client certificate.
	 */
	public UserAuth(String username, String password) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
