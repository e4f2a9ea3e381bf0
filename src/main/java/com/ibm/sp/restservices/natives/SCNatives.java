/*
 * Declares JNI entry points for tiering: command routing, the server name, the storage rule and
 * sub-rule lists, and a native two-way match of an actual string against a template.
 */
package com.ibm.sp.restservices.natives;

import com.ibm.sp.restservices.tiering.APIResult;
import com.ibm.sp.restservices.tiering.resources.StorageRule;
import com.ibm.sp.restservices.tiering.resources.SubRule;

import java.util.List;

/**
 * Native APIs prefixed by "tiering".
 */
public class SCNatives
{
	// Route a command to the native side
	public static native APIResult tieringNativeRouteCommand(String mRoutingURL, int mWatchtype, String mToken);

	public static native String tieringNativeGetServerName();
	
	public static native List<StorageRule> tieringNativeGetStorageRules();
	public static native List<SubRule> tieringNativeGetSubRules();
	
	public static native boolean tieringNativeTwoWayMatch(String actual, String template);

}
