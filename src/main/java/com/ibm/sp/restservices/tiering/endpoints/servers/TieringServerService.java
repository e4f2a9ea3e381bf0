/*
 * Exposes REST endpoints under "servers/{server}" to define, update, start, delete and read
 * storage rules and their subrules on a named server. Write endpoints check the caller's role,
 * upper-case the server name and parse the JSON body twice: once into a StorageRule, SubRule or
 * TwoWayMatchInput, and once into the set of parameters the body supplied. ResourceHelper then
 * builds and runs the command. Deletes build their commands directly and send them through
 * SCNatives, routing to another server when the name differs from the local one. Reads fetch full
 * lists from SCNatives, filter them with ResourceHelper predicates and serialize the result with
 * the shared OBJECT_MAPPER.
 */
package com.ibm.sp.restservices.tiering.endpoints.servers;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.ibm.sp.restservices.RESTServicesHandler;
import com.ibm.sp.restservices.RestConstants;
import com.ibm.sp.restservices.RestUtilities;
import com.ibm.sp.restservices.commands.CommandType;
import com.ibm.sp.restservices.commands.InvalidCommandTypeException;
import com.ibm.sp.restservices.commands.StorageRuleCommandBuilder;
import com.ibm.sp.restservices.commands.StorageRuleCommandParameter;
import com.ibm.sp.restservices.commands.SubRuleCommandBuilder;
import com.ibm.sp.restservices.commands.SubRuleCommandParameter;
import com.ibm.sp.restservices.natives.SCNatives;
import com.ibm.sp.restservices.tiering.APIResult;
import com.ibm.sp.restservices.tiering.ExtendedProtectStatus;
import com.ibm.sp.restservices.tiering.endpoints.ResourceHelper;
import com.ibm.sp.restservices.tiering.resources.StoragePool;
import com.ibm.sp.restservices.tiering.resources.StorageRule;
import com.ibm.sp.restservices.tiering.resources.StorageRuleActionType;
import com.ibm.sp.restservices.tiering.resources.SubRule;
import com.ibm.sp.restservices.tiering.resources.TwoWayMatchInput;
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
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("servers")
public class TieringServerService {
	
    /**
     * Defines a storage rule on the server from the JSON body. Requires SYSTEM_ADMIN, fills the
     * parsed rule from the supplied fields and sends STGRULE_DEFINE through
     * ResourceHelper.doStartCreateOrUpdate. The helper's response is returned as is: 204 on
     * success, otherwise whatever status the helper produced.
     */
    @POST
    @Path("{server}/storageRules")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response defineAStorageRule(
    		@Context HttpServletRequest request,
    		@PathParam("server") String server,
    		String requestBody) {
    	
        // Tag passed to every Log call so entry, trace and exit lines can be matched to this
        // method.
        final String METHOD = "defineAStorageRule";
    	Log.entry(this, METHOD);

    	// The role check runs before the body is touched, so an unauthorized caller gets a bare
    	// 401 and nothing is parsed. Log.exit is not written on this path.
    	if (!RestUtilities.authorized(request, RestConstants.SYSTEM_ADMIN)) {
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}    	

        // Switch to upper case
        server = server.toUpperCase();
        
        // authorized; check that rule is OK
        
        StorageRule storageRule;
        // Holds the command parameters that StorageRule.getFields finds present in the body; the
        // helper receives this set together with the object.
        Set<StorageRuleCommandParameter> suppliedParameters;
        try {
    		// Logs the raw body before parsing, so a body that fails to parse is still visible in
    		// the trace.
    		Log.trace(this, METHOD, "%s", requestBody);
    		
    		// Create object from input JSON request body
    		storageRule = StorageRule.getStorageRule(requestBody, RESTServicesHandler.OBJECT_MAPPER);
    		// The body is parsed a second time, here to learn which fields were actually sent
    		// rather than their values.
    		suppliedParameters = StorageRule.getFields(requestBody, RESTServicesHandler.OBJECT_MAPPER);
    		// The server comes from the URL path, not the body, and is set before fill runs.
    		storageRule.setServer(server);
    		// fill returns the rule to use from here on, so the result is reassigned rather than
    		// the input object kept.
    		storageRule = StorageRule.fill(storageRule, suppliedParameters);
    	} catch (IOException iox) {
    		// An IOException from either parse becomes 400 with no body.
    		Log.exception(this, METHOD, iox);
    		return Response.status(Response.Status.BAD_REQUEST).build();
    	}

    	// The authenticated user name from the request is passed along with the upper-cased
    	// server, the command type, the supplied parameters and the rule.
    	Response response = ResourceHelper.doStartCreateOrUpdate(RestUtilities.getName(request), server, CommandType.STGRULE_DEFINE, suppliedParameters, storageRule);
        // A non-204 status returns here without Log.exit. A 204 falls through and the same
        // response object is returned after logging the exit.
        if (response.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
        	return response;
        }

    	Log.exit(this, METHOD);
    	return response;

    } // End - defineAStorageRule()
    
