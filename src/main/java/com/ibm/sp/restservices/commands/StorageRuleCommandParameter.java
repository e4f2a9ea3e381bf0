/*
 * Lists the storage-rule command parameters, each with a String.format pattern and a keyword. NAME
 * and TARGET_STORAGE_POOL are positional, DESCRIPTION is quoted, and the %d entries must receive
 * int values.
 */
package com.ibm.sp.restservices.commands;

public enum StorageRuleCommandParameter {

	NAME(" %s", "NAME"),
	TARGET_STORAGE_POOL(" %s", "TARGETSTORAGEPOOL"),
	SOURCE_STORAGE_POOLS(" SRCPOOL=%s", "SOURCESTORAGEPOOLS"),
	RULE_ACTION_TYPE(" ACTIONTYPE=%s", "RULEACTIONTYPE"),
	PCT_UNUSED(" PCTUNUSED=%d", "PCTUNUSED"),
	MAX_PROCESS(" MAXPROCESS=%d", "MAXPROCESS"),
	TIER_DELAY(" TIERDELAY=%d", "TIERDELAY"),
	DURATION(" DURATION=%s", "DURATION"),
	START_TIME(" STARTTIME=%s", "STARTTIME"),
	ACTIVE(" ACTIVE=%s", "ACTIVE"),
	DESCRIPTION(" DESCRIPTION=\"%s\"", "DESCRIPTION"),
	WAIT(" WAIT=%s", "WAIT"),
	MAX_SESSION(" MAXSESSION=%d", "MAXSESSION"),
	TRANSFER_METHOD(" TRANSFERMETHOD=%s", "TRANSFERMETHOD");
	
	private String format;
	private String text;
	
	StorageRuleCommandParameter(String format, String text) {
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
	 * Compares the upper-cased input with the keywords, not the constant names, so
	 * "targetstoragepool" gives TARGET_STORAGE_POOL, "target_storage_pool" gives null, and a null
	 * input throws NullPointerException.
	 */
	public static StorageRuleCommandParameter getParameter(String byString) {
		for(StorageRuleCommandParameter parameter : StorageRuleCommandParameter.values()) {
			if(parameter.getText().equals(byString.toUpperCase())) {
				return parameter;
			}
		}
		
		return null;
	}
}
