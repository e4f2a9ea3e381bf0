package com.ibm.sp.restservices.connections.endpoints.servers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ibm.sp.restservices.RESTServicesHandler;
import com.ibm.sp.restservices.RestConstants;
import com.ibm.sp.restservices.RestUtilities;
import com.ibm.sp.restservices.commands.CommandType;
import com.ibm.sp.restservices.commands.ConnectionCommandBuilder;
import com.ibm.sp.restservices.commands.ConnectionCommandParameter;
import com.ibm.sp.restservices.commands.InvalidCommandTypeException;
import com.ibm.sp.restservices.connections.endpoints.ResourceHelper;
import com.ibm.sp.restservices.connections.resources.Connection;
import com.ibm.sp.restservices.natives.CloudNatives;
import com.ibm.sp.restservices.natives.SCNatives;
import com.ibm.sp.restservices.tiering.APIResult;
import com.ibm.sp.restservices.tiering.ExtendedProtectStatus;
import com.tivoli.dsm.cloud.log.Log;

import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Storage servers can have connections. The data is largely the same as the
 * root of the connection. Related are some POSTS and PUTS to define and update
 * connections, and DELETEs to remove them.
 * 
 */
@Path("servers")
public class CloudServerService {

    @POST
    @Path("{server}/connections")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response defineAConnection(@Context HttpServletRequest request, @PathParam("server") String server, String body) {
        String METHOD = "defineAConnection";
        Log.entry(this, METHOD);

        Connection definition;
        Set<ConnectionCommandParameter> parameters;
        Response creating;

        // Defining a connection requires SYSTEM_ADMIN; updating only checks
        // STORAGE_RESTRICTED_ADMIN.
        if (!RestUtilities.authorized(request, RestConstants.SYSTEM_ADMIN)) {
            Log.exit(this, METHOD);
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        // The server is upper-cased so the command and the stored connection carry the same form.
        server = server.toUpperCase();

        try {
            // The body is read twice: once into a Connection, and once for the field names that
            // decide which parameters go into the command.
            definition = Connection.getConnection(body, RESTServicesHandler.OBJECT_MAPPER);
            parameters = Connection.getFields(body, RESTServicesHandler.OBJECT_MAPPER);
            // The body may hold the cloud password, so only the field names are traced
            Log.trace(this, METHOD, "%s", parameters);
            // The server from the path overrides any server given in the body.
            definition.setServer(server);
            // When the body gave no description, it is set to "".
            definition = Connection.fill(definition, parameters);
        } catch(IOException E) {
            Log.exit(this, METHOD);
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        // Create the connection
        creating = ResourceHelper.doCreateOrUpdate(RestUtilities.getName(request), server,
                CommandType.CONNECTION_DEFINE, parameters, definition);
        // The helper's response is returned unchanged unless its status is 204.
        if (creating.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
            Log.exit(this, METHOD);
            return creating;
        }

        Log.exit(this, METHOD);
        return Response.noContent().build();
    }
    
    /**
     * The process of an update is as follows:
     * <p>
     * <li>This is a storage protect service, so only admins or storage admins
     * are allowed to update a connection.</li>
     * <li>Fetch the path parameters. The connection name is always taken from
     * the path.</li>
     * <li>Reconstitute a Connection from the body. Errors mean we can't parse
     * the passed representation.</li>
     * <li>Fetch the fields passed. These parameters will be the focus of the
     * update command.</li>
     * <li>What we've identified here will generate a connection update command
     * to the cloud native. If the command succeeds, return success. </li>
     * </p>
     * 
     * @param request
     * @param server
     * @param connectionName
     * @param body
     * @return
     */
    @PUT
    @Path("{server}/connections/{connection}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateAConnection(@Context HttpServletRequest request, @PathParam("server") String server, @PathParam("connection") String connectionName, String body) {
        String METHOD = "updateAConnection";
        Log.entry(this, METHOD);
        
        Connection definition;
        Set<ConnectionCommandParameter> parameters;
        Response updating;
        
        // Updating requires STORAGE_RESTRICTED_ADMIN, not SYSTEM_ADMIN.
        if(! RestUtilities.authorized(request, RestConstants.STORAGE_RESTRICTED_ADMIN)) {
            Log.exit(this, METHOD);
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }
        
        server = server.toUpperCase();

        try {
            // Only the fields named in the body, plus NAME, are sent in the update. Unlike define,
            // there is no fill, so an absent description stays unset.
            definition = Connection.getConnection(body, RESTServicesHandler.OBJECT_MAPPER);
            parameters = Connection.getFields(body, RESTServicesHandler.OBJECT_MAPPER);
            // The body may hold the cloud password, so only the field names are traced
            Log.trace(this, METHOD, "%s", parameters);
        } catch(IOException E) {
            Log.exit(this, METHOD);
            return Response.status(Response.Status.BAD_REQUEST).build();
        }

        /*
         * The connection name always comes from the path
         */
        parameters.add(ConnectionCommandParameter.NAME);
        // setName upper-cases, so any name in the body is replaced by the upper-cased path name.
        definition.setName(connectionName);
        // The server goes in only as a command argument; the definition's server is left as parsed
        // from the body.
        updating = ResourceHelper.doCreateOrUpdate(RestUtilities.getName(request), server,
                CommandType.CONNECTION_UPDATE, parameters, definition);
        if (updating.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
            Log.exit(this, METHOD);
            return updating;
        }
        
        Log.exit(this, METHOD);
        return Response.noContent().build();
    }
    
    @DELETE
    @Path("{server}/connections/{connection}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteAConnection(@Context HttpServletRequest request, @PathParam("server") String server, @PathParam("connection") String connectionName) {
        String METHOD = "deleteAConnection";
        Log.entry(this, METHOD);

        ConnectionCommandBuilder connectionCommand = null;

        if (!RestUtilities.authorized(request, RestConstants.SYSTEM_ADMIN)) {
            Log.exit(this, METHOD);
            return Response.status(Response.Status.UNAUTHORIZED).build();
        }

        server = server.toUpperCase();

        try {
            connectionCommand = new ConnectionCommandBuilder(CommandType.CONNECTION_DELETE);
            // The name is upper-cased here because no Connection setter is involved.
            connectionCommand.withParameter(ConnectionCommandParameter.NAME, connectionName.toUpperCase());
            // The equals check is case-sensitive against the upper-cased path server. The command
            // is routed only when the target differs from the local server name.
            if (!SCNatives.tieringNativeGetServerName().equals(server)) {
                connectionCommand.routeTo(server);
            }
        } catch (InvalidCommandTypeException E) {
            Log.exit(this, METHOD);
            return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).build();
        }

        // The CONNECTION_DELETE ordinal is the command code sent to the native.
        APIResult result = CloudNatives.cloudNativeRouteCommand(RestUtilities.getName(request),
                CommandType.CONNECTION_DELETE.ordinal(), connectionCommand.build());
        // A nonzero result code gives 422 with the result; success gives 204 with no body.
        if (result.getResultCode() != 0) {
            Log.exit(this, METHOD);
            return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).entity(result).build();
        }
        
        Log.exit(this, METHOD);
        return Response.noContent().build();
    }
    
