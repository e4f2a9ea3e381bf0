/*
 * Describes one snapshot: node, filesystem, snapshot and parent IDs, type, description, creation
 * date as text, and size. OssmSnapshotService either creates it empty or parses it from request
 * JSON, hands it to native calls and serializes it as the response body.
 */
package com.ibm.sp.restservices.ossm.resources;

public class SnapshotInfo {
	private int nodeID;
	private int fsID;
	private int snapID;
	private int parentID;
	private int snapType;
	private String snapDesc;
	private String createDate;
	private long size;

	public SnapshotInfo() {}

	/**
	 * Sets six fields and leaves createDate null and size 0.
	 */
	public SnapshotInfo(int nodeID, int fsID, int snapID,
			int parentID, int snapType, String snapDesc) {
		this.nodeID = nodeID;
		this.fsID = fsID;
		this.snapID = snapID;
		this.parentID = parentID;
		this.snapType = snapType;
		this.snapDesc = snapDesc;
	}

	/**
	 * Sets all eight fields at once, including createDate and size, which the six-argument
	 * constructor leaves unset.
	 */
	public void setSnapshotInfo(int nodeID, int fsID, int snapID,
			int parentID, int snapType, String snapDesc, String createDate, long size) {
		this.nodeID = nodeID;
		this.fsID = fsID;
		this.snapID = snapID;
		this.parentID = parentID;
		this.snapType = snapType;
		this.snapDesc = snapDesc;
		this.createDate = createDate;
		this.size = size;
	}
	
	public int getNodeID() {
		return nodeID;
	}

	public void setNodeID(int nodeID) {
		this.nodeID = nodeID;
	}

	public int getFsID() {
		return fsID;
	}

	public void setFsID(int fsID) {
		this.fsID = fsID;
	}

	public int getSnapID() {
		return snapID;
	}

	public void setSnapID(int snapID) {
		this.snapID = snapID;
	}

	public int getParentID() {
		return parentID;
	}

	public void setParentID(int parentID) {
		this.parentID = parentID;
	}

	public int getSnapType() {
		return snapType;
	}

	public void setSnapType(int snapType) {
		this.snapType = snapType;
	}

	public String getSnapDesc() {
		return snapDesc;
	}

	public void setSnapDesc(String snapDesc) {
		this.snapDesc = snapDesc;
	}

	public String getCreateDate() {
		return createDate;
	}
	
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	
	public long getSize() {
		return size;
	}
	
	public void setSize(long size) {
		this.size = size;
	}


}
