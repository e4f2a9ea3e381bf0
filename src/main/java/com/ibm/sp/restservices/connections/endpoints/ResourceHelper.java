package com.ibm.sp.restservices.connections.endpoints;

import com.ibm.sp.restservices.commands.CommandType;
import com.ibm.sp.restservices.commands.ConnectionCommandBuilder;
import com.ibm.sp.restservices.commands.ConnectionCommandParameter;
import com.ibm.sp.restservices.commands.InvalidCommandTypeException;
import com.ibm.sp.restservices.connections.resources.Connection;
import com.ibm.sp.restservices.natives.CloudNatives;
import com.ibm.sp.restservices.tiering.APIResult;
import com.ibm.sp.restservices.tiering.ExtendedProtectStatus;

import java.net.URI;
import java.util.Set;
import java.util.function.Predicate;

import javax.ws.rs.core.Response;

/**
 * Helper methods for the connection REST resources.
 */
public class ResourceHelper {

    
    /*
     * Functional interface Predicate -- functions that return boolean
     */
    /**
     * Selects the connection whose name is equal, ignoring case.
     * 
     * @param toThis
     * @return
     */
    public static Predicate<Connection> compareThisConnection(String toThis) {
        // Both sides are upper-cased, so "conn1" matches "CONN1". A connection with a null name,
        // or a null argument, throws NullPointerException when the predicate runs.
        return connection -> connection.getName().toUpperCase().equals(toThis.toUpperCase());
    }

    /**
     * Selects all connection whose server is equal, ignoring case, to the
     * parameter value.
     * 
     * @param toThis
     * @return
     */
    public static Predicate<Connection> compareThisServer(String toThis) {
        // This is a case-insensitive match on the server. A connection with a null server, or a
        // null argument, throws NullPointerException.
        return connection -> connection.getServer().toUpperCase().equals(toThis.toUpperCase());
    }
    
    /**
     * Selects the connection whose name is equal, ignoring case, and server is
     * equal, ignoring case.
     * 
     * @param toThisConnection
     * @param andThisServer
     * @return
     */
    public static Predicate<Connection> compareThisConnectionAndServer(String toThisConnection, String andThisServer) {
        // Both name and server must match, ignoring case. A null on either side throws
        // NullPointerException.
        return connection -> connection.getName().toUpperCase().equals(toThisConnection.toUpperCase())
            && connection.getServer().toUpperCase().equals(andThisServer.toUpperCase());
    }
    
    /**
     * Runs a define or update connection command for the given server and
     * returns a response holding the command result and the location of the
     * connection. A failed command yields an unprocessable entity response.
     * 
     * @param admin
     * @param server
     * @param commandType - one of {define, update}
     * @param parameters - the fields passed for the connection
     * @param connection
     * @return
     */
    public static Response doCreateOrUpdate(String admin, String server, CommandType commandType,
            Set<ConnectionCommandParameter> parameters, Connection connection) {
        APIResult result;
        // The location is built from the name on the connection before the command runs. For
        // example, server "SRV1" and name "C1" give "/protect/servers/SRV1/connections/C1". The
        // parts are not encoded, so a name with a space makes URI.create throw
        // IllegalArgumentException.
        String finalLocation = String.format("/protect/servers/%s/connections/%s", server, connection.getName());
        try {
            // The enum ordinal is the command code passed to the native, so reordering CommandType
            // changes what is sent.
            result = CloudNatives.cloudNativeRouteCommand(admin, commandType.ordinal(),
                    ConnectionCommandBuilder.generateFullCommand(server, commandType, parameters, connection));
        } catch (InvalidCommandTypeException E) {
            return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).build();
        }
        // Any nonzero result code gives 422, with the result as the body.
        if (result.getResultCode() != 0) {
            return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).entity(result).build();
        }
        // On success the response is 200, with the result and the Location header.
        return Response.ok(result).location(URI.create(finalLocation)).build();
    }
    
}
