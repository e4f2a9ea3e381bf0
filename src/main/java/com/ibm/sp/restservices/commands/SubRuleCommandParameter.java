/*
 * Lists each SUBRULE command parameter with the format string the builder passes to String.format
 * and an uppercase text name; getParameter maps a name back to its constant.
 */
package com.ibm.sp.restservices.commands;

public enum SubRuleCommandParameter {
	STORAGERULENAME(" %s", "STORAGERULENAME"),
	SUBRULENAME(" %s", "SUBRULENAME"),
	NODENAME(" %s", "NODENAME"),
	RULEACTIONTYPE(" ACTIONTYPE=%s", "RULEACTIONTYPE"),
	TIERDELAY(" TIERDELAY=%d", "TIERDELAY"),

	ADDNODE(" ADDNODE=%s", "ADDNODE"),
	REMNODE(" REMNODE=%s", "REMNODE"),

	FILESPACE(" FILESPACE=%s", "FILESPACE"),

	ADDFILESPACE(" ADDFILESPACE=%s", "ADDFILESPACE"),
	REMFILESPACE(" REMFILESPACE=%s", "REMFILESPACE"),

	NAMETYPE(" NAMETYPE=%s", "NAMETYPE"),
	CODETYPE(" CODETYPE=%s", "CODETYPE"),
	/**
	 * An empty format makes String.format return empty text, so these constants add nothing to a
	 * command and the value argument is ignored.
	 */
	CLIENTS("", "CLIENTS"),
	ADDMEMBERS("", "ADDMEMBERS"),
	REMOVEMEMBERS("", "REMOVEMEMBERS"),

	TARGETSTORAGEPOOL(" TARGETSTGPOOL=%s", "TARGETSTORAGEPOOL"), 
	MAXPROCESS(" MAXPROCESS=%d", "MAXPROCESS"), 
	DATATYPE(" DATATYPE=%s", "DATATYPE");

	private String format;
	private String text;
	
	SubRuleCommandParameter(final String format, final String text) {
		this.format = format;
		this.text = text;
	}
	
	public String getFormat() {
		return format;
	}
	
	public String getText() {
		return text;
	}
	
	/**
	 * Matches case-insensitively by upper-casing the input and comparing it with each text name,
	 * e.g. tierdelay finds TIERDELAY; returns null if no name matches.
	 */
	public static SubRuleCommandParameter getParameter(final String byString) {
		for (SubRuleCommandParameter parameter : SubRuleCommandParameter.values()) {
			if (parameter.getText().equals(byString.toUpperCase())) {
				return parameter;
			}
		}
		return null;
	}
}
