package com.ibm.sp.restservices.connections.resources;

/**
 * Storage class of a cloud connection.
 */
public enum StorageClass {
    DEFAULT;

    /**
     * Position in declaration order, so DEFAULT gives 0; reordering the constants changes the
     * value.
     */
    public int getOrdinal() { return ordinal(); }
}
