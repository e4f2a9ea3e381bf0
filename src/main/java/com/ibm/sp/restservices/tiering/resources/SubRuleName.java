/*
 * Carries the summary of one sub-rule: its name, target pool name, status, reason and diagnostic
 * codes, and maximum process count. Only setName upper-cases its input, so a null name there
 * throws NullPointerException, while the constructor stores the name as given.
 */
package com.ibm.sp.restservices.tiering.resources;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SubRuleName {
	private String	name;
	private String	targetStoragePool;
	private int status;
	private int reasonCode;
	private int diagCode;
	private int maxProcess;
	
	
	public SubRuleName(String name, String targetStoragePool, int status, int reasonCode, int diagCode,int maxProcess ) {
		super();
		this.name = name;
		this.targetStoragePool = targetStoragePool;
		this.status = status;
		this.reasonCode = reasonCode;
		this.diagCode = diagCode;
		this.maxProcess = maxProcess;
	}
	
	public SubRuleName() {
		super();
	}

	public String getName() {
		return name;
	}
	public void setName( String name) {
		this.name = name.toUpperCase();
	}
	
	/**
	 * Returns the bare name, which stays null on an instance built by the no-argument constructor
	 * until setName runs.
	 */
	public String toString() {
		return this.name;
	}
	public String getTargetStoragePool() {
		return targetStoragePool;
	}

	public int getMaxProcess() {
		return maxProcess;
	}

	public void setTargetStoragePool(String targetStoragePool) {
		this.targetStoragePool = targetStoragePool;
	}
	
	/**
	 * Written to JSON under the key "status" rather than the name Jackson would derive from this
	 * getter.
	 */
	@JsonProperty("status")
	public int getSubruleStatus() {
		return status;
	}
	public int getReasonCode() {
		return reasonCode;
	}
	public int getDiagCode() {
		return diagCode;
	}
	
	public void setSubruleStatus(int status) {
		this.status = status;
	}

	public void setMaxProcess(int maxProcess) {
		this.maxProcess = maxProcess;
	}

	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setDiagCode(int diagCode) {
		this.diagCode = diagCode;
	}

	
	
}
