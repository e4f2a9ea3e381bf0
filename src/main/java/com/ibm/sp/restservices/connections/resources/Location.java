package com.ibm.sp.restservices.connections.resources;

import com.fasterxml.jackson.annotation.JsonValue;

/**
 * Whether the resource is on or off premise.
 * 
 */
public enum Location {
    /**
     * getOrdinal returns the position in this list, so reordering the constants changes the
     * numbers.
     */
    NONE(0),
    ONPREMISE(1),
    OFFPREMISE(2);
    
    private final int id;
    
    Location(int id) { this.id = id; }
    public int getOrdinal() { return ordinal(); }
    
    @JsonValue
    public String getName() { return name(); }
}