    /**
     * Defines a subrule under the storage rule named in the path. SUBRULE_DEFINE goes first, then
     * SUBRULE_UPDATE is repeated while the parsed subrule still reports member additions or
     * removals. Any exception, including one raised during the command calls, is turned into 400.
     */
    @POST
    @Path("{server}/storageRules/{storageRule}/subRules")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response defineASubRule(
    		@Context HttpServletRequest request,
    		@PathParam("server") String server,
    		@PathParam("storageRule") String storageRuleName,
    		String requestBody) {
    	
        final String METHOD = "defineASubRule";
    	Log.entry(this, METHOD);

    	// Stays null until the first command call; every path that reaches the final return has
    	// assigned it.
    	Response response = null;
        try {
        	
        	// Unlike defineAStorageRule, the role check sits inside the try, so an exception from
        	// it also yields 400.
        	if (!RestUtilities.authorized(request, RestConstants.SYSTEM_ADMIN)) {
    			Log.exit(this, METHOD, "responding UNAUTHORIZED");
    	    	return Response.status(Response.Status.UNAUTHORIZED).build();
        	}
        	
    		// Switch to upper case
    		server = server.toUpperCase();

    		// authorized; add the Subrule
    		Log.trace(this, METHOD, "raw JSON body = " + requestBody);
    		// A body that fails to map throws here and ends in the catch-all 400.
    		SubRule subRuleIn = SubRule.getSubRule(requestBody, RESTServicesHandler.OBJECT_MAPPER);
    		// May be null when the body has no action type; null takes the general branch below.
    		StorageRuleActionType ruleActionType = subRuleIn.getRuleActionType(); // "ruleActionType"
    		// get single value JSON fields from the posted Subrule.
    		// also get addMembers and removeMembers JSON and set up the
    		// Java objects for add and remove.
    		if ((ruleActionType != null) && (ruleActionType.name().equals("REPLICATE") || ruleActionType.name().equals("NOREPLICATING"))) {
    			// REPLICATE and NOREPLICATING, compared by enum name, set up the member lists the
    			// replication way; every other action type, and null, uses the general setup at
    			// the else branch.
    			subRuleIn.initAddmembersRemoveMembersForRepl();
    		} else {
    			subRuleIn.initAddmembersRemoveMembers();
    		}
    		subRuleIn.dumpAddmembersRemoveMembers();
    		// Supplied-field set taken from the same body, separate from the object built above.
    		Set<SubRuleCommandParameter> suppliedParameters = SubRule.getFields(requestBody, 
    				RESTServicesHandler.OBJECT_MAPPER);

    		subRuleIn.setServer(server);		// for TXCommand
    		// STORAGERULENAME is forced into the set even when the body omitted it, because the
    		// parent name is taken from the URL path on the next lines.
    		suppliedParameters.add(SubRuleCommandParameter.STORAGERULENAME);	// copy "parentRule" from URL sent in
    		subRuleIn.setStorageRuleName(storageRuleName);	// for TXCommand  		
    		// The first call always uses SUBRULE_DEFINE; the loop below uses only SUBRULE_UPDATE.
    		response = ResourceHelper.doCreateOrUpdate(RestUtilities.getName(request), server, CommandType.SUBRULE_DEFINE, suppliedParameters, subRuleIn);
    		// A failed define returns immediately, so no update is attempted for a subrule that
    		// was not created.
    		if (response.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {	// got an error; tell the world
    			Log.exit(this, METHOD, "getStatus != NO_CONTENT");
    			return response;
    		} 
    		
    		// we have to add remaining to-add items and remove the to-remove items using update.
    		// but we can only do update if anyAddOrRemoveItems() // result is true.
    		while (subRuleIn.anyAddOrRemoveItems() && 
    				(response.getStatus() == Response.Status.NO_CONTENT.getStatusCode())) { // no error
    			// The loop ends only when subRuleIn reports no items left or a call returns
    			// anything but 204. For example, define gives 204, the first update gives 204 and
    			// items remain, then the second update gives 422: the loop stops and that 422 is
    			// returned at the end.
    			response = ResourceHelper.doCreateOrUpdate(RestUtilities.getName(request), server, CommandType.SUBRULE_UPDATE, suppliedParameters, subRuleIn);			
    		}
        	
        } catch (Exception X) {
    		// The catch takes every Exception, not only IOException, so runtime failures inside
    		// the helper are also reported as 400.
    		Log.exception(this, METHOD, X);
    		return Response.status(Response.Status.BAD_REQUEST).build();
    	} 
        
    	// Reached with either 204 or the status of the last failing update from the loop.
    	Log.exit(this, METHOD, "return at the very end of the method");
    	return response;
    	    	
    } // End - defineASubRule()

    /**
     * Updates an existing storage rule. It needs only STORAGE_RESTRICTED_ADMIN, unlike define and
     * delete, which need SYSTEM_ADMIN. Unlike define, it neither sets the server on the object nor
     * calls fill.
     */
    @PUT
    @Path("{server}/storageRules/{storageRule}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateAStorageRule(
    		@Context HttpServletRequest request,
    		@PathParam("server") String server, @PathParam("storageRule") String storageRule, 
    		String requestBody) throws IOException {

        final String METHOD = "updateAStorageRule";
    	Log.entry(this, METHOD);

    	// Failed authorization returns 401 before anything is parsed or logged beyond entry.
    	if (!RestUtilities.authorized(request, RestConstants.STORAGE_RESTRICTED_ADMIN)) {
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}
    	
        // Switch to upper case
        server = server.toUpperCase();

        // authorized; get content from body
        StorageRule storageRuleFromReq;
        // Parameters present in the body; NAME is added below regardless.
        Set<StorageRuleCommandParameter> suppliedParameters;
        try {
    		// Parsing stays in its own try so that malformed JSON gives 400, while later
    		// IOExceptions propagate through the method's throws clause.
    		storageRuleFromReq = StorageRule.getStorageRule(requestBody, RESTServicesHandler.OBJECT_MAPPER);
    		suppliedParameters = StorageRule.getFields(requestBody, RESTServicesHandler.OBJECT_MAPPER);
    	} catch (IOException iox) {
    		Log.exception(this, METHOD, iox);
    		return Response.status(Response.Status.BAD_REQUEST).build();
    	}
        // NAME is always sent, and the path value replaces any name given in the body, so the URL
        // decides which rule is updated.
        suppliedParameters.add(StorageRuleCommandParameter.NAME);
        storageRuleFromReq.setName(storageRule);
        
    	// Uses the same start/create/update helper as define, with STGRULE_UPDATE.
    	Response response = ResourceHelper.doStartCreateOrUpdate(RestUtilities.getName(request), server, 
    			CommandType.STGRULE_UPDATE, suppliedParameters, storageRuleFromReq);
        // The early return skips Log.exit; otherwise the result is identical.
        if (response.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
        	return response;
        }

    	Log.exit(this, METHOD);
    	return response;

    } // End - updateAStorageRule()

    /**
     * Updates a subrule named in the path. It needs STORAGE_RESTRICTED_ADMIN and uses the same
     * action-type-dependent member setup and repeat-update loop as defineASubRule, except that
     * every call is SUBRULE_UPDATE.
     */
    @PUT
    @Path("{server}/storageRules/{storageRuleName}/subRules/{subRuleName}")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response updateASubRule(
    		@Context HttpServletRequest request,
    		@PathParam("server") String server,
    		@PathParam("storageRuleName") String storageRuleName,
    		@PathParam("subRuleName") String subRuleName,
    		String requestBody) throws IOException {

        final String METHOD = "updateASubRule";
    	Log.entry(this, METHOD);

    	Response response = null;
    	try {
    		// Logged before the role check, so path values are traced even for requests that are
    		// then refused.
    		Log.trace(this, METHOD, "server=" + server + "storageRuleName=" + storageRuleName + "subRuleName=" + subRuleName);
    		// Authorization failure exits with 401 from inside the try.
    		if (!RestUtilities.authorized(request, RestConstants.STORAGE_RESTRICTED_ADMIN)) {
    			Log.exit(this, METHOD, "responding UNAUTHORIZED");
    			return Response.status(Response.Status.UNAUTHORIZED).build();
    		}

    		// Switch to upper case
    		server = server.toUpperCase();

    		// authorized; update the Subrule
    		Log.trace(this, METHOD, "raw JSON body = " + requestBody);
    		// Mapping failures throw and land in the catch-all below as 400.
    		SubRule subRuleIn = SubRule.getSubRule(requestBody, RESTServicesHandler.OBJECT_MAPPER);
    		StorageRuleActionType ruleActionType = subRuleIn.getRuleActionType(); // "ruleActionType"
    		// get single value JSON fields from the posted Subrule.
    		// also get addMembers and removeMembers JSON and set up the
    		// Java objects for add and remove.
    		if ((ruleActionType != null) && (ruleActionType.name().equals("REPLICATE") || ruleActionType.name().equals("NOREPLICATING"))) {
    			// Replication action types get their own member setup; null or any other type
    			// falls to the else branch.
    			subRuleIn.initAddmembersRemoveMembersForRepl();
    		} else {
    			subRuleIn.initAddmembersRemoveMembers();
    		}
    		subRuleIn.dumpAddmembersRemoveMembers();
    		// Fields present in the body; the two name parameters are added after it.
    		Set<SubRuleCommandParameter> suppliedParameters = SubRule.getFields(requestBody, 
    				RESTServicesHandler.OBJECT_MAPPER);

    		// The parent rule name from the path is always sent, overriding the body.
    		suppliedParameters.add(SubRuleCommandParameter.STORAGERULENAME); // TXCommand post
    		subRuleIn.setStorageRuleName(storageRuleName); // TXCommand post

    		// The subrule name from the path is always sent, so the URL picks the subrule to
    		// change.
    		suppliedParameters.add(SubRuleCommandParameter.SUBRULENAME); // TXCommand post
    		subRuleIn.setSubRuleName(subRuleName); // TXCommand post

    		// First update. A non-204 status returns at once without the loop and without
    		// Log.exit.
    		response = ResourceHelper.doCreateOrUpdate(RestUtilities.getName(request), server, CommandType.SUBRULE_UPDATE, suppliedParameters, subRuleIn);
    		if (response.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {	// got an error; tell the world
    			return response;
    		} 
    		
        	// we have to add remaining to-add items and remove the to-remove items using update.
    		// but we can only do update if subRuleIn.anyAddOrRemoveItems() is true.
    		while (subRuleIn.anyAddOrRemoveItems() && 
    				(response.getStatus() == Response.Status.NO_CONTENT.getStatusCode())) { // no error
    			// Same termination rule as in defineASubRule: it stops when no add or remove items
    			// remain or when an update returns other than 204, and that last response is the
    			// one returned.
    			response = ResourceHelper.doCreateOrUpdate(RestUtilities.getName(request), server, CommandType.SUBRULE_UPDATE, suppliedParameters, subRuleIn);			
    		}

    	} catch (Exception iox) {
    		// Any Exception, including one from the helper calls, is reported as 400.
    		Log.exception(this, METHOD, iox);
    		return Response.status(Response.Status.BAD_REQUEST).build();
    	}
    	
    	Log.exit(this, METHOD);
    	return response;
    	    	
    } // End - updateASubRule()
    
    /**
     * Deletes a storage rule by building STGRULE_DELETE directly, not through ResourceHelper. It
     * returns 401 without SYSTEM_ADMIN, 422 if the builder rejects the command type or the native
     * call returns a nonzero code, and 204 otherwise.
     */
    @DELETE
    @Path("{server}/storageRules/{storageRule}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteAStorageRule(
    		@Context HttpServletRequest request,
    		@PathParam("server") String server, 
    		@PathParam("storageRule") String storageRule) {

        final String METHOD = "deleteAStorageRule";
    	Log.entry(this, METHOD);

    	// Role check first; no command is built for an unauthorized caller.
    	if (!RestUtilities.authorized(request, RestConstants.SYSTEM_ADMIN)) {
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}
    	
    	// Switch to upper case
    	server = server.toUpperCase();
    	
    	// authorized; use STGRULE_DELETE command to delete the storage rule
    	
    	// STGRULE_DELETE with STORAGERULENAME
    	StorageRuleCommandBuilder builder = null;
    	
    	// Only InvalidCommandTypeException is caught; other exceptions from the builder or the
    	// name lookup propagate to the JAX-RS runtime.
    	try {
    		builder = new StorageRuleCommandBuilder(CommandType.STGRULE_DELETE);
    		// The rule name is upper-cased here, whereas the update and read endpoints pass the
    		// path value to other code as given.
    		builder.withParameter(StorageRuleCommandParameter.NAME, storageRule.toUpperCase());
    		
    		// Compares the local server name with the upper-cased path value using equals, so the
    		// match is case-sensitive. For example, path "srv1" becomes "SRV1", and no routeTo is
    		// added only if the local name is exactly "SRV1".
    		if (!SCNatives.tieringNativeGetServerName().equals(server)) {
    			// not this instance; go remote!
    			builder.routeTo(server);
    		}
    	} catch (InvalidCommandTypeException e) {
    		// A builder that rejects the command type yields 422 with no body.
    		return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).build();
    	}

    	// The command type travels as its enum ordinal alongside the built command text, together
    	// with the requesting user's name.
    	APIResult result = SCNatives.tieringNativeRouteCommand(RestUtilities.getName(request), CommandType.STGRULE_DELETE.ordinal(), builder.build());
    	
    	// Any nonzero result code counts as failure, and the APIResult is returned as the 422 body
    	// so the caller sees the native result.
    	if (result.getResultCode() != 0) {
    		return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).entity(result).build();
    	}
    	
    	Log.exit(this, METHOD);
    	
        // Success has no body: 204.
        return Response.noContent().build();

    } // End - deleteAStorageRule()

