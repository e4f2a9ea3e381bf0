package com.ibm.sp.restservices.tiering.resources;

/**
 * A storage pool named by a storage rule or subrule. Request bodies name pools as plain strings,
 * which Jackson turns into pools through the single-name constructor.
 */
public class StoragePool {
	private String name;
	private int status;
	private int reasonCode;
	private int diagCode;

	/**
	 * Used for names in request bodies; status, reasonCode and diagCode stay 0.
	 */
	public StoragePool(String name) {
		this.name = name;
	}

	public StoragePool(String name, int status, int reasonCode, int diagCode) {
		this.name = name;
		this.status = status;
		this.reasonCode = reasonCode;
		this.diagCode = diagCode;
	}

	public String getName() {
		return name;
	}

	public int getStatus() {
		return status;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public int getDiagCode() {
		return diagCode;
	}

	/**
	 * Only the name, so joining or concatenating pools shows just their names.
	 */
	@Override
	public String toString() {
		return name;
	}
}
