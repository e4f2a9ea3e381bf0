/*
 * Holds one sub-rule of a storage rule as a JSON-bound bean: Jackson fills it through the
 * no-argument constructor and the setters, several of which upper-case names, and writes it back
 * without null fields. The raw addMembers and removeMembers lists of node/filespace pairs are the
 * input to the two init methods. Each init method sorts the pairs into buckets by which of node,
 * fsid and filespace name are present: the tier/copy variant fills three buckets per side and the
 * replication variant fills five. anyAddOrRemoveItems then reports whether any bucket holds
 * entries, and dumpAddmembersRemoveMembers traces them. getFields checks the top-level JSON field
 * names against SubRuleCommandParameter.
 */
package com.ibm.sp.restservices.tiering.resources;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.sp.restservices.commands.SubRuleCommandParameter;
import com.tivoli.dsm.cloud.log.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * With NON_NULL, null references such as unset buckets or a missing target pool are left out of
 * the JSON, while the int and boolean fields are always written, as 0 or false when unset.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)

/**
 * This class represents an individual .JSON sub-rule
 */

public class SubRule {
	private String server;
	private boolean running;
	private String storageRuleName;
	private String subRuleName;
	private StorageRuleActionType ruleActionType;
	private int tierDelay;
	private String nodeName;
	private String addNodeName;
	private String remNodeName;
	private String filespace;
	private String addFilespace;
	private String remFilespace;
	private String nametype;
	private String codetype;
	/**
	 * Raw add input; the init methods read it without changing it and write their results into the
	 * add buckets below.
	 */
	private List<NodeFSPair> addMembers;
	/**
	 * Node names from pairs that carried neither an fsid nor a filespace name.
	 */
	private List<String> addNodeNoFs;
	/**
	 * Filled only by the replication init method, from pairs whose node is null or empty.
	 */
	private List<String> addFsIdWithNoNode;
	private List<String> addFsnameWithNoNode;
	/**
	 * Node name to its fsids in input order; a node repeated in the input gets one key whose list
	 * grows.
	 */
	private Map<String,List<String>> addNodeWithFsid;
	private Map<String,List<String>> addNodeWithFsname;
	/**
	 * Raw remove input, split into the remove buckets below in the same way as addMembers.
	 */
	private List<NodeFSPair> removeMembers;
	private List<String> removeNodeNoFs;
	private List<String> removeFsIdWithNoNode;
	private List<String> removeFsnameWithNoNode;
	private Map<String,List<String>> removeNodeWithFsid;
	private Map<String,List<String>> removeNodeWithFsname;
	private StoragePool targetStoragePool;
	private List<StoragePool> sourceStoragePools;
	private int status;
	private int maxProcess;
	private String dataType;
	private int reasonCode; //rule status reason code
	private int diagCode; //diagnostic code for error conditions
	

	public List<String> getAddNodeNoFs() {
		return addNodeNoFs;
	}


	public void setAddNodeNoFs(List<String> addNodeNoFs) {
		this.addNodeNoFs = addNodeNoFs;
	}


	public List<String> getAddFsIdWithNoNode() {
		return addFsIdWithNoNode;
	}


	public void setAddFsIdWithNoNode(List<String> addFsIdWithNoNode) {
		this.addFsIdWithNoNode = addFsIdWithNoNode;
	}


	public List<String> getAddFsnameWithNoNode() {
		return addFsnameWithNoNode;
	}


	public void setAddFsnameWithNoNode(List<String> addFsnameWithNoNode) {
		this.addFsnameWithNoNode = addFsnameWithNoNode;
	}


	public Map<String, List<String>> getAddNodeWithFsid() {
		return addNodeWithFsid;
	}


	public void setAddNodeWithFsid(Map<String, List<String>> addNodeWithFsid) {
		this.addNodeWithFsid = addNodeWithFsid;
	}


	public Map<String, List<String>> getAddNodeWithFsname() {
		return addNodeWithFsname;
	}


	public void setAddNodeWithFsname(Map<String, List<String>> addNodeWithFsname) {
		this.addNodeWithFsname = addNodeWithFsname;
	}


	public List<String> getRemoveNodeNoFs() {
		return removeNodeNoFs;
	}


	public void setRemoveNodeNoFs(List<String> removeNodeNoFs) {
		this.removeNodeNoFs = removeNodeNoFs;
	}


	public Map<String, List<String>> getRemoveNodeWithFsid() {
		return removeNodeWithFsid;
	}