    /**
     * Deletes one subrule with SUBRULE_DELETE, following the same build, route and result-code
     * pattern as deleteAStorageRule but with both the parent and subrule names.
     */
    @DELETE
    @Path("{server}/storageRules/{storageRule}/subRules/{subRuleName}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response deleteASubRule(
    		@Context HttpServletRequest request,
    		@PathParam("server") String server, 
    		@PathParam("storageRule") String storageRuleName,
    		@PathParam("subRuleName") String subRuleName) {

        final String METHOD = "deleteASubRule";
    	Log.entry(this, METHOD);

    	// Requires SYSTEM_ADMIN; returns 401 before building anything.
    	if (!RestUtilities.authorized(request, RestConstants.SYSTEM_ADMIN)) {
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}
    	
    	// Switch to upper case
    	server = server.toUpperCase();
    	
    	// authorized; use SUBRULE_DELETE command to delete the subrule
    	
    	// SUBRULE_DELETE with STORAGERULENAME and SUBRULENAME
    	SubRuleCommandBuilder builder = null;
    	
    	// As in the storage-rule delete, only InvalidCommandTypeException is mapped to 422 here.
    	try {
    		builder = new SubRuleCommandBuilder(CommandType.SUBRULE_DELETE);
    		// Both names are upper-cased before they go into the command.
    		builder.withParameter(SubRuleCommandParameter.STORAGERULENAME, storageRuleName.toUpperCase());
    		// The subrule name is upper-cased just like the parent name above.
    		builder.withParameter(SubRuleCommandParameter.SUBRULENAME, subRuleName.toUpperCase());
    		
    		// Routes remotely only when the local name differs from the upper-cased path server
    		// under a case-sensitive comparison.
    		if (!SCNatives.tieringNativeGetServerName().equals(server)) {
    			// not this instance; go remote!
    			builder.routeTo(server);
    		}
    	} catch (InvalidCommandTypeException e) {
    		// A rejected command type gives 422 with no body.
    		return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).build();
    	}

