/*
 * Declares JNI entry points for keystore password lookup, client deployment work and admin
 * credential checks. Each call crosses into native code, so these declarations must stay in step
 * with the native library.
 */
package com.ibm.sp.restservices.natives;

import com.ibm.sp.restservices.deployments.catalog.DeployCatalogProperties;
import com.ibm.sp.restservices.deployments.catalog.DeployPackage;
import com.ibm.sp.restservices.deployments.sched.CancelItems;
import com.ibm.sp.restservices.deployments.sched.DeployItems;
import com.ibm.sp.restservices.deployments.trains.DeployTrains;

/**
 * Catch-all class for general native APIs.
 */
public class SPNatives
{
	public static native String spNativeGetKeyStorePasswd();

	// Client deployment APIs
	public static native boolean cdNativeCdProcessClientPackage(DeployPackage pkg);
	public static native void cdNativeChangeDeployPkgStatus(String mdlFile, int status);
	public static native int cdNativeNotifyDownloadComplete();
	/**
	 * Returns the whole train model as a DeployTrains object produced on the native side in a
	 * single call.
	 */
	public static native DeployTrains cdNativeGetDeployTrains();
	public static native String cdNativeCdGetDeployReposDir();
	public static native int cdNativeCreateDeploySched(DeployItems deployItems);
	public static native int cdNativeCancelDeploySched(CancelItems cancelItems);
	public static native String cdNativeGetServerInstancePath();
	public static native DeployCatalogProperties cdNativeGetDeployCatalogProperties();
    public static native void cdNativeLogActlogMessageForError(int msgID, String[] msgToks, int errorCode);
	public static native boolean cdNativeAuthorizeAdmin(String user, String passwd);
	public static native void cdNativeSetCatalogRefreshState(boolean state);

	/**
	 * Takes the password as a byte array plus a session string, unlike cdNativeAuthorizeAdmin,
	 * which takes the password as a String.
	 */
	public static native boolean restVerifyAdminCredentials(String user, byte[] pwd, String session);
}
