/*
 * Wraps a single maxSessions value with one getter and one setter.
 */
package com.ibm.sp.restservices.ossm.resources;

public class SessionSettings {
	private int maxSessions;
	
	public void setMaxSessions(int maxsessions) {
		this.maxSessions = maxsessions;
	}
	
	public int getMaxSessions() {
		return maxSessions;
	}
}
