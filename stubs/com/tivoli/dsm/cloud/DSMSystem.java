/*
 * Stand-in for the storage server's option access, which no registry serves. A server option is
 * read from the Java system property of the same name (-DRestTestMode=true).
 */
package com.tivoli.dsm.cloud;

public final class DSMSystem {

    private DSMSystem() {}

    public static boolean getBooleanOption(String name, boolean defaultValue) {
        String value = System.getProperty(name);
        return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
    }
}
