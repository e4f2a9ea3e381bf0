/*
 * Supplies shared pieces for the tiering REST endpoints: predicate factories for filtering storage
 * rules, pools and sub-rules, a time-of-day parser, and static helpers that send commands or
 * pattern checks through SCNatives and turn the outcome into a JAX-RS Response. The
 * create-or-update helpers build a command string with the matching builder, route it with the
 * command type's ordinal, and map failures to UNPROCESSABLE_ENTITY.
 */
package com.ibm.sp.restservices.tiering.endpoints;

import com.ibm.sp.restservices.commands.CommandType;
import com.ibm.sp.restservices.commands.InvalidCommandTypeException;
import com.ibm.sp.restservices.commands.StorageRuleCommandBuilder;
import com.ibm.sp.restservices.commands.StorageRuleCommandParameter;
import com.ibm.sp.restservices.commands.SubRuleCommandBuilder;
import com.ibm.sp.restservices.commands.SubRuleCommandParameter;
import com.ibm.sp.restservices.natives.SCNatives;
import com.ibm.sp.restservices.tiering.APIResult;
import com.ibm.sp.restservices.tiering.ExtendedProtectStatus;
import com.ibm.sp.restservices.tiering.resources.StoragePool;
import com.ibm.sp.restservices.tiering.resources.StorageRule;
import com.ibm.sp.restservices.tiering.resources.SubRule;
import com.ibm.sp.restservices.tiering.resources.TwoWayMatchInput;
import com.ibm.sp.restservices.tiering.resources.TwoWayMatchResult;
import com.tivoli.dsm.cloud.log.Log;

import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import javax.ws.rs.core.Response;

public class ResourceHelper {

	//standard predicates
	
	public static Predicate<StorageRule> compareThisStorageRule(String toThis) {
		// Name comparisons here and in the other predicates upper-case both sides, so "Rule1"
		// matches "RULE1"; a null name on either side throws NullPointerException when the
		// predicate runs.
		return p -> p.getName().toUpperCase().equals(toThis.toUpperCase());
	}
	
	public static Predicate<StoragePool> compareThisStoragePool(String toThis) {
		return p -> p.getName().toUpperCase().equals(toThis.toUpperCase());
	}
	
	/**
	 * Matches only when the rule name is equal and at least one source pool has the given name; a
	 * rule with no source pools never matches.
	 */
	public static Predicate<StorageRule> compareThisStorageRuleAndPool(String toThisRule, String andThisPool) {
		return p -> p.getName().toUpperCase().equals(toThisRule.toUpperCase()) &&
				p.getSourceStoragePools().stream().anyMatch(t -> t.getName().toUpperCase().equals(andThisPool.toUpperCase()));
	}
		
	public static Predicate<StorageRule> compareThisStorageRuleAndServer(String toThisRule, String andThisServer) {
		return p -> p.getName().toUpperCase().equals(toThisRule.toUpperCase()) &&
				p.getServer().toUpperCase().equals(andThisServer.toUpperCase());
	}
	
	public static Predicate<StorageRule> compareThisServer(String toThis) {
		return p -> p.getServer().toUpperCase().equals(toThis.toUpperCase());
	}
	
	public static Predicate<StorageRule> compareThisRuleActionType(int toThis) {
		// Zero acts as a wildcard that accepts every rule; any other value must equal the ordinal
		// of the rule's action type.
		if (toThis == 0) {
			return p -> true;
		}
		return p -> p.getRuleActionType().getOrdinal() == toThis;
	}
	
	public static Predicate<SubRule> compareThisSubRuleActionType(int toThis) {
		if (toThis == 0) {
			return p -> true;
		}
		return p -> p.getRuleActionType().getOrdinal() == toThis;
	}
	
	public static Predicate<SubRule> compareThisParentSubAndServer(String toThisParent, String andThisSub, String andThisServer) {
		return p -> p.getStorageRuleName().toUpperCase().equals(toThisParent.toUpperCase()) &&
				p.getSubRuleName().toUpperCase().equals(andThisSub.toUpperCase()) && 
				p.getServer().toUpperCase().equals(andThisServer.toUpperCase());
	}
	
	public static Predicate<SubRule> compareThisParentAndServer(String toThisParent, String andThisServer) {
		return p -> p.getStorageRuleName().toUpperCase().equals(toThisParent.toUpperCase()) &&
				p.getServer().toUpperCase().equals(andThisServer.toUpperCase());
	}
	
