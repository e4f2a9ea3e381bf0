package com.ibm.sp.restservices.connections.resources;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Health of the resource: none, OK or check.
 * 
 */
public enum Health {
    /**
     * Connection reads and writes health as this ordinal, so the constant order is the numeric
     * encoding.
     */
    NONE(0),
    OK(1),
    CHECK(2);
    
    private final int id;
    
    Health(int id) { this.id = id; }
    public int getOrdinal() { return ordinal(); }
    
    @JsonValue
    public String getName() { return name(); }
}
