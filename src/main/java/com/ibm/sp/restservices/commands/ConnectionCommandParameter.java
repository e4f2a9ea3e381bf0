/*
 * Lists the connection command parameters, each with a String.format pattern that the builder
 * appends and an upper-case keyword that getParameter matches.
 */
package com.ibm.sp.restservices.commands;

public enum ConnectionCommandParameter {

	NAME(" %s", "NAME"),
	CLOUD_TYPE(" CLOUDTYPE=%s", "CLOUDTYPE"),
	CLOUD_URL(" CLOUDURL=%s", "CLOUDURL"),
	BUCKET_NAME(" BUCKETNAME=%s", "BUCKETNAME"),
	IDENTITY(" IDENTITY=%s", "IDENTITY"),
	PASSWORD(" PASSWORD=%s", "PASSWORD"),
	KEY_LOCATION(" KEYLOCATION=%s", "KEYLOCATION"),
	DESCRIPTION(" DESCRIPTION=\"%s\"", "DESCRIPTION");

	private final String format;
	private final String text;

	private ConnectionCommandParameter(String format, String text) {
		this.format = format;
		this.text = text;
	}

	public String getFormat() {
		return this.format;
	}

	public String getText() {
		return this.text;
	}
	
	/**
	 * Upper-cases the input and compares it with each keyword, returning null when none matches;
	 * "cloudurl" gives CLOUD_URL, while "cloud_url" gives null.
	 */
	public static ConnectionCommandParameter getParameter(String byString) {
		for(ConnectionCommandParameter parameter : ConnectionCommandParameter.values()) {
			if(parameter.getText().equals(byString.toUpperCase())) {
				return parameter;
			}
		}
		
		return null;
	}
}
