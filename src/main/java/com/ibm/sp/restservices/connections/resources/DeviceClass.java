package com.ibm.sp.restservices.connections.resources;

/**
 * A device class that uses a connection.
 */
public class DeviceClass {
    /**
     * Immutable: the name is set only through the constructor.
     */
    private final String name;

    public DeviceClass(String name) { this.name = name; }
    public String getName() { return name; }
}
