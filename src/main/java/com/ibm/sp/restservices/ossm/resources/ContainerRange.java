package com.ibm.sp.restservices.ossm.resources;

/**
 * One free range of a container: where it starts and how long it is.
 */
public class ContainerRange {
	private long offset;
	private long length;

	/**
	 * No checks are made: a negative offset or length is stored as given.
	 */
	public ContainerRange(long offset, long length) {
		this.offset = offset;
		this.length = length;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}
}