	public static Predicate<StorageRule> compareThisTransferMethod(int toThis) {
		// As with the action-type filters, zero disables the filter; otherwise the transfer method
		// must match exactly.
		if (toThis == 0) {
			return p -> true;
		}
		return p -> p.getTransferMethod() == toThis;
	}
	
	//end standard predicates

	public static Date DateFromString(String startTimeString) {
		
		// Only hours, minutes and seconds are read, as in "14:30:00"; unparsable text prints a
		// stack trace and leaves the result null, which callers must handle.
		SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss");
		Date startTime = null;
		try {
			startTime = format.parse(startTimeString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		return startTime;
	}
	
	public static Response doStartCreateOrUpdate(String admin, String server, CommandType ct, Set<StorageRuleCommandParameter> params, StorageRule storageRule) {			
		// URI.create later throws IllegalArgumentException if the server or rule name holds
		// characters not allowed in a URI, such as a space.
		String finalLocation = String.format("/protect/servers/%s/storageRules/%s", server, storageRule.getName());	
		
		APIResult result;

		try {
			result = SCNatives.tieringNativeRouteCommand(admin, ct.ordinal(), StorageRuleCommandBuilder.generateFullCommand(server, ct, params, storageRule));
		} catch (InvalidCommandTypeException e) {
			return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).build();
		}
		
		// A nonzero code from the native layer is reported with the APIResult as body so its
		// messages reach the caller; success returns 200 with the result and the rule's location.
		if (result.getResultCode() != 0) {
			return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).entity(result).build();
		}
		
		return Response.ok(result).location(URI.create(finalLocation)).build();
	}
	
	public  static  Response doCreateOrUpdate(String admin, String server, CommandType ct, Set<SubRuleCommandParameter> params, SubRule storageSubRule) {		
		final String METHOD = "doCreateOrUpdate";
		Log.entry(ResourceHelper.class, METHOD);
		
		String finalLocation = String.format("/protect/servers/%s/storageRules/%s/subRules/%s", server, storageSubRule.getStorageRuleName(), storageSubRule.getSubRuleName());	
		
		APIResult result;

		try {
			result = SCNatives.tieringNativeRouteCommand(admin, ct.ordinal(), SubRuleCommandBuilder.generateFullCommand(server, ct, params, storageSubRule));
		} catch (InvalidCommandTypeException e) {
			Log.exit(ResourceHelper.class, METHOD, "responding UNPROCESSABLE_ENTITY");
			return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).build();
		}

		if (result.getResultCode() != 0) {
			Log.exit(ResourceHelper.class, METHOD, "result code " + result.getResultCode());
			return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).entity(result).build();
		}

		Log.exit(ResourceHelper.class, METHOD, "return at the very bottom");
		// Unlike the storage-rule variant, a successful sub-rule change answers 204 with only the
		// Location header, so the APIResult is not returned.
		return Response.noContent().location(URI.create(finalLocation)).build();
	}
	
	public static Response doTwoWayMatch(String server, TwoWayMatchInput twoWayMatchInput) {
		final String METHOD = "doTwoWayMatch";
		Log.entry(ResourceHelper.class, METHOD);
		
		TwoWayMatchResult result = null; 		
		
		String finalLocation = String.format("/protect/servers/%s/storageRules/testPattern", server);
		
		//params we're receiving
		List<String> existingPatterns = twoWayMatchInput.getExistingPatterns();
		String newPattern = twoWayMatchInput.getNewPattern();
 
		boolean matchFound = false;
		
		// Stops at the first existing pattern the native two-way match reports as overlapping, so
		// only that pattern is named in the result; an empty list yields 204.
		for (String pattern : existingPatterns) {
			if (SCNatives.tieringNativeTwoWayMatch(newPattern, pattern)) {
				matchFound = true;
				result = new TwoWayMatchResult(pattern);
				break;
			}
		}

		// An overlap rejects the new pattern, reported as UNPROCESSABLE_ENTITY with the
		// conflicting pattern in the body.
		if (matchFound) {
			Log.exit(ResourceHelper.class, METHOD, "match found = True");
			return Response.status(ExtendedProtectStatus.UNPROCESSABLE_ENTITY).entity(result).build();
		}
		

		Log.exit(ResourceHelper.class, METHOD, "return at the very bottom");
		return Response.noContent().location(URI.create(finalLocation)).build(); //send 204
	}

	/**
	 * Returns the native layer's list unchanged; the predicate factories above can filter it.
	 */
	public static List<StorageRule> getAllStorageRules() {
		
		return SCNatives.tieringNativeGetStorageRules();
		
	}

}
