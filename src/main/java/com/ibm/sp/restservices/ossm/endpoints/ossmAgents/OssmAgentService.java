/*
 * Serves REST endpoints under ossmAgents through which an OSSM agent registers, sends heartbeats,
 * lists registered agents and unregisters. Each handler calls PANatives and maps the returned rc:
 * 0 gives 200, 1114 gives 404 in heartbeat and deleteAgent, and a null result or any other rc
 * gives 500. StgpoolState and SessionSettings are created empty here, filled by the native call,
 * and then copied into a JSON reply written by RESTServicesHandler.OBJECT_MAPPER.
 */
package com.ibm.sp.restservices.ossm.endpoints.ossmAgents;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ibm.sp.restservices.RESTServicesHandler;
import com.ibm.sp.restservices.natives.PANatives;
import com.ibm.sp.restservices.ossm.APIResult;
import com.ibm.sp.restservices.ossm.resources.AgentInfo;
import com.ibm.sp.restservices.ossm.resources.HeartbeatResponse;
import com.ibm.sp.restservices.ossm.resources.SessionSettings;
import com.ibm.sp.restservices.ossm.resources.StgpoolState;
import com.tivoli.dsm.cloud.log.Log;

import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * Heartbeat and registration of OSSM agents.
 *
 */
@Path("ossmAgents")
public class OssmAgentService
{
	/**
	 * Tell the Server that this Agent is still alive, and return the state
	 * of the given storage pool.
	 */
	@GET @Produces(MediaType.APPLICATION_JSON) @Path("{agentID}/heartbeat")
	public Response heartbeat(@PathParam("agentID") int agentID, @QueryParam("poolId") int poolId) throws JsonProcessingException
	{
		final String METHOD = "heartbeat";
		Log.entry(this, METHOD);
		// Registration is checked before the pool is read, so an unknown agent gets 404 without
		// any pool-state call.
		APIResult result = PANatives.paNativeIsAgentRegistered(agentID);
		if (result.getRC() != 0)
		{
		    // Server cannot find this Agent in the known list.
			if (result.getRC() == 1114)
				return Response.status(Response.Status.NOT_FOUND).build();
			return Response.serverError().build();
		}
		StgpoolState poolState = new StgpoolState();
		// poolId comes from the query string, JAX-RS supplies 0 for a missing primitive int
		// parameter, and that value is passed to the native call as it is.
		result = PANatives.paNativeGetStgpoolState(poolId, poolState);
		if (result == null || result.getRC() != 0)
		{
			return Response.serverError().build();
		}
		// Copies the access, compression and encryption values from the filled pool state into the
		// heartbeat reply.
		HeartbeatResponse resp = new HeartbeatResponse();
		resp.setAccess(poolState.getAccess());
		resp.setCompressed(poolState.getCompressed());
		resp.setEncrypted(poolState.getEncrypted());
		// The reply is serialized once for this trace line and again for the body, so the traced
		// text matches what is sent.
		Log.trace(this, METHOD, "raw JSON = " + RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(resp));
		return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(resp)).build();
	}

	/**
	 * Get the current list of known (registered) OSSM Agents.
	 */
	@GET @Produces(MediaType.APPLICATION_JSON)
	public Response getRegisteredAgents() throws JsonProcessingException
	{
		final String METHOD = "getRegisteredAgents";
		Log.entry(this, METHOD);
		// The native call fills this list in place, and on success it is written out as a JSON
		// array, which is empty if the call added nothing.
		List<AgentInfo> list = new LinkedList<AgentInfo>();
		APIResult result = PANatives.paNativeGetRegisteredAgents(list);
		if (result != null && result.getRC() == 0)
		{
		    Log.trace(this, METHOD, "raw JSON = " + RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(list));
			return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(list)).build();
		}
		// Both a null result and a non-zero rc are logged, then turned into a bare 500 with no
		// body.
		if (result == null)
			Log.trace(this, METHOD, "Native gave no result!");
		else
			Log.trace(this, METHOD, "Native returned rc=" + Integer.toString(result.getRC()));
		return Response.serverError().build();
	}
	
	/**
	 * Agent registration. On success the agent info is returned with the
	 * target pool state and the maximum sessions filled in.
	 */
	@POST @Consumes(MediaType.APPLICATION_JSON) @Produces(MediaType.APPLICATION_JSON)
	public Response registerAgent(@Context HttpServletRequest request, String body) throws JsonProcessingException
	{
		final String METHOD = "registerAgent";
		Log.entry(this, METHOD);
		Log.trace(this, METHOD, "Received body " + body);
		try
		{
			// A body that Jackson cannot map to AgentInfo makes readValue throw, and the catch
			// below turns that into 500.
			AgentInfo agentInfo = RESTServicesHandler.OBJECT_MAPPER.readValue(body, AgentInfo.class);
			StgpoolState poolState = new StgpoolState();
			Log.trace(this, METHOD, "Calling paNativeGetStgpoolState");
			// Pool state and session settings are fetched before registering, so if either one
			// fails the agent is never registered and the call returns 500.
			APIResult poolStateResult = PANatives.paNativeGetStgpoolState(agentInfo.getTargetPoolId(), poolState);
			Log.trace(this, METHOD, "Calling paNativeGetStgpoolState returned rc " + poolStateResult.getRC());
			if (poolStateResult == null || poolStateResult.getRC() != 0)
				return Response.serverError().build();
			SessionSettings sessSettings = new SessionSettings();
			Log.trace(this, METHOD, "Calling paNativeGetSessionSettings");
			APIResult sessionSettingResult = PANatives.paNativeGetSessionSettings(sessSettings);
			Log.trace(this, METHOD,"Calling paNativeGetSessionSettings returned rc " + sessionSettingResult.getRC());
			if (sessionSettingResult == null || sessionSettingResult.getRC() != 0)
				return Response.serverError().build();
			Log.trace(this, METHOD,"Calling paNativeRegisterAgent");
			// Registration runs last, and only after it returns 0 are the pool and session values
			// copied onto agentInfo and echoed back as the response body.
			APIResult result = PANatives.paNativeRegisterAgent(agentInfo);
			Log.trace(this, METHOD,"Calling paNativeRegisterAgent returned rc " + result.getRC());
			if (result.getRC() == 0)
			{
				agentInfo.setPoolAccess(poolState.getAccess());
				agentInfo.setPoolCompress(poolState.getCompressed());
				agentInfo.setPoolEncrypt(poolState.getEncrypted());
				agentInfo.setMaxSessions(sessSettings.getMaxSessions());
				return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(agentInfo)).build();
			}
				
			return Response.serverError().build();
		}
		catch (Throwable e)
		{
			// Because Throwable is caught, parse failures, runtime exceptions and errors alike
			// become a 500 that leaves only a trace entry behind.
			Log.trace(this, METHOD, "Throwable: "+e.toString());
			return Response.serverError().build();
		}
	}

	/**
	 * Agent deletion (de-registration).
	 * <p>
	 * Returns 404 if the agent is not known.
	 */
	@DELETE @Path("{agentID}")
	public Response deleteAgent(@PathParam("agentID") int agentID) throws JsonProcessingException
	{
		// Unregisters with no separate registration check, so the native rc alone decides between
		// 200, 404 for 1114, and 500.
		APIResult result = PANatives.paNativeUnregisterAgent(agentID);
		if (result != null && result.getRC() == 0)
			return Response.ok().build();
		if (result != null && result.getRC() == 1114)
			return Response.status(Response.Status.NOT_FOUND).build();
		return Response.serverError().build();

	}}
