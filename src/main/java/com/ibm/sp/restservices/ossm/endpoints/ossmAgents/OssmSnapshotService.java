/*
 * Exposes reading, creating and deleting an agent's snapshots over REST at
 * ossmAgents/{agentID}/snapshots. Each handler passes its path IDs to a PANatives call and turns
 * the returned APIResult into an HTTP status. A code of 0 means success, and anything else,
 * including a null result, becomes 500, except that create and delete map codes 1114 and 1061 to
 * 404. Read and create return a SnapshotInfo serialized with the shared
 * RESTServicesHandler.OBJECT_MAPPER, while delete returns an empty 200.
 */
package com.ibm.sp.restservices.ossm.endpoints.ossmAgents;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ibm.sp.restservices.RESTServicesHandler;
import com.ibm.sp.restservices.natives.PANatives;
import com.ibm.sp.restservices.ossm.APIResult;
import com.ibm.sp.restservices.ossm.resources.SnapshotInfo;
import com.tivoli.dsm.cloud.log.Log;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.Response.Status;

@Path("ossmAgents/{agentID}/snapshots")
public class OssmSnapshotService {

	@GET
	@Path("{snapID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getSnapshotInfo(
			@PathParam("agentID") int agentID,
			@PathParam("snapID") int snapID) throws JsonProcessingException {
		final String METHOD = "getSnapshotInfo";
		Log.entry(this, METHOD);

		// The empty SnapshotInfo is handed to the native call, and whatever it holds afterward is
		// what gets serialized; nothing is set on it here.
		SnapshotInfo si = new SnapshotInfo();
		APIResult rc = PANatives.paNativeGetSnapshotInfo(agentID, snapID, si);

		// Unlike create and delete, this read has no 404 branch, so every nonzero code and a null
		// result give 500.
		if (rc != null && rc.getRC() == 0) {
			Log.trace(this, METHOD, "raw JSON = " + RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(si));

			return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(si)).build();

		} else {
			return Response.serverError().build();
		}
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	@Produces(MediaType.APPLICATION_JSON)
	public Response createSnapshot(@Context HttpServletRequest request,
			@PathParam("agentID") int agentID,
			String inputJSON) throws JsonProcessingException {
		final String METHOD = "createSnapshot";
		Log.entry(this, METHOD);

		try {
			// Parsing runs first, so a malformed body never reaches the native call.
			// JsonProcessingException extends IOException, so both parse errors and serialization
			// errors inside this try end up as 500.
			SnapshotInfo si = RESTServicesHandler.OBJECT_MAPPER.readValue(inputJSON, SnapshotInfo.class);
			// Only fsID, parentID, snapType and snapDesc come from the body, and the agent comes
			// from the path. The same si is passed last, and the response is its state after the
			// call.
			APIResult rc = PANatives.paNativeCreateSnapshot(agentID, si.getFsID(), si.getParentID(), si.getSnapType(), si.getSnapDesc(), si);
	
			if (rc != null && rc.getRC() == 0) {
				Log.trace(this, METHOD, "raw JSON = " + RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(si));
				return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(si)).build();
	
			} else if (rc != null && (rc.getRC() == 1114 || rc.getRC() == 1061)) {
				return Response.status(Status.NOT_FOUND).build();
	
			} else { 
				return Response.serverError().build();
			}
		} catch(IOException e) {
			return Response.serverError().build();
		}	
	}

	@DELETE
	@Path("{snapID}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response deleteSnapshot(
			@PathParam("agentID") int agentID,
			@PathParam("snapID") int snapID) throws JsonProcessingException {
		final String METHOD = "deleteSnapshot";
		Log.entry(this, METHOD);

		// Success returns 200 with no entity, and no snapshot data is read back.
		APIResult rc = PANatives.paNativeDeleteSnapshot(agentID, snapID);

		if (rc != null && rc.getRC() == 0) {

			return Response.ok().build();

		} else if (rc != null && (rc.getRC() == 1114 || rc.getRC() == 1061)) {
			return Response.status(Status.NOT_FOUND).build();

		} else { 
			return Response.serverError().build();
		}
	}
}
