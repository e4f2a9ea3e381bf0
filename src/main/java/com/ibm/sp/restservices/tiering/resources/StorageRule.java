package com.ibm.sp.restservices.tiering.resources;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.sp.restservices.commands.StorageRuleCommandParameter;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A storage rule, as read from and written to JSON.
 */
public class StorageRule {

	// Default values of fields that have not been set by the user
	private static final int DEFAULT_TIER_DELAY = 30;
	/**
	 * These defaults are applied only by fill(), and only for parameters absent from the parsed
	 * JSON.
	 */
	private static final int DEFAULT_MAX_PROCESS = 8;
	private static final boolean DEFAULT_ACTIVE = true;
	private static final String DEFAULT_DESCRIPTION = "";
	private static final int DEFAULT_PCT_UNUSED = 70;
	private static final boolean DEFAULT_WAIT = false;
	private static final int DEFAULT_STATUS = 0;
	private static final int DEFAULT_MAX_SESSION = 20;
	/**
	 * The transfer method is kept as a numeric code; setTransferMethod accepts only these two
	 * values and maps anything else to -1.
	 */
	private static final int TRANSFER_METHOD_TCPIP = 18;
	private static final int TRANSFER_METHOD_FASP = 20;
	private static final int DEFAULT_TRANSFER_METHOD = TRANSFER_METHOD_TCPIP;

	private String name;
	private StorageRuleActionType ruleActionType;
	private List<StoragePool> sourceStoragePools;
	private StoragePool targetStoragePool;
	private String server;
	private int tierDelay;
	private Date startTime;
	private int duration;
	private boolean running;
	private boolean active;
	private String description;
	private int maxProcess;
	private int pctUnused;
	private List<SubRuleName> subruleNames;
	private boolean wait;
	private int status;
	private int overallStatus;
	private int reasonCode;
	private int diagCode;
	private int overallReasonCode;
	private int overallDiagCode;
	private int maxSession;
	private int transferMethod;
	private String transferMethodName;
	
	/**
	 * This constructor skips the case folding of setName and setServer, and leaves
	 * transferMethodName null because it assigns transferMethod directly.
	 */
	public StorageRule(String name, StorageRuleActionType ruleActionType, List<StoragePool> sourceStoragePools,
			StoragePool targetStoragePool, String server, int tierDelay, Date startTime, int duration, boolean running,
			boolean active, String description, int maxProcess, int pctUnused, List<SubRuleName> subruleNames,
			int status, int maxSession, int transferMethod) {
		this.name = name;
		this.ruleActionType = ruleActionType;
		this.sourceStoragePools = sourceStoragePools;
		this.targetStoragePool = targetStoragePool;
		this.server = server;
		this.tierDelay = tierDelay;
		this.startTime = startTime;
		this.duration = duration;
		this.running = running;
		this.active = active;
		this.description = description;
		this.maxProcess = maxProcess;
		this.pctUnused = pctUnused;
		this.subruleNames = subruleNames;
		this.status = status;
		// The overall and per-rule codes start at -1 here, but a rule built with the no-argument
		// constructor has them at 0.
		this.overallStatus = -1;
		this.reasonCode = -1;
		this.diagCode = -1;
		this.overallReasonCode = -1;
		this.overallDiagCode = -1;
		this.maxSession = maxSession;
		this.transferMethod = transferMethod;
	}

