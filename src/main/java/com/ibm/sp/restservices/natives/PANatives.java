/*
 * Declares the JNI entry points that the OSSM endpoints call for agent registration, container
 * handling, pool state, snapshots and session settings. Every method returns an ossm APIResult
 * whose rc reports the outcome, and several take an object or list created by the Java caller for
 * the native side to fill. OssmAgentService and OssmContainerService read a filled object only
 * after rc is 0. Changing a name or parameter list here breaks the binding to the native
 * implementation, which shows up as UnsatisfiedLinkError when the method is called.
 */
package com.ibm.sp.restservices.natives;

/**
 * Native APIs prefixed by "pa".
 */
public class PANatives
{
	// Registration and heartbeats of OSSM agents
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeGetRegisteredAgents(java.util.List<com.ibm.sp.restservices.ossm.resources.AgentInfo> pList);
	/**
	 * The agent info goes in as input; after this returns rc 0, OssmAgentService adds the pool and
	 * session fields to the object itself.
	 */
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeRegisterAgent(com.ibm.sp.restservices.ossm.resources.AgentInfo pAgentInfo);
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeUnregisterAgent(int agentID);
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeIsAgentRegistered(int agentID);

	// Container services for agents
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeGetAssignedContainers(int agentID, java.util.List<com.ibm.sp.restservices.ossm.resources.ContainerInfo> pList);
	/**
	 * Fills pList with containers for the agent in the given pool, and est_size and type come
	 * straight from the query parameters of OssmContainerService.getContainers.
	 */
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeGetContainers(int agentID, int pStgpoolID, long est_size, int type, java.util.List<com.ibm.sp.restservices.ossm.resources.ContainerInfo> pList);
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeUpdateContainer(int agentID, int cntrID, long fileSize, long allocatedBytes, long largestFreeChunk, int state);
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeReleaseContainer(int agentID, int cntrID);

	// Storage pool state and container info for reading
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeGetStgpoolState(int poolId, com.ibm.sp.restservices.ossm.resources.StgpoolState pState);
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeGetContainerInfoForRead(int cntrId, com.ibm.sp.restservices.ossm.resources.ContainerInfo pContainer);

	// Snapshot services
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeGetSnapshotInfo(int agentID, int snapshotLife, com.ibm.sp.restservices.ossm.resources.SnapshotInfo pSnapshot);
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeCreateSnapshot(int agentID, int snapshotSize, int snapshotMode, int snapshotLife, String derivedFrom, com.ibm.sp.restservices.ossm.resources.SnapshotInfo pSnapshot);
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeDeleteSnapshot(int agentID, int snapshotId);

	// Session services
	public static native com.ibm.sp.restservices.ossm.APIResult paNativeGetSessionSettings(com.ibm.sp.restservices.ossm.resources.SessionSettings pSession);
}
