/*
 * Serves REST endpoints under ossmAgents/{agentID}/containers for listing an agent's assigned
 * containers, requesting containers, reading one container's details, updating its usage and
 * releasing it. Each handler passes path and query values straight to a PANatives call and maps
 * the returned rc: 0 gives 200, a null result or an unlisted rc gives 500, and updateContainer and
 * releaseContainer map specific rc values to 404. Lists and ContainerInfo objects are created
 * empty here and filled by the native side before Jackson writes them as JSON.
 */
package com.ibm.sp.restservices.ossm.endpoints.ossmAgents;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ibm.sp.restservices.RESTServicesHandler;
import com.ibm.sp.restservices.natives.PANatives;
import com.ibm.sp.restservices.ossm.APIResult;
import com.ibm.sp.restservices.ossm.resources.ContainerInfo;
import com.tivoli.dsm.cloud.log.Log;

import java.util.LinkedList;
import java.util.List;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Container list for a given OSSM Agent; the server's knowledge of containers
 */
@Path("ossmAgents/{agentID}/containers")
public class OssmContainerService
{
	@GET @Produces(MediaType.APPLICATION_JSON)
	public Response getAssignedContainers(@PathParam("agentID") int agentID) throws JsonProcessingException
	{
		final String METHOD = "getAssignedContainers";
		Log.entry(this, METHOD);
		List<ContainerInfo> containers = new LinkedList<ContainerInfo>();
		// Unlike updateContainer, this handler turns every non-zero rc into 500, with no 404 case.
		APIResult result = PANatives.paNativeGetAssignedContainers(agentID, containers);
		if (result != null && result.getRC() == 0)
		{
			Log.trace(this, METHOD, "raw JSON = " + RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(containers));
			return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(containers)).build();
		}
		return Response.serverError().build();
	}

	/**
	 * Get info about a container for reading its data.
	 */
	@GET @Path("{cntrID}/readInfo") @Produces(MediaType.APPLICATION_JSON)
	public Response getContainerInfoForRead(@PathParam("cntrID") int cntrID) throws JsonProcessingException
	{
		// Reads only cntrID; the agentID in the class path is never passed to the native call, so
		// the container is looked up by its ID alone.
		final String METHOD = "getContainerInfoForRead";
		Log.entry(this, METHOD);
		ContainerInfo container = new ContainerInfo();
		APIResult result = PANatives.paNativeGetContainerInfoForRead(cntrID, container);
		if (result != null && result.getRC() == 0)
		{
			Log.trace(this, METHOD, "raw JSON = " + RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(container));
			return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(container)).build();
		}
		return Response.serverError().build();
	}
	
	/**
	 * Bound to POST with no request body: pool, estimated size and type come from the query
	 * string, and JAX-RS passes 0 for any that are missing.
	 */
	@POST @Produces(MediaType.APPLICATION_JSON)
	public Response getContainers(@PathParam("agentID") int agentID, @QueryParam("poolID") int poolID, @QueryParam("estSize") long estSize, @QueryParam("type") int type) throws JsonProcessingException
	{
		final String METHOD = "getContainers";
		Log.entry(this, METHOD);
		List<ContainerInfo> containers = new LinkedList<ContainerInfo>();
		APIResult result = PANatives.paNativeGetContainers(agentID, poolID, estSize, type, containers);
		if (result != null && result.getRC() == 0)
		{
			Log.trace(this, METHOD, "raw JSON = " + RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(containers));
			return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(containers)).build();
		}
		return Response.serverError().build();
	}
	
	/**
	 * Uses the same POST method as getContainers, but the added {cntrID} segment sends
	 * single-container requests here and collection requests to getContainers.
	 */
	@POST @Path("{cntrID}")
	public Response updateContainer(@PathParam("agentID") int agentID,
									@PathParam("cntrID") int cntrID,
									@QueryParam("fileSize") long fileSize, 
									@QueryParam("allocBytes") long allocBytes,
									@QueryParam("largestFree") long largestFree,
									@QueryParam("state") int cntrState)
	{
		// The four usage values come from query parameters and default to 0 when absent, and that
		// 0 is passed on to the native update as it is.
		APIResult result = PANatives.paNativeUpdateContainer(agentID, cntrID, fileSize, allocBytes, largestFree, cntrState);
		if (result != null && result.getRC() == 0)
			return Response.ok().build();
		if (result != null && result.getRC() == 1114)
			return Response.status(Response.Status.NOT_FOUND).build();
		return Response.serverError().build();
	}

	@POST @Path("{cntrID}/release")
	public Response releaseContainer(@PathParam("agentID") int agentID, @PathParam("cntrID") int cntrID)
	{
		// Returns only a status code, and no container data is sent back.
		APIResult result = PANatives.paNativeReleaseContainer(agentID, cntrID);
		if (result != null && result.getRC() == 0)
			return Response.ok().build();
		// Both 1114 and 1116 map to 404 here, while updateContainer maps only 1114.
		if (result != null && (result.getRC() == 1114 || result.getRC() == 1116))		// Not found
			return Response.status(Response.Status.NOT_FOUND).build();
		return Response.serverError().build();
	}
}