	public void setRemoveNodeWithFsid(Map<String, List<String>> removeNodeWithFsid) {
		this.removeNodeWithFsid = removeNodeWithFsid;
	}


	public Map<String, List<String>> getRemoveNodeWithFsname() {
		return removeNodeWithFsname;
	}


	public void setRemoveNodeWithFsname(Map<String, List<String>> removeNodeWithFsname) {
		this.removeNodeWithFsname = removeNodeWithFsname;
	}


	public List<String> getRemoveFsIdWithNoNode() {
		return removeFsIdWithNoNode;
	}


	public void setRemoveFsIdWithNoNode(List<String> removeFsIdWithNoNode) {
		this.removeFsIdWithNoNode = removeFsIdWithNoNode;
	}


	public List<String> getRemoveFsnameWithNoNode() {
		return removeFsnameWithNoNode;
	}


	public void setRemoveFsnameWithNoNode(List<String> removeFsnameWithNoNode) {
		this.removeFsnameWithNoNode = removeFsnameWithNoNode;
	}
	
	public int getTierDelay() {
		return tierDelay;
	}
	public void setTierDelay(int tierDelay) {
		this.tierDelay = tierDelay;
	}
	
	public List<NodeFSPair> getAddMembers() {
		return addMembers;
	}
	public void setAddMembers(List<NodeFSPair> addMembers) {
		this.addMembers = addMembers;
	}
	public List<NodeFSPair> getRemoveMembers() {
		return removeMembers;
	}
	public void setRemoveMembers(List<NodeFSPair> removeMembers) {
		this.removeMembers = removeMembers;
	}
	public String getServer() {
		return server;
	}
	/**
	 * Upper-cases the value, so a null server throws NullPointerException; the same holds for
	 * every setter here that calls toUpperCase. Jackson calls these setters inside getSubRule, so
	 * names read from JSON are stored upper-case, for example "srv1" becomes "SRV1".
	 */
	public void setServer(String server) {
		this.server = server.toUpperCase();
	}
	public boolean isRunning() {
		return running;
	}
	public void setRunning(boolean running) {
		this.running = running;
	}
	public String getStorageRuleName() {
		return storageRuleName;
	}
	public void setStorageRuleName(String storageRuleName) {
		this.storageRuleName = storageRuleName.toUpperCase();
	}
	public String getSubRuleName() {
		return subRuleName;
	}
	public void setSubRuleName(String subRuleName) {
		this.subRuleName = subRuleName.toUpperCase();
	}
	public StorageRuleActionType getRuleActionType() {
		return ruleActionType;
	}


	public void setRuleActionType(StorageRuleActionType ruleActionType) {
		this.ruleActionType = ruleActionType;
	}
	/**
	 * Maps an int by ordinal: 0 gives the first StorageRuleActionType constant in declaration
	 * order and 1 the second. A negative value, or one at or past the number of constants, throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public void setRuleActionTypeFromInteger(int ruleActionType) {
		this.ruleActionType = StorageRuleActionType.values()[ruleActionType];
	}
	public String getNodeName() {
		return nodeName;
	}


	public void setNodeName(String nodeName) {
		this.nodeName = nodeName.toUpperCase();
	}


	/**
	 * @return the addNodeName
	 */
	public String getAddNodeName() {
		return addNodeName;
	}


	/**
	 * @param addNodeName the addNodeName to set
	 */
	public void setAddNodeName(String addNodeName) {
		this.addNodeName = addNodeName.toUpperCase();
	}


	/**
	 * @return the remNodeName
	 */
	public String getRemNodeName() {
		return remNodeName;
	}


	/**
	 * @param remNodeName the remNodeName to set
	 */
	public void setRemNodeName(String remNodeName) {
		this.remNodeName = remNodeName.toUpperCase();
	}


	public String getFilespace() {
		return filespace;
	}


	/**
	 * Filespace names, unlike node names, are kept in the case they were given.
	 */
	public void setFilespace(String filespace) {
		this.filespace = filespace;
	}


	/**
	 * @return the addFilespace
	 */
	public String getAddFilespace() {
		return addFilespace;
	}


	/**
	 * @param addFilespace the addFilespace to set
	 */
	public void setAddFilespace(String addFilespace) {
		this.addFilespace = addFilespace;
	}


	/**
	 * @return the remFilespace
	 */
	public String getRemFilespace() {
		return remFilespace;
	}