    /**
     * @param server
     * @param connectionName
     * @return
     * @throws JsonProcessingException
     */
    @GET
    @Path("{server}/connections/{connection}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAConnection(@PathParam("server") String server, @PathParam("connection") String connectionName) throws JsonProcessingException {
        String METHOD = "getAConnetion";
        Log.entry(this, METHOD);
        server = server.toUpperCase();
        List<Connection> connections = CloudNatives.cloudNativeGetConnections();
        // Name and server both match ignoring case, and the first hit in list order is returned.
        Optional<Connection> optional = connections.stream().filter(ResourceHelper.compareThisConnectionAndServer(connectionName, server)).findFirst();
        if (optional.isPresent()) {
            Log.exit(this, METHOD);
            return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(optional.get())).build();
        } else {
            Log.exit(this, METHOD);
            return Response.status(Response.Status.NOT_FOUND).build();
        }
    }
    
    @GET
    @Path("{server}/connections")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllConnections(@PathParam("server") String server) throws JsonProcessingException {
        String METHOD = "getAllConnections";
        Log.entry(this, METHOD);
        server = server.toUpperCase();
        List<Connection> connections = CloudNatives.cloudNativeGetConnections();
        // A server with no connections gives "[]" with 200, not 404.
        connections = connections.stream().filter(ResourceHelper.compareThisServer(server)).collect(Collectors.toList());
        Log.exit(this, METHOD);
        return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(connections)).build();
    }
}
