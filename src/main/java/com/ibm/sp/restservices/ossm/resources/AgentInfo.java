/*
 * Holds one agent's ID, name, node name, node/filesystem pair and target-pool settings as a
 * mutable bean with a getter and setter for each field. agentID is the value that
 * ResourceHelper.compareThisAgentInfo matches when a list of agents is searched.
 */
package com.ibm.sp.restservices.ossm.resources;

import com.ibm.sp.restservices.tiering.resources.NodeFSPair;

public class AgentInfo {

	private int agentID;
	private String agentName;
	private String nodeName;
	private NodeFSPair nodeFSPair;
	private int targetPoolId;
	private int poolAccess;
	private int poolCompress;
	private int poolEncrypt;
	private int maxSessions;

	public void setMaxSessions(int maxsessions) {
		this.maxSessions = maxsessions;
	}

	public int getMaxSessions() {
		return maxSessions;
	}

	public int getTargetPoolId() {
		return targetPoolId;
	}

	public void setTargetPoolId(int targetPoolId) {
		this.targetPoolId = targetPoolId;
	}

	public int getPoolEncrypt() {
		return poolEncrypt;
	}

	public void setPoolEncrypt(int poolEncrypt) {
		this.poolEncrypt = poolEncrypt;
	}

	public int getPoolCompress() {
		return poolCompress;
	}

	public void setPoolCompress(int poolCompress) {
		this.poolCompress = poolCompress;
	}

	public int getPoolAccess() {
		return poolAccess;
	}

	public void setPoolAccess(int poolAccess) {
		this.poolAccess = poolAccess;
	}

	public int getAgentID() {
		return agentID;
	}

	public NodeFSPair getNodeFSPair() {
		return nodeFSPair;
	}

	public void setNodeFSPair(NodeFSPair nodeFSPair) {
		this.nodeFSPair = nodeFSPair;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public void setAgentID(int agentID) {
		this.agentID = agentID;
	}

	public AgentInfo() {}

	/**
	 * Sets only the ID, name and pair. nodeName stays null, and targetPoolId, the three pool
	 * fields and maxSessions stay 0 until their setters run.
	 */
	public AgentInfo(int agentId, String agentName, NodeFSPair nodeFSPair) {
		this.agentID = agentId;
		this.agentName = agentName;
		this.nodeFSPair = nodeFSPair;
	}
}
