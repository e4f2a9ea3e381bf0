package com.ibm.sp.restservices.tiering.resources;

/**
 * This class represents a {node, filespace or fsid} parameter set.
 */
public class NodeFSPair {

	/**
	 * All three fields may stay null when the no-argument constructor is used; nothing here checks
	 * that they agree with each other.
	 */
	private String node;
	private String filespace;
	private String fsid;

	/**
	 * @return the node
	 */
	public String getNode() {
		return node;
	}

	/**
	 * @param node the node to set
	 */
	public void setNode(String node) {
		this.node = node;
	}

	/**
	 * @return the filespace
	 */
	public String getFilespace() {
		return filespace;
	}

	/**
	 * @param filespace the filespace to set
	 */
	public void setFilespace(String filespace) {
		this.filespace = filespace;
	}

	/**
	 * @return the fsid
	 */
	public String getFsid() {
		return fsid;
	}

	/**
	 * @param fsid the fsid to set
	 */
	public void setFsid(String fsid) {
		this.fsid = fsid;
	}

	/**
	 * NodeFSPair constructor
	 * 
	 */
	public NodeFSPair() {
		super();
	}

	/**
	 * NodeFSPair constructor specifying the parameters
	 * 
	 * @param node
	 * @param filespace
	 * @param fsid
	 */
	public NodeFSPair(String node, String filespace, String fsid) {
		// Values are stored as given, with no case folding, unlike the name and server setters of
		// StorageRule.
		super();
		this.node = node;
		this.filespace = filespace;
		this.fsid = fsid;
	}

}