    	// Same native routing call as the storage-rule delete, keyed by the SUBRULE_DELETE
    	// ordinal.
    	APIResult result = SCNatives.tieringNativeRouteCommand(RestUtilities.getName(request), CommandType.SUBRULE_DELETE.ordinal(), builder.build());
    	
    	// A nonzero native result code becomes 422 with the APIResult as the body.
    	if (result.getResultCode() != 0) {
    		return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).entity(result).build();
    	}
    	
    	Log.exit(this, METHOD);
    	
        // 204 with no body on success.
        return Response.noContent().build();

    } // End - deleteASubRule()
    
    /**
     * Starts a storage rule identified only by the JSON body, since the path carries just the
     * server. It needs STORAGE_RESTRICTED_ADMIN, parses and fills the rule exactly as define does,
     * and sends STGRULE_START through doStartCreateOrUpdate.
     */
    @POST
    @Path("{server}/startStorageRule")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response startAStorageRule(
    		@Context HttpServletRequest request,
    		@PathParam("server") String server,
    		String requestBody) {
    	
        final String METHOD = "startAStorageRule";
    	Log.entry(this, METHOD);

    	// Returns 401 before any parsing when the role is missing.
    	if (!RestUtilities.authorized(request, RestConstants.STORAGE_RESTRICTED_ADMIN)) {
    		return Response.status(Response.Status.UNAUTHORIZED).build();
    	}    	

        // Switch to upper case
        server = server.toUpperCase();
        
        // Reassigned from fill's result before use.
        StorageRule storageRule;
        // Parameters present in the body, passed on unchanged to the helper.
        Set<StorageRuleCommandParameter> suppliedParameters;
        try {
    		// Raw body traced before parsing.
    		Log.trace(this, METHOD, "%s", requestBody);
    		
    		// Create object from input JSON request body
    		storageRule = StorageRule.getStorageRule(requestBody, RESTServicesHandler.OBJECT_MAPPER);
    		// Second parse of the same body, to collect which fields were supplied.
    		suppliedParameters = StorageRule.getFields(requestBody, RESTServicesHandler.OBJECT_MAPPER);
    		// Server from the URL, set before fill so the filled rule carries it.
    		storageRule.setServer(server);

    		// What fields are supplied?  Fill Command parameters
    		storageRule = StorageRule.fill(storageRule, suppliedParameters);
    	} catch (IOException iox) {
    		// Malformed JSON gives 400.
    		Log.exception(this, METHOD, iox);
    		return Response.status(Response.Status.BAD_REQUEST).build();
    	}

        // Same helper as define and update; only the command type differs.
        Response response = ResourceHelper.doStartCreateOrUpdate(RestUtilities.getName(request), server, CommandType.STGRULE_START, suppliedParameters, storageRule);
        // The early return differs from the final one only in skipping Log.exit.
        if (response.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
        	return response;
        }

    	Log.exit(this, METHOD);
    	return response;
		
    } // End - startAStorageRule()
    
    /**
     * Lists storage rules for one server. There is no role check here and no request context. A
     * missing ruleActionType query parameter arrives as 0 because the parameter is a primitive
     * int; which rules 0 matches is decided by compareThisRuleActionType.
     */
    @GET
    @Path("{server}/storageRules")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllStorageRules(
    		@PathParam("server") String server,
    		@QueryParam("ruleActionType") int ruleActionTypeVal) throws JsonProcessingException {
    	
    	// Switch to upper case
    	server = server.toUpperCase();
    	
        // Fetches every storage rule known to the native layer; narrowing by server and action
        // type happens in memory below.
        List<StorageRule> storageRules = SCNatives.tieringNativeGetStorageRules();
        
        // Find all storage rules for the specified server
        storageRules = storageRules.stream().filter(ResourceHelper.compareThisServer(server))
        							.filter(ResourceHelper.compareThisRuleActionType(ruleActionTypeVal))
        							.collect(Collectors.toList());

        // convert the list to a string JSON
        return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(storageRules)).build();

    } // End - getAllStorageRules()

    /**
     * Returns one storage rule as JSON, or 404 when none matches. The rule name from the path is
     * passed to the comparator as given, not upper-cased.
     */
    @GET
    @Path("{server}/storageRules/{storageRule}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAStorageRule(
    		@PathParam("server") String server,
    		@PathParam("storageRule") String storageRule) throws JsonProcessingException {
    	
    	// Switch to upper case
    	server = server.toUpperCase();
    	
        // The full list is fetched even though only the first match is used.
        List<StorageRule> storageRules = SCNatives.tieringNativeGetStorageRules();
        
        // Find desired storage rule
        Optional<StorageRule> optionalStorageRule = storageRules.stream().filter(ResourceHelper.compareThisStorageRuleAndServer(storageRule, server)).findFirst();
        // If several rules matched, findFirst returns only the first one in list order.
        if (optionalStorageRule.isPresent()) {
	        // convert the rule to a string JSON
	        return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(optionalStorageRule.get())).build();
        } else {
        	return Response.status(Response.Status.NOT_FOUND).build();	
        }

    } // End - getAStorageRule()

    /**
     * Returns a subrule as a StorageRule object: the parent rule found in the storage-rule list is
     * overwritten with the subrule's action type, delay, pools and status, then serialized. The
     * response is 404 if either the subrule or its parent is not found. Both lists are fetched
     * before any lookup.
     */
    @GET
    @Path("{server}/storageRules/{storageRule}/subRules/{subRuleName}")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getASubRule(
    		@PathParam("server") String server,
    		@PathParam("storageRule") String parentRuleName,
    		@PathParam("subRuleName") String subRuleName) throws JsonProcessingException {
    	
        // Log tag for this method.
        final String METHOD = "getASubRule";
    	Log.entry(this, METHOD);

    	// Switch to upper case
    	server = server.toUpperCase();
    	
        // get list of all subrules
        List<SubRule> subRules = SCNatives.tieringNativeGetSubRules();
        // Fetched up front, so it is read even when the subrule lookup fails.
        List<StorageRule> storageRules = SCNatives.tieringNativeGetStorageRules();
        
        // From the list of all subRules, filter down to the subrule in question
        Optional<SubRule> optionalSubrule = subRules.stream().filter(ResourceHelper.compareThisParentSubAndServer(parentRuleName, subRuleName, server)).findFirst();
        // Only when the subrule exists is the parent looked up; either miss falls through to the
        // 404 at the end.
        if (optionalSubrule.isPresent()) {
        	// found subrule
        	SubRule foundSubrule = optionalSubrule.get();
        	// Trace marks that the subrule stage succeeded, which helps tell apart the two reasons
        	// for a 404.
        	Log.trace(this, METHOD, "found subrule");
        	
	        // From the list of storage rules, filter down to the parent in question
	        Optional<StorageRule> optionalStorageRule = storageRules.stream().filter(ResourceHelper.compareThisStorageRuleAndServer(parentRuleName, server)).findFirst();
	        // A subrule whose parent is not in the storage-rule list also ends in 404.
	        if (optionalStorageRule.isPresent()) {
	        	// Add subrule info to the storagerule being returned
	        	StorageRule foundStorageRule = optionalStorageRule.get();
	        	// From here on, the StorageRule instance taken from the fetched list is changed in
	        	// place.
	        	Log.trace(this, METHOD, "found stgrule");
	        	// The action type and tier delay of the returned object come from the subrule, not
	        	// the parent.
	        	foundStorageRule.setRuleActionType(foundSubrule.getRuleActionType());
	        	// Tier delay is copied together with the action type, so the response reflects the
	        	// subrule's timing.
	        	foundStorageRule.setTierDelay(foundSubrule.getTierDelay());
	        	// only add the Target Storage Pool if it isn't blank
	        	if (!foundSubrule.getTargetStoragePool().toString().isEmpty()) {
	        		// Replaced only when the subrule's pool prints as non-empty; otherwise the
	        		// parent's own target pool stays, and that is also the value passed to
	        		// setSubruleNames just after.
	        		foundStorageRule.setTargetStoragePool(foundSubrule.getTargetStoragePool());
	        	}
	        	// adding all the subrule into the storageRule object and from Subrule
	        	foundStorageRule.setSubruleNames(subRuleName, foundStorageRule.getTargetStoragePool().toString(),
	        			foundSubrule.getStatus(), foundSubrule.getReasonCode(), foundSubrule.getDiagCode(), foundSubrule.getMaxProcess());
	        	// set status and overall status from the subrule
	        	foundStorageRule.setStatus(foundSubrule.getStatus());
	        	// Overall status is derived from the subrule's status, reason code and diag code
	        	// rather than the parent's.
	        	foundStorageRule.setOverallStatus(foundSubrule.getStatus(), foundSubrule.getReasonCode(), foundSubrule.getDiagCode());
	        	// setting Source Storage Pool
	        	List<StoragePool> sourcePoolList = foundSubrule.getSourceStoragePools();
	        	// Source pools in the response are the subrule's list, replacing the parent's.
	        	foundStorageRule.setSourceStoragePools(sourcePoolList);

	        	// The object is serialized once for the trace and again for the response body.
	        	Log.trace(this, METHOD, "return JSON " + RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(optionalStorageRule.get()));
        
	        	Log.exit(this, METHOD);
	        	// Returns 200 with the merged rule as JSON.
	        	return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(optionalStorageRule.get())).build();
        	} 
        }

    	// Reached when either lookup fails.
    	Log.exit(this, METHOD);
    	return Response.status(Response.Status.NOT_FOUND).build();	

    } // End - getASubRule()

    /**
     * Returns only the source storage pool list of the named rule as a JSON array, or 404 if no
     * rule on that server matches.
     */
    @GET
    @Path("{server}/storageRules/{storageRule}/sourceStoragePools")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getSourceStoragePoolsForAStorageRule(
    		@PathParam("server") String server,
    		@PathParam("storageRule") String storageRule) throws JsonProcessingException {
    	
    	// Switch to upper case
    	server = server.toUpperCase();
    	
        // Full native list, filtered below by rule name and server.
        List<StorageRule> storageRules = SCNatives.tieringNativeGetStorageRules();
        
        // Find desired storage rule
        Optional<StorageRule> optionalStorageRule = storageRules.stream().filter(ResourceHelper.compareThisStorageRuleAndServer(storageRule, server)).findFirst();
        // Only the first match is used.
        if (optionalStorageRule.isPresent()) {
        	// Only this rule's source pools are serialized; the rest of the rule is not returned.
        	StorageRule foundRule = optionalStorageRule.get();
	        // convert the list to a string JSON
	        return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(foundRule.getSourceStoragePools())).build();
        } else {
        	return Response.status(Response.Status.NOT_FOUND).build();	
        }

    } // End - getSourceStoragePoolsForAStorageRule()

    /**
     * Checks a new name pattern against existing ones through ResourceHelper.doTwoWayMatch. It
     * returns 400 for bad JSON or a missing new pattern, and 204 without calling the helper when
     * there are no existing patterns to compare. Otherwise it returns the helper's response.
     */
    @POST
    @Path("{server}/storageRules/testPattern")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    public Response testPatternWithinSubrule(
    		@Context HttpServletRequest request,
    		@PathParam("server") String server,
    		String requestBody) {
    	
        // Log tag for this method.
        final String METHOD = "testPatternWithinSubrule";
    	Log.entry(this, METHOD);

    	// Requires SYSTEM_ADMIN even though no command is sent.
    	if (!RestUtilities.authorized(request, RestConstants.SYSTEM_ADMIN)) {
    		Log.exit(this, METHOD, "responding UNAUTHORIZED");
        	return Response.status(Response.Status.UNAUTHORIZED).build();
    	}    	

        // Switch to upper case
        server = server.toUpperCase();
        
        // Assigned only by the doTwoWayMatch call; the early returns build their own responses.
        Response response;
        // Holds the new pattern and the list of existing patterns parsed from the body.
        TwoWayMatchInput twoWayMatchInput;
        
        try {
    		// Raw body traced before parsing.
    		Log.trace(this, METHOD, "raw JSON body = " + requestBody);
    		
    		// Create object from input JSON request body
    		twoWayMatchInput = TwoWayMatchInput.getTwoWayMatchInput(requestBody, RESTServicesHandler.OBJECT_MAPPER);
    	} catch (IOException iox) {
    		// Malformed JSON gives 400.
    		Log.exception(this, METHOD, iox);
    		return Response.status(Response.Status.BAD_REQUEST).build();
    	}
        // A body without newPattern maps to null here.
        String newPattern = twoWayMatchInput.getNewPattern();
        // A null new pattern cannot be tested, so the request is rejected with 400.
        if (newPattern == null) {
    		Log.exit(this, METHOD, "newPattern is null");
    		return Response.status(Response.Status.BAD_REQUEST).build();    	
        }
        // The existing patterns may be null or empty when the body omits them.
        List<String> existingPatterns = twoWayMatchInput.getExistingPatterns();
        // With nothing to compare against, a null or empty list counts as no conflict: 204 is
        // returned and doTwoWayMatch is never called.
        if ((existingPatterns == null) || existingPatterns.isEmpty()) {
    		Log.exit(this, METHOD, "existingPatterns is null or empty");
    		return Response.status(Response.Status.NO_CONTENT).build();	// means response is OK
        }

        // Traces the inputs one line per pattern before the match is run.
        Log.trace(this, METHOD, "newPattern = " + newPattern);
        Log.trace(this, METHOD, "existingPatterns");
        // Each existing pattern gets its own trace line.
        for(String pattern : existingPatterns) {
        	Log.trace(this, METHOD, "pattern = " + pattern);
        }

        // test the pattern
        response = ResourceHelper.doTwoWayMatch(server, twoWayMatchInput);
        // A non-204 result from the match is returned here; a 204 is returned at the end. The only
        // difference between the two paths is the log text.
        if (response.getStatus() != Response.Status.NO_CONTENT.getStatusCode()) {
        	Log.exit(this, METHOD, "getStatus != NO_CONTENT");
        	return response;
        }

    	// Reached only with the helper's 204.
    	Log.exit(this, METHOD, "return at the very end of the method");
    	return response;
    	    	
    } // End - testPatternWithinSubrule()

    /**
     * Lists the subrules of one parent rule on one server, filtered by action type. It has no role
     * check, and a missing ruleActionType arrives as 0. Unlike the other reads, the server path
     * value is passed to the filter without upper-casing.
     */
    @GET
    @Path("{server}/storageRules/{storageRule}/subRules")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getAllSubrules(
    		@PathParam("server") String server,
    		@PathParam("storageRule") String parentRuleName,
    		@QueryParam("ruleActionType") int ruleActionTypeVal) throws JsonProcessingException {
    	
        // Log tag for this method.
        final String METHOD = "getAllSubrules";
    	Log.entry(this, METHOD);

        // get list of all subrules
        List<SubRule> subRules = SCNatives.tieringNativeGetSubRules();
        
        // From the list of all subRules, filter down to those of the parent rule on this server
        subRules = subRules.stream().filter(ResourceHelper.compareThisParentAndServer(parentRuleName, server))
        							.filter(ResourceHelper.compareThisSubRuleActionType(ruleActionTypeVal))
        							.collect(Collectors.toList());
        
        // convert the list to a string JSON
        Log.trace(this, METHOD, "return JSON " + RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(subRules));
        
        // The filtered list is serialized twice, once for the trace and once for the 200 body. An
        // empty match yields an empty JSON array, not 404.
        return Response.ok().entity(RESTServicesHandler.OBJECT_MAPPER.writeValueAsString(subRules)).build();

    } // End - getAllSubrules()

}
