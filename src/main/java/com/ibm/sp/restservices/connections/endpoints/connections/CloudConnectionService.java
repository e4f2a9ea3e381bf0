/*
 * Serves read-only JSON views of cloud connections under "connections": a lookup by name and a
 * full listing. Each request fetches the whole connection list from the native layer, filters it
 * in memory when needed and serializes the result with the shared OBJECT_MAPPER into a string
 * entity. The class keeps no state between calls, so every response reflects the list at the time
 * of the request.
 */
package com.ibm.sp.restservices.connections.endpoints.connections;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ibm.sp.restservices.RESTServicesHandler;
import com.ibm.sp.restservices.connections.endpoints.ResourceHelper;
import com.ibm.sp.restservices.connections.resources.Connection;
import com.ibm.sp.restservices.natives.CloudNatives;
import com.tivoli.dsm.cloud.log.Log;

import java.util.List;
import java.util.Optional;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Connection resource REST calls. These calls return the full data for a
 * connection. There is no message parsing required.
 */
@Path("connections")
public class CloudConnectionService {

    /**
     * @param connectionName
     * @return
     * @throws JsonProcessingException
     */
    @GET
    @Path("{connection}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAConnection(@PathParam("connection") String connectionName) throws JsonProcessingException {
        String METHOD = "getAConnetion";
        Log.entry(this, METHOD);
        List<Connection> connections = CloudNatives.cloudNativeGetConnections();
        // The name match ignores case and ignores the server, so if two servers each have a
        // connection named C1, findFirst returns whichever comes first in the native list.
        Optional<Connection> optional = connections.stream().filter(ResourceHelper.compareThisConnection(connectionName)).findFirst();
        if (optional.isPresent()) {
            Log.exit(this, METHOD);
            // The password field is write-only for Jackson, so it is never part of this output.
            return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(optional.get())).build();
        } else {
            // The exit trace is written on both branches before returning.
            Log.exit(this, METHOD);
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }
    
    /**
     * @return
     * @throws JsonProcessingException
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllConnections() throws JsonProcessingException {
        String METHOD = "getAllConnections";
        Log.entry(this, METHOD);
        // The list is not filtered by server here; an empty list serializes as "[]" with status
        // 200.
        List<Connection> connections = CloudNatives.cloudNativeGetConnections();
        Log.exit(this, METHOD);
        return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(connections)).build();
    }
}
