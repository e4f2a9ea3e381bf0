/*
 * Declares JNI entry points for cloud command routing and connection listing, whose bodies live in
 * native code that these signatures must match.
 */
package com.ibm.sp.restservices.natives;

import com.ibm.sp.restservices.connections.resources.Connection;
import com.ibm.sp.restservices.tiering.APIResult;

import java.util.List;

/**
 * Native APIs prefixed by "cloud".
 */
public class CloudNatives
{
	public native static APIResult cloudNativeRouteCommand(String routingURL, int watchtype, String token);
	public native static List<Connection> cloudNativeGetConnections();
}
