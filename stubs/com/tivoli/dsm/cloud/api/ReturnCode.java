/*
 * Stand-in for the storage server's return code type, which no registry serves.
 */
package com.tivoli.dsm.cloud.api;

public enum ReturnCode {
    Success(0),
    InternalError(1),
    UnableToBindPort(2);

    private final int value;

    ReturnCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
