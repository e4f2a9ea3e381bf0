package com.ibm.sp.restservices.tiering;

/**
 * Message ids that may be shown in the UI. The constant names themselves are matched, so renaming
 * one changes what gets through.
 */
public enum UIWhitelist {
				
		ANR2380E,
		
		ANR3277E,
		
		ANR3279E,
		
		ANR3281E,

		ANR3298I;

	// true if the message contains any of the whitelisted message ids
	public static boolean isMessageWhitelisted(String message) {
		for (UIWhitelist i : UIWhitelist.values()) {
			if (message.contains(i.name()))
				return true;
		}
		return false;
	}
}
