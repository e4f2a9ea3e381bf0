/*
 * Checked exception a builder throws for a CommandType it cannot build.
 */
package com.ibm.sp.restservices.commands;

public class InvalidCommandTypeException extends Exception {

    public InvalidCommandTypeException(String message) {
        super(message);
    }
}
