/*
 * Carries access, compression and encryption states as ints. The field accessState is read and
 * written through getAccess/setAccess, so bean introspection names that property access.
 */
package com.ibm.sp.restservices.ossm.resources;

public class HeartbeatResponse {
	private int accessState;
	private int compressed;
	private int encrypted;

	public int getAccess() {
		return accessState;
	}

	public void setAccess(int newAccess) {
		accessState = newAccess;
	}

	public int getCompressed() {
		return compressed;
	}

	public void setCompressed(int newComprState) {
		compressed = newComprState;
	}

	public int getEncrypted() {
		return encrypted;
	}

	public void setEncrypted(int newEncrState) {
		encrypted = newEncrState;
	}
}
