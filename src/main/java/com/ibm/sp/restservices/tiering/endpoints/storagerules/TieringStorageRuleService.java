package com.ibm.sp.restservices.tiering.endpoints.storagerules;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ibm.sp.restservices.RESTServicesHandler;
import com.ibm.sp.restservices.natives.SCNatives;
import com.ibm.sp.restservices.tiering.endpoints.ResourceHelper;
import com.ibm.sp.restservices.tiering.resources.StorageRule;
import com.tivoli.dsm.cloud.log.Log;

import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/*
 * This class interprets the REST service calls in the following path
 * GET - url/tiering/storageRules/?ruleActionType - get the storage rules of the selected action type
 * GET - url/tiering/storageRules/{storageRule} - get the storage rule by {storageRule} as the name
 */
@Path("storageRules")
public class TieringStorageRuleService {

	/**
	 * Get all of the storage rules with the selected action type
	 * @param ruleActionType optional query param
	 * @return
	 * The storage rules matching the selected action type, in JSON format.
	 * @throws JsonProcessingException 
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAllStorageRules(@QueryParam("ruleActionType") int ruleActionType) throws JsonProcessingException {
		// A missing ruleActionType query param binds to 0, the ordinal of ANY; how ResourceHelper
		// treats that value is decided there.
		final String METHOD = "getAllStorageRules";
		Log.entry(this, METHOD);
		List<StorageRule> storageRules = SCNatives.tieringNativeGetStorageRules();
		
		// Filter down to the storage rules with the specified rule action type.
		storageRules = storageRules.stream().filter(ResourceHelper.compareThisRuleActionType(ruleActionType)).collect(Collectors.toList());
		
		// The list is serialized twice, once for the trace and once for the body; any mapper
		// failure surfaces as JsonProcessingException before exit is logged.
		Log.trace(this, METHOD, "raw JSON = "+RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(storageRules));
		Log.exit(this, METHOD);
		return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(storageRules)).build();
	}

	/**
	 * Get the storage rule with the name specified in path {storageRule}
	 * @param storageRule
	 * The unique <name> of a storage rule
	 * @return
	 * The Storage Rule with the specified <name>, in JSON format or, error NOT_FOUND if no storage rule matches.
	 * @throws JsonProcessingException 
	 */
	@GET
	@Path("{storageRule}")
	@Produces(MediaType.APPLICATION_JSON)
	public Response getAStorageRule(@PathParam("storageRule") String storageRule) throws JsonProcessingException {
		// Unlike getAllStorageRules, this method logs no entry or exit.
		List<StorageRule> storageRules = SCNatives.tieringNativeGetStorageRules();
		
		// Filter down to the storage rules with the specified name.
		storageRules = storageRules.stream().filter(ResourceHelper.compareThisStorageRule(storageRule)).collect(Collectors.toList());
		
		// Any non-empty match returns 200 with a JSON array, not a single object, so clients must
		// read the first element.
		if(storageRules.isEmpty()) return Response.status(Response.Status.NOT_FOUND).build();
		return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(storageRules)).build();
	}

}
