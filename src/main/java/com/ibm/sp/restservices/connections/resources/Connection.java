/*
 * Models a server's cloud connection for JSON in and out. For a request body, getConnection builds
 * the values, getFields records which top-level keys were sent, and fill sets defaults for the
 * keys that were not. Cloud type and health are held as enums but read and written as int
 * positions through their getters and setters.
 */
package com.ibm.sp.restservices.connections.resources;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ibm.sp.restservices.commands.ConnectionCommandParameter;
import com.ibm.sp.restservices.tiering.resources.StoragePool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * <p>
 * The resource models a cloud storage connection of a server.
 * </p>
 *
 */
@SuppressWarnings("nls")
public class Connection {
    private static final int DEFAULT_STORAGE_CLASS = StorageClass.DEFAULT.getOrdinal();
    private static final String DEFAULT_DESCRIPTION = "";
    
    private String name;
    private String server;
    private int connectionID;
    private CloudType cloudType;
    private String cloudURL;
    private String identity;
    
    /**
     * Accepted when reading JSON but left out when writing it.
     */
    @JsonProperty(access = JsonProperty.Access.WRITE_ONLY)
    private String password;
    private String bucketName;
    private String keyLocation;
    private String description;
    private String vendor;
    private Health health;
    /**
     * Both lists start empty, so their getters never return null and the add methods can append at
     * once.
     */
    private List<DeviceClass> deviceClasses = new ArrayList<>();
    private List<StoragePool> storagePools = new ArrayList<>();
    
    /**
     * Generates a connection from its JSON representation.
     * @param fromJson
     * @param mapper
     * @return
     * @throws IOException
     */
    public static Connection getConnection(String fromJson, ObjectMapper mapper) throws IOException {
        // Jackson goes through the setters, so the name is stored uppercased and the cloud type
        // and health ints become enum constants.
        return mapper.readValue(fromJson, Connection.class);
    }
    
    public static Set<ConnectionCommandParameter> getFields(String fromJson, ObjectMapper mapper) throws IOException {
        // An empty object "{}" yields an empty set, and a repeated key counts once.
        Set<ConnectionCommandParameter> out = EnumSet.noneOf(ConnectionCommandParameter.class);
        // Only top-level keys are read; nested objects are not inspected.
        Iterator<String> fieldNameIterator = mapper.readTree(fromJson).fieldNames();
        while(fieldNameIterator.hasNext()) {
            String fieldName = fieldNameIterator.next();
            ConnectionCommandParameter parameter = ConnectionCommandParameter.getParameter(fieldName);
            // A single key that maps to no parameter rejects the whole body; the endpoints turn
            // this IOException into 400.
            if(parameter == null) { throw new IOException(); }
            out.add(parameter);
        }
        return out;
    }
    
    /**
     * Provide a default description if not specified by the admin.
     * 
     * @param connection
     * @param parameters
     */
    public static Connection fill(Connection connection, Set<ConnectionCommandParameter> parameters) {
        // Builds the complement of the keys sent; removeAll works on this fresh set, so the
        // caller's set is unchanged.
        Set<ConnectionCommandParameter> all = EnumSet.allOf(ConnectionCommandParameter.class);
        all.removeAll(parameters);
        for(ConnectionCommandParameter parameter : all) {
            // If the body sent NAME but not DESCRIPTION, DESCRIPTION is in the complement and the
            // description becomes the empty default; a description that was sent stays as parsed.
            if(parameter == ConnectionCommandParameter.DESCRIPTION) {
                connection.setDescription(DEFAULT_DESCRIPTION);
            }
        }
        return connection;
    }
    
    public String getName() { return name; }
    /**
     * The name is uppercased on store, so "c1" is kept as "C1".
     */
    public void setName(String name) { this.name = name.toUpperCase(); }
    public int getConnectionID() { return connectionID; }
    public void setConnectionID(int connectionID) { this.connectionID = connectionID; }
    public int getCloudType() { return cloudType.getOrdinal(); }
    /**
     * The int is an index into the declared constants: 4 gives S3, and a value outside 0 to 7
     * throws ArrayIndexOutOfBoundsException.
     */
    public void setCloudType(int cloudType) { this.cloudType = CloudType.values()[cloudType]; }
    public String getCloudURL() { return cloudURL; }
    public void setCloudURL(String cloudURL) { this.cloudURL = cloudURL; }
    public String getIdentity() { return identity; }
    public void setIdentity(String identity) { this.identity = identity; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getBucketName() { return bucketName; }
    public void setBucketName(String bucketName) { this.bucketName = bucketName; }
    public String getKeyLocation() { return keyLocation; }
    public void setKeyLocation(String keyLocation) { this.keyLocation = keyLocation; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getServer() { return server; }
    public void setServer(String server) { this.server = server; }
    public String getVendor() { return vendor; }
    public void setVendor(String vendor) { this.vendor = vendor; }
    public int getHealth() { return health.getOrdinal(); }
    /**
     * Same indexing as the cloud type: 2 gives CHECK, and anything outside 0 to 2 throws.
     */
    public void setHealth(int health) { this.health = Health.values()[health]; }
    public List<DeviceClass> getDeviceClasses() { return deviceClasses; }
    /**
     * Each call appends a new entry wrapping the given name.
     */
    public void addDeviceClass(String deviceClassName) {
        deviceClasses.add(new DeviceClass(deviceClassName));
    }
    public List<StoragePool> getStoragePools() { return storagePools; }
    public void addStoragePool(String storagePoolName) {
        storagePools.add(new StoragePool(storagePoolName));
    }
}
