/*
 * Supplies the 422 status as a Response.StatusType, so resources can pass it wherever JAX-RS takes
 * a Response.Status.
 */
package com.ibm.sp.restservices.tiering;

import javax.ws.rs.core.Response;

/**
 * HTTP statuses the JAX-RS Response.Status enum does not name.
 */
public enum ExtendedProtectStatus implements Response.StatusType {
	UNPROCESSABLE_ENTITY(422, "Unprocessable Entity");

	private final int code;
	private final String reason;

	ExtendedProtectStatus(int code, String reason) {
		this.code = code;
		this.reason = reason;
	}

	@Override
	public int getStatusCode() {
		return code;
	}

	@Override
	public Response.Status.Family getFamily() {
		// The family is derived from the code rather than stored, so 422 reports CLIENT_ERROR.
		return Response.Status.Family.familyOf(code);
	}

	@Override
	public String getReasonPhrase() {
		return reason;
	}
}
