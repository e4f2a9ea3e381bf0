/*
 * Holds a storage pool's access, compression and encryption states as ints, set together through
 * the three-argument constructor or one at a time.
 */
package com.ibm.sp.restservices.ossm.resources;

public class StgpoolState {
	private int access;
	private int compressed;
	private int encrypted;

	public int getAccess() {
		return access;
	}

	/**
	 * The capital S means JavaBeans introspection does not treat this method, or the two like it,
	 * as property setters.
	 */
	public void SetAccessState(int newAccess) {
		access = newAccess;
	}

	public int getCompressed() {
		return compressed;
	}

	public void SetCompressionState(int newComprState) {
		compressed = newComprState;
	}

	public int getEncrypted() {
		return encrypted;
	}

	public void SetEncryptionState(int newEncrState) {
		encrypted = newEncrState;
	}

	public StgpoolState() {
		super();
	}

	public StgpoolState(int access, int compr, int encr) {
		this.access = access;
		this.compressed = compr;
		this.encrypted = encr;
	}
}