	/**
	 * @param remFilespace the remFilespace to set
	 */
	public void setRemFilespace(String remFilespace) {
		this.remFilespace = remFilespace;
	}


	public String getNametype() {
		return nametype;
	}


	public void setNametype(String nametype) {
		this.nametype = nametype.toUpperCase();
	}


	public String getCodetype() {
		return codetype;
	}


	public void setCodetype(String codetype) {
		this.codetype = codetype.toUpperCase();
	}
	public StoragePool getTargetStoragePool() {
		return targetStoragePool;
	}
	
	public List<StoragePool> getSourceStoragePools() {
		return sourceStoragePools;
	}
	
	/**
	 * Creates the list on first use, so getSourceStoragePools returns null until a pool is added.
	 * Each call appends, so two calls with the same name give two entries.
	 */
	public void addSourceStoragePool(String sourcePoolName, int status,
			 int reasonCode,int diagCode) {
		if (sourceStoragePools==null) sourceStoragePools = new ArrayList<StoragePool>();
		sourceStoragePools.add(new StoragePool(sourcePoolName,status,reasonCode,diagCode));
	}
	
	public void setTargetStoragePool(StoragePool targetStoragePool) {
		this.targetStoragePool = targetStoragePool;
	}
	
	/**
	 * Wraps a bare pool name in a new StoragePool, replacing any target set before.
	 */
	public void setTargetStoragePoolFromString(String targetStoragePool) {
		this.targetStoragePool = new StoragePool(targetStoragePool);
	}
	
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getReasonCode() {
		return reasonCode;
	}
	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}
	public int getDiagCode() {
		return diagCode;
	}
	public void setDiagCode(int diagCode) {
		this.diagCode = diagCode;
	}	
	
	public int getMaxProcess() {
		return maxProcess;
	}
	public void setMaxProcess(int maxProcess) {
		this.maxProcess = maxProcess;
	}
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}
	public String getDataType() {
		return dataType;
	}
	/**
	 * Deserializes one sub-rule with the given mapper; Jackson parse and mapping errors are
	 * IOException subclasses and leave through the throws clause. The addMembers/removeMembers
	 * lists are filled but not split, so an init method must run before the buckets are read.
	 */
	public static SubRule getSubRule(String fromJson,
			ObjectMapper mapper) throws IOException{
		return mapper.readValue(fromJson, SubRule.class);
	}

	/*
	 * init addNodeNoFs, etc from addMembers, removeNodeNoFs, etc. from removeMembers
	 */
	/**
	 * for TIER and COPY stgr rules.
	 */
	public void initAddmembersRemoveMembers() {
		final String METHOD="initAddmembersRemoveMembers";
		Log.entry(this,METHOD);
		Log.trace(this, METHOD, "add or remove for tier or copy rule");
		
		// Each non-null side is rebuilt from new collections, so a repeated call does not double
		// entries; a null side leaves its buckets as they were. The WithNoNode lists are not
		// touched here.
		if ( addMembers != null ) {
		   addNodeNoFs  = new ArrayList<String>();
		   addNodeWithFsid  = new HashMap<String,List<String>>();
		   addNodeWithFsname  = new HashMap<String,List<String>>();
		   for (NodeFSPair aNodeFSPair : addMembers) {
			   String fsid = aNodeFSPair.getFsid();
			   String node = aNodeFSPair.getNode();
			   String fsname = aNodeFSPair.getFilespace();
			   
			   // A pair counts as having no filespace only when its fsid and filespace name are
			   // both null or empty; its node then goes to addNodeNoFs as it is. Example: pairs
			   // {A, fsid 7}, {A, name /data} and {B} give addNodeWithFsid {A:[7]},
			   // addNodeWithFsname {A:[/data]} and addNodeNoFs [B].
			   if ( ( fsid == null || fsid.isEmpty()) && ( fsname == null || fsname.isEmpty()) ){
				   addNodeNoFs.add(node);
				   continue;
			   }
				   
			   
			   // The filespace name takes precedence: a pair with both a name and an fsid is filed
			   // by name only, and its fsid is not recorded. A null or empty node still becomes a
			   // map key here, since HashMap accepts a null key.
			   if ( ( fsname != null ) && ( !fsname.isEmpty() )) {
				   List<String> fsnames = addNodeWithFsname.get(node);
				   if ( fsnames == null ) {
					   fsnames = new ArrayList<String>();
					   addNodeWithFsname.put(node, fsnames);
				   }
				   fsnames.add(fsname);
			   } else {
				   List<String> fsids  = addNodeWithFsid.get(node);
				   if ( fsids == null ) {
					   fsids = new ArrayList<String>();
					   addNodeWithFsid.put(node, fsids);
				   }
				   fsids.add(fsid);
			   }
		   }
		}
		// Same split as the add side, into the remove buckets.
		if ( removeMembers != null ) {
			removeNodeNoFs  = new ArrayList<String>();
			removeNodeWithFsid  = new HashMap<String,List<String>>();
			removeNodeWithFsname  = new HashMap<String,List<String>>();
			for (NodeFSPair aNodeFSPair : removeMembers) {
				   String fsid = aNodeFSPair.getFsid();
				   String node = aNodeFSPair.getNode();
				   String fsname = aNodeFSPair.getFilespace();
				   
				if ( ( fsid == null || fsid.isEmpty()) && ( fsname == null || fsname.isEmpty()) ){
					removeNodeNoFs.add(node);
					 continue;
				}
				   
				   
				   if ( ( fsname != null ) && ( !fsname.isEmpty() )) {
					   List<String> fsnames = removeNodeWithFsname.get(node);
					   if ( fsnames == null ) {
						   fsnames = new ArrayList<String>();
						   removeNodeWithFsname.put(node, fsnames);
					   }
					   fsnames.add(fsname);
				   } else {
					   List<String> fsids  = removeNodeWithFsid.get(node);
					   if ( fsids == null ) {
						   fsids = new ArrayList<String>();
						   removeNodeWithFsid.put(node, fsids);
					   }
					   fsids.add(fsid);
				   }
			   }
		}
		Log.exit(this,METHOD);
	}
	
	/**
	 * Replication variant of the split. It also creates the add and remove WithNoNode lists, and
	 * pairs whose node is null or empty go to those lists instead of becoming map keys. Example:
	 * {fsid 9} goes to addFsIdWithNoNode, {name /x} to addFsnameWithNoNode, {A, fsid 9} to
	 * addNodeWithFsid under A, and {A} to addNodeNoFs.
	 */
	public void initAddmembersRemoveMembersForRepl() {
		final String METHOD="initAddmembersRemoveMembersForRepl";
		Log.entry(this,METHOD);
		Log.trace(this, METHOD, "add or remove for replication rule");
		
		/* for replication rule, fsids and fsnames and node names can be happen
		 * anytime in any combination! */
		if ( ( addMembers != null) ) {
		   addNodeNoFs  = new ArrayList<String>();
		   addNodeWithFsid  = new HashMap<String,List<String>>();
		   addNodeWithFsname  = new HashMap<String,List<String>>();
		   addFsIdWithNoNode = new ArrayList<String>();
		   addFsnameWithNoNode = new ArrayList<String>();
		   
		   for (NodeFSPair aNodeFSPair : addMembers) {
			   String fsid = aNodeFSPair.getFsid();
			   String node = aNodeFSPair.getNode();
			   String fsname = aNodeFSPair.getFilespace();
			   
			   // This test runs before the node test, so a pair with none of node, fsid and name
			   // lands in addNodeNoFs with its null or empty node value.
			   if ( ( fsid == null || fsid.isEmpty()) && ( fsname == null || fsname.isEmpty()) ){
				   addNodeNoFs.add(node);
				   continue; // no fsid or fsname, then add to addNodeNoFs list
			   }
				   
			   
			   // As in the tier/copy split, a non-empty name wins over an fsid in the same pair.
			   if ( ( fsname != null ) && ( !fsname.isEmpty() )) {
				   if (  ( node == null ) || ( node.isEmpty() ) ) {
					   addFsnameWithNoNode.add(fsname);
				   } else {
					   List<String> fsnames = addNodeWithFsname.get(node);
					   if ( fsnames == null ) {
						   fsnames = new ArrayList<String>();
						   addNodeWithFsname.put(node, fsnames);
					   }
					   fsnames.add(fsname);
				   }
			   } else { // fsname is empty
				   if ( ( node == null ) || ( node.isEmpty() )) { 
					   addFsIdWithNoNode.add(fsid); // node is missing, fsname is missing, fsid present
				   } else {
					   List<String> fsids  = addNodeWithFsid.get(node);
					   if ( fsids == null ) {
						   fsids = new ArrayList<String>();
						   addNodeWithFsid.put(node, fsids);
					   }
					   fsids.add(fsid); // node present, fsname is missing, fsid present
				   }
			   } 
		   } // for
		} // if
		
		// Mirrors the add side for removeMembers, node-less lists included.
		if ((removeMembers != null) ) {
			removeNodeNoFs  = new ArrayList<String>();
			removeNodeWithFsid  = new HashMap<String,List<String>>();
			removeNodeWithFsname  = new HashMap<String,List<String>>();
			removeFsIdWithNoNode = new ArrayList<String>();
			removeFsnameWithNoNode = new ArrayList<String>();
			
			for (NodeFSPair aNodeFSPair : removeMembers) {
				   String fsid = aNodeFSPair.getFsid();
				   String node = aNodeFSPair.getNode();
				   String fsname = aNodeFSPair.getFilespace();
				   
				if ( ( fsid == null || fsid.isEmpty()) && ( fsname == null || fsname.isEmpty())) {
					removeNodeNoFs.add(node);
					 continue; // no fsid or fsname, then add to removeNodeNoFs list
				}
				   
				   if ( ( fsname != null ) && ( !fsname.isEmpty() )) {
					   if ( ( node == null ) || ( node.isEmpty()) ) {
						   this.removeFsnameWithNoNode.add(fsname);
					   } else {
						   List<String> fsnames = removeNodeWithFsname.get(node);
						   if ( fsnames == null ) {
							   fsnames = new ArrayList<String>();
							   removeNodeWithFsname.put(node, fsnames);
						   }
						   fsnames.add(fsname);
					   }
				   } else { // fsname missing
					   if ( ( node == null ) || ( node.isEmpty()) ) {
						   removeFsIdWithNoNode.add(fsid);
					   } else {
						   List<String> fsids  = removeNodeWithFsid.get(node);
						   if ( fsids == null ) {
							   fsids = new ArrayList<String>();
							   removeNodeWithFsid.put(node, fsids);
						   }
						   fsids.add(fsid);
					   }
				   }
			   } // for
		} // if
		Log.exit(this,METHOD);
	}
	
	/**
	 * Writes each bucket it checks to the trace log, when that bucket is non-null, as a heading
	 * line followed by one line per entry; map buckets print each node key before its list. Run
	 * before any init method, it logs only entry and exit. Map keys come out in HashMap iteration
	 * order, not input order.
	 */
	public void dumpAddmembersRemoveMembers() {
		final String METHOD="dumpAddmembersRemoveMembers";
		Log.entry(this,METHOD);
		if (addNodeNoFs != null) {
			Log.trace(this,"","addNodeNoFs");
			for (String node : addNodeNoFs ) {
				Log.trace(this,"",node);
			}
		}
		if ( addNodeWithFsid != null ) {
		  Set<String> hset = addNodeWithFsid.keySet();
		  Log.trace(this,"","addNodeWithFsid");
		   for (String node : hset ) {
			   Log.trace(this,"",node);
			   List<String> fsids = addNodeWithFsid.get(node);
			   for (String fsid : fsids ) {
				   Log.trace(this,"",fsid);
			   }
		   }
		}
		if ( addNodeWithFsname != null ) {	
		   Set<String> hset = addNodeWithFsname.keySet();
		   Log.trace(this,"","addNodeWithFsname");
		   for (String node : hset ) {
			   Log.trace(this,"",node);
			   List<String> fsnames = addNodeWithFsname.get(node);
			   for ( String fsname : fsnames ) {
				   Log.trace(this,"",fsname);
			   }
		   }
		   
		}
		if ( addFsIdWithNoNode != null ) {
			Log.trace(this,"","addFsIdWithNoNode");
			for ( String fsid : this.addFsIdWithNoNode ) {
				Log.trace(this,"",fsid);
			}
		}
		if ( addFsnameWithNoNode != null ) {
			Log.trace(this,"","addFsnameWithNoNode");
			for ( String fsname : this.addFsnameWithNoNode ) {
				Log.trace(this,"",fsname);
			}
		}
		if (removeNodeNoFs != null) {
			Log.trace(this,"","removeNodeNoFs");
			for (String node : removeNodeNoFs ) {
				Log.trace(this,"",node);
			}
		}
		if (removeNodeWithFsid != null ) {
		   Set<String> hset = removeNodeWithFsid.keySet();
		   Log.trace(this,"","removeNodeWithFsid");
		   for (String node : hset ) {
			   Log.trace(this,"",node);
			   List<String> fsids = removeNodeWithFsid.get(node);
			   for (String fsid : fsids ) {
				   Log.trace(this,"",fsid);
			   }
		   }
		}
		if (removeNodeWithFsname != null ) {
		   Set<String> hset = removeNodeWithFsname.keySet();
		   Log.trace(this,"","removeNodeWithFsname");
		   for (String node : hset ) {
			   Log.trace(this,"",node);
			   List<String> fsnames = removeNodeWithFsname.get(node);
			   for ( String fsname : fsnames ) {
				   Log.trace(this,"",fsname);
			   }
		   }
		}
		Log.exit(this,METHOD);
	}
	
	/**
	 * Reads only the top-level field names of the JSON and maps each one through
	 * SubRuleCommandParameter.getParameter. The first name that maps to null ends the call with an
	 * IOException that has no message. The EnumSet holds each parameter at most once, so the
	 * result tells which parameters were supplied, not how often; an object with no fields gives
	 * an empty set.
	 */
	static public Set<SubRuleCommandParameter> getFields(String fromJson,ObjectMapper mapper) throws IOException {
		Set<SubRuleCommandParameter> out = EnumSet.noneOf(SubRuleCommandParameter.class);
		
        Iterator<String> fieldNameIterator = mapper.readTree(fromJson).fieldNames();
        while (fieldNameIterator.hasNext()) {
        	String fieldName = fieldNameIterator.next();
        	SubRuleCommandParameter parameter = SubRuleCommandParameter.getParameter(fieldName);
        	if ( parameter == null) {
        		throw new IOException();
        	}
        	out.add(parameter);
        }	
        return(out);
	}
	
	/**
	 * True while any add or remove bucket, the replication WithNoNode lists included, still holds
	 * members that no command has sent yet.
	 */
	public boolean anyAddOrRemoveItems() {
		// Null and empty buckets both count as nothing pending, so the result is false until an
		// init method or a bucket setter puts entries in place.
		return ( ( removeNodeNoFs != null) && (!removeNodeNoFs.isEmpty()) )|| 
		   ( (removeNodeWithFsid != null) && (!removeNodeWithFsid.isEmpty()) ) || 
		   ((removeNodeWithFsname != null) && (!removeNodeWithFsname.isEmpty())) ||
		   ((removeFsIdWithNoNode != null) && (!removeFsIdWithNoNode.isEmpty())) ||
		   ((removeFsnameWithNoNode != null) && (!removeFsnameWithNoNode.isEmpty())) ||
		   ((addNodeNoFs != null) && (!addNodeNoFs.isEmpty()) )|| 
		   ( (addNodeWithFsid != null) && (!addNodeWithFsid.isEmpty()) ) || 
		   ((addNodeWithFsname != null) && (!addNodeWithFsname.isEmpty())) ||
		   ((addFsIdWithNoNode != null) && (!addFsIdWithNoNode.isEmpty())) ||
		   ((addFsnameWithNoNode != null) && (!addFsnameWithNoNode.isEmpty()));
	}
	
	/**
	 * Used by Jackson when deserializing; every field starts as null, 0 or false.
	 */
	public SubRule()
	{
		super();
	}


	/**
	 * Stores every argument as given: names are not upper-cased as the setters do, and
	 * addMembers/removeMembers are not split until an init method is called. The source pools,
	 * data type, reason and diagnostic codes, and all buckets are left unset.
	 */
	public SubRule(String server, boolean running, String storageRuleName,
			String subRuleName, StorageRuleActionType ruleActionType,
			int tierDelay, String nodeName, String addNodeName,String remNodeName, 
			String filespace,String addFilespace,String remFilespace,
			String nametype,String codetype,
			List<NodeFSPair> addMembers, List<NodeFSPair> removeMembers,
			StoragePool targetStoragePool, 
			int status, int maxProcess) {
		// targetPool may be null
		super();
		this.server = server;
		this.running = running;
		this.storageRuleName = storageRuleName;
		this.subRuleName = subRuleName;
		this.ruleActionType = ruleActionType;
		this.tierDelay = tierDelay;
		this.nodeName = nodeName;
		this.addNodeName = addNodeName;
		this.remNodeName = remNodeName;
		this.filespace = filespace;
		this.addFilespace = addFilespace;
		this.remFilespace = remFilespace;
		this.nametype = nametype;
		this.codetype = codetype;
		this.addMembers = addMembers;
		this.removeMembers = removeMembers;
		this.targetStoragePool = targetStoragePool;
		this.status = status;
		this.maxProcess = maxProcess;
	}
}