	/**
	 * Only the source pool list is created eagerly; subruleNames stays null until a subrule is
	 * added.
	 */
	public StorageRule() {
		this.sourceStoragePools = new ArrayList<StoragePool>();
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the storage rule name to set
	 */
	public void setName(String name) {
		// Names are stored upper-cased, so a name given in any case matches the same rule; a null
		// name throws NullPointerException.
		this.name = name.toUpperCase();
	}

	public StorageRuleActionType getRuleActionType() {
		return ruleActionType;
	}

	public void setRuleActionType(StorageRuleActionType ruleActionType) {
		this.ruleActionType = ruleActionType;
	}

	public void setRuleActionTypeFromInteger(int ruleActionType) {
		// The integer is used as an ordinal, so 0 maps to ANY and 15 to OSSMNOREPL; a value
		// outside 0..15 throws ArrayIndexOutOfBoundsException.
		this.ruleActionType = StorageRuleActionType.values()[ruleActionType];
	}

	/**
	 * @return the server
	 */
	public String getServer() {
		return server;
	}

	/**
	 * @param server the server to set
	 */
	public void setServer(String server) {
		// Like the name, the server is upper-cased, and a null value throws NullPointerException.
		this.server = server.toUpperCase();
	}

	/**
	 * @return the tierDelay
	 */
	public int getTierDelay() {
		return tierDelay;
	}

	/**
	 * @param tierDelay the tierDelay to set
	 */
	public void setTierDelay(int tierDelay) {
		this.tierDelay = tierDelay;
	}

	/**
	 * @return the duration
	 */
	public int getDuration() {
		return duration;
	}

	/**
	 * @param duration the duration to set
	 */
	public void setDuration(int duration) {
		this.duration = duration;
	}

	/**
	 * @return the running
	 */
	public boolean isRunning() {
		return running;
	}

	/**
	 * @param running the running to set
	 */
	public void setRunning(boolean running) {
		this.running = running;
	}
	
	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}

	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}
	
	public void setStartTimeFromString(String startTime) {
	    try {
			// Only the time of day is parsed, so the Date falls on the epoch day in the default
			// time zone; for example "02:30:00" gives 02:30 on 1 January 1970.
			this.startTime = new SimpleDateFormat("HH:mm:ss").parse(startTime);
		} catch (ParseException e) {
			// Unparseable input leaves startTime null rather than failing the request.
			this.startTime = null;
		}
	}

	/**
	 * @return the sourceStoragePools
	 */
	public List<StoragePool> getSourceStoragePools() {
		return sourceStoragePools;
	}

	/**
	 * @param sourceStoragePools the sourceStoragePools to set
	 */
	public void setSourceStoragePools(List<StoragePool> sourceStoragePools) {
		this.sourceStoragePools = sourceStoragePools;
	}

	public void addSourceStoragePool(String sourcePoolName, int status, int reasonCode, int diagCode) {
		// The list may be null after setSourceStoragePools(null) or JSON binding, so it is created
		// on demand.
		if(sourceStoragePools==null)
		sourceStoragePools = new ArrayList<StoragePool>();
		sourceStoragePools.add(new StoragePool(sourcePoolName, status, reasonCode, diagCode));
	}

	public void addSubruleName(String subruleName, String targetPoolName, int status, int reasonCode, int diagCode, int maxProcess) 
	{
		if (subruleNames==null)
		{
			subruleNames = new ArrayList<SubRuleName>();
		}
		subruleNames.add(new SubRuleName(subruleName, targetPoolName, status, reasonCode, diagCode, maxProcess));
	}
	
	public List<SubRuleName> getSubruleNames() 
	{
		return subruleNames;
	}
	
	public void setSubruleNames(List<SubRuleName> subruleNames) 
	{
		this.subruleNames = subruleNames;
	}
	
	/**
	 * Despite its name, this overload appends one subrule to the list and does not replace it.
	 */
	public void setSubruleNames(String subruleName, String targetPoolName, int ruleStatus, int reasonCode, int diagCode, int maxProcess) 
	{
		if (subruleNames==null)
		{
			subruleNames = new ArrayList<SubRuleName>();
		}
		subruleNames.add(new SubRuleName(subruleName, targetPoolName, ruleStatus, reasonCode, diagCode, maxProcess));
	}
	
	/**
	 * @return the targetStoragePool
	 */
	public StoragePool getTargetStoragePool() {
		return targetStoragePool;
	}

	/**
	 * @param targetStoragePool the targetStoragePool to set
	 */
	public void setTargetStoragePool(StoragePool targetStoragePool) {
		this.targetStoragePool = targetStoragePool;
	}
	
	/**
	 * @param targetStoragePool the targetStoragePool to set
	 */
	public void setTargetStoragePoolFromString(String targetStoragePool) {
		this.targetStoragePool = new StoragePool(targetStoragePool);
	}

	/**
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * @return the active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * @param active the active to set
	 */
	public void setActive(boolean active) {
		this.active = active;
	}
	
	/**
	 * @return the maxProcess
	 */
	public int getMaxProcess() {
		return maxProcess;
	}

	/**
	 * @param maxProcess the maxProcess to set
	 */
	public void setMaxProcess(int maxProcess) {
		this.maxProcess = maxProcess;
	}
	
	/**
	 * @return the pctUnused
	 */
	public int getPctUnused() {
		return pctUnused;
	}

	/**
	 * @param pctUnused the pctUnused to set
	 */
	public void setPctUnused(int pctUnused) {
		this.pctUnused = pctUnused;
	}

	/**
	 * @return the wait
	 */
	public boolean isWait() {
		return wait;
	}

	/**
	 * @param wait the wait to set
	 */
	public void setWait(boolean wait) {
		this.wait = wait;
	}

	
	/**
	 * @return the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * @return the overall status
	 */
	public int getOverallStatus() {
		return this.overallStatus;
	}

	/**
	 * @param overallStatus
	 * @param overallReasonCode
	 * @param overallDiagCode
	 */
	public void setOverallStatus(int overallStatus, int overallReasonCode, int overallDiagCode) {
		this.overallStatus = overallStatus;
		this.overallReasonCode = overallReasonCode;
		this.overallDiagCode = overallDiagCode;
	}

	/**
	 * @param overallReasonCode the overallReasonCode to set
	 */
	public void setOverallReasonCode(int overallReasonCode) {
		this.overallReasonCode = overallReasonCode;
	}

	/**
	 * @return the overallReasonCode
	 */
	public int getOverallReasonCode() {
		return overallReasonCode;
	}

	/**
	 * @param overallDiagCode the overallDiagCode to set
	 */
	public void setOverallDiagCode(int overallDiagCode) {
		this.overallDiagCode = overallDiagCode;
	}

	/**
	 * @return the overallDiagCode
	 */
	public int getOverallDiagCode() {
		return this.overallDiagCode;
	}

	/**
	 * @return the reasonCode
	 */
	public int getReasonCode() {
		return reasonCode;
	}

	/**
	 * @param reasonCode the reasonCode to set
	 */
	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}

	/**
	 * @return the diagCode
	 */
	public int getDiagCode() {
		return diagCode;
	}

	/**
	 * @param diagCode the diagCode to set
	 */
	public void setDiagCode(int diagCode) {
		this.diagCode = diagCode;
	}

	/**
	 * @return the maxSession
	 */
	public int getMaxSession() {
		return maxSession;
	}

	/**
	 * @param maxSession the maxSession to set
	 */
	public void setMaxSession(int maxSession) {
		this.maxSession = maxSession;
	}
	
	/**
	 * @return the transferMethod
	 */
	public int getTransferMethod() {
		return transferMethod;
	}

	/**
	 * @param transferMethod the transferMethod to set
	 */
	public void setTransferMethod(int transferMethod) {
		// The name is derived here alongside the code; for example 20 gives "FASP" and 7 gives -1
		// with "UNKNOWN".
		if(transferMethod==TRANSFER_METHOD_TCPIP) {
			this.transferMethod = transferMethod;
			this.transferMethodName = "TCPIP";
		}
		else if(transferMethod==TRANSFER_METHOD_FASP) {
			this.transferMethod = transferMethod;
			this.transferMethodName = "FASP";
		}
		else {
			this.transferMethod = -1;
			this.transferMethodName = "UNKNOWN";
		}
	}

	/**
	 * @return the transferMethodName
	 */
	public String getTransferMethodName() {
		return transferMethodName;
	}
	
	/**
	 * Translate from JSON to a StorageRule object using a Jackson ObjectMapper
	 * @param fromJson the JSON text to be translated
	 * @param mapper
	 * @return a StorageRule object
	 * @throws IOException
	 */
	public static StorageRule getStorageRule(String fromJson, ObjectMapper mapper) throws IOException {
		return mapper.readValue(fromJson, StorageRule.class);
	}

	/**
	 * Get the fields specified in the Storage Rule JSON
	 * @param fromJson
	 * @param mapper
	 * @return
	 * A Set of StorageRuleCommandParameter's that have been set for the currently parsed JSON or,
	 * throw IOException if an invalid input field name is in the JSON body.
	 * @throws IOException
	 */
	public static Set<StorageRuleCommandParameter> getFields(String fromJson, ObjectMapper mapper) throws IOException {
		Set<StorageRuleCommandParameter> out = EnumSet.noneOf(StorageRuleCommandParameter.class);
		// Only top-level field names are inspected, and duplicates collapse in the EnumSet.
		Iterator<String> fieldNameIterator = mapper.readTree(fromJson).fieldNames();
		while (fieldNameIterator.hasNext()) {
			String fieldName = fieldNameIterator.next();
			StorageRuleCommandParameter parameter = StorageRuleCommandParameter.getParameter(fieldName);
			if (parameter == null) {
				// Any field name without a matching parameter rejects the whole body, even if
				// Jackson could bind it.
				throw new IOException();
			}
			out.add(parameter);
		}
		return out;
	}
	
	/**
	 * Returns the input storageRule filled with the default values specified for
	 * all the fields NOT set.
	 * @param storageRule
	 * @param parameters
	 * @return
	 * The complete StorageRule, filled with default values.
	 */
	public static StorageRule fill(StorageRule storageRule, Set<StorageRuleCommandParameter> parameters) {
		// The set of unspecified parameters is the full enum minus those present in the JSON, so
		// explicitly sent values are never overwritten.
		Set<StorageRuleCommandParameter> all = EnumSet.allOf(StorageRuleCommandParameter.class);
		all.removeAll(parameters);
		for (StorageRuleCommandParameter parameter : all) {
			if(parameter==StorageRuleCommandParameter.TIER_DELAY) {
				storageRule.setTierDelay(DEFAULT_TIER_DELAY);
			}
			else if(parameter==StorageRuleCommandParameter.MAX_PROCESS) {
				storageRule.setMaxProcess(DEFAULT_MAX_PROCESS);
			}
			else if(parameter==StorageRuleCommandParameter.ACTIVE) {
				storageRule.setActive(DEFAULT_ACTIVE);
			}
			else if(parameter==StorageRuleCommandParameter.START_TIME) {
				// A missing start time defaults to the current date and time, not a time-of-day
				// value as setStartTimeFromString produces.
				storageRule.setStartTime(new Date());
			}
			else if(parameter==StorageRuleCommandParameter.DESCRIPTION) {
				storageRule.setDescription(DEFAULT_DESCRIPTION);
			}
			else if(parameter==StorageRuleCommandParameter.PCT_UNUSED) {
				storageRule.setPctUnused(DEFAULT_PCT_UNUSED);
			}
			else if(parameter==StorageRuleCommandParameter.WAIT) {
				storageRule.setWait(DEFAULT_WAIT);
			}
			else if(parameter==StorageRuleCommandParameter.MAX_SESSION) {
				storageRule.setMaxSession(DEFAULT_MAX_SESSION);
			}
			else if(parameter==StorageRuleCommandParameter.TRANSFER_METHOD) {
				// Going through the setter keeps transferMethodName in step, giving "TCPIP" by
				// default.
				storageRule.setTransferMethod(DEFAULT_TRANSFER_METHOD);
			}
		}
		return storageRule;
	}

}
