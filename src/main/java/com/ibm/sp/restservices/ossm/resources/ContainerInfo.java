/*
 * Describes one storage container in a pool: its pool and container IDs, type, path, file size,
 * maximum size, free space, block size, state and list of free ranges. The fields can be filled by
 * the ten-argument constructor, by setContainerInfoForRead on an existing instance, or one at a
 * time through the setters. The constructor and setContainerInfoForRead write all ten fields.
 */
package com.ibm.sp.restservices.ossm.resources;

import java.util.List;

public class ContainerInfo {
	private int poolID;
	private int cntrID;
	private int cntrType;
	private String path;
	private long fileSize;
	private long maxSize;
	private long freeSpace;
	private int blockSize;
	private int cntrState;
    /**
     * The list is stored exactly as passed, not copied, so later changes to the caller's list show
     * through here. It is null until it is set.
     */
    private List<ContainerRange> freeRanges;

	public ContainerInfo() {}

	public ContainerInfo(int poolID, int cntrID, int cntrType, String path,
			long fileSize, long maxSize, long freeSpace, int blockSize,
			int cntrState, List<ContainerRange> freeRanges) {
		this.poolID = poolID;
		this.cntrID = cntrID;
		this.cntrType = cntrType;
		this.path = path;
		this.fileSize = fileSize;
		this.maxSize = maxSize;
		this.freeSpace = freeSpace;
		this.blockSize = blockSize;
		this.cntrState = cntrState;
		this.freeRanges = freeRanges;
	}

	/**
	 * Overwrites every field of an instance that already exists, argument for argument like the
	 * ten-argument constructor, so one object can be filled again without building a new one.
	 */
	public void setContainerInfoForRead(int poolID, int cntrID, int cntrType,
			String path, long fileSize, long maxSize, long freeSpace,
			int blockSize, int cntrState, List<ContainerRange> freeRanges) {
		this.poolID = poolID;
		this.cntrID = cntrID;
		this.cntrType = cntrType;
		this.path = path;
		this.fileSize = fileSize;
		this.maxSize = maxSize;
		this.freeSpace = freeSpace;
		this.blockSize = blockSize;
		this.cntrState = cntrState;
		this.freeRanges = freeRanges;
	}

	public int getPoolID() {
		return poolID;
	}

	public void setPoolID(int poolID) {
		this.poolID = poolID;
	}

	public int getCntrID() {
		return cntrID;
	}

	public void setCntrID(int cntrID) {
		this.cntrID = cntrID;
	}

	public int getCntrType() {
		return cntrType;
	}

	public void setCntrType(int cntrType) {
		this.cntrType = cntrType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(long maxSize) {
		this.maxSize = maxSize;
	}

	public long getFreeSpace() {
		return freeSpace;
	}

	public void setFreeSpace(long freeSpace) {
		this.freeSpace = freeSpace;
	}

	public int getBlockSize() {
		return blockSize;
	}

	public void setBlockSize(int blockSize) {
		this.blockSize = blockSize;
	}

	public int getCntrState() {
		return cntrState;
	}

	public void setCntrState(int cntrState) {
		this.cntrState = cntrState;
	}

	public List<ContainerRange> getFreeRanges() {
		return freeRanges;
	}

	public void setFreeRanges(List<ContainerRange> freeRanges) {
		this.freeRanges = freeRanges;
	}


}
