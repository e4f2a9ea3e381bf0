package com.ibm.sp.restservices.ossm.endpoints.ossmAgents;

import com.ibm.sp.restservices.ossm.resources.AgentInfo;

import java.util.function.Predicate;

/**
 * Static helpers for searching collections of agent records.
 */
public class ResourceHelper {
	/**
	 * Returns a predicate that matches an AgentInfo with the given agent ID.
	 * @param toThis the agent ID to match
	 * @return the matching predicate
	 */
	public static Predicate<AgentInfo> compareThisAgentInfo(final int toThis) {
		// Compares by agent ID only; other fields are ignored, and a null element would throw.
		return ai -> (toThis == ai.getAgentID());
	}
}
