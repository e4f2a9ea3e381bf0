/*
 * Enumerates the cloud kinds a connection can use; Jackson writes a constant by its name.
 */
package com.ibm.sp.restservices.connections.resources;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The type of cloud used by this device.
 * 
 */
public enum CloudType {
    NONE(0),
    SWIFT(1),
    IBMCLOUDSWIFT(2),
    AZURE(3),
    S3(4),
    GOOGLE(5),
    FILE(6),
    V1SWIFT(7);
    
    private final int id;
    
    CloudType(int id) { this.id = id; }
    /**
     * Returns the declaration position; for each constant it matches the id.
     */
    public int getOrdinal() { return ordinal(); }
    
    @JsonValue
    public String getName() { return name(); }
}
