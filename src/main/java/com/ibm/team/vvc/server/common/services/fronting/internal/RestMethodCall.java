package com.ibm.team.vvc.server.common.services.fronting.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.MatchResult;

public class RestMethodCall {
	private Object[] arguments;
	private Map<String, String> pathParamValues;

	private final Collection<RestMethod> compatibleMethods;
	private final Route<MatchResult, Collection<RestMethod>> route;

	public RestMethodCall(Route<MatchResult, Collection<RestMethod>> route) {
		this.route = route;
		compatibleMethods = new ArrayList<RestMethod>();
		// The targets are copied into a new list owned by this call.
		compatibleMethods.addAll(route.getTargets());
	}

	public Route<MatchResult, Collection<RestMethod>> getRoute() {
		return route;
	}

	/**
	 * Get the REST method if there is one and only one that matches the HTTP
	 * method and path
	 * 
	 * @return The RestMethod or null if there are none or more than one
	 *         compatible methods
	 */
	public RestMethod getRestMethod() {
		RestMethod method = null;
		// More than one method on the same verb and path counts as ambiguous and yields null.
		if (compatibleMethods.size() == 1) {
			method = compatibleMethods.iterator().next();
		}
		return method;
	}

	public Collection<RestMethod> getCompatibleMethods() {
		return compatibleMethods;
	}

	public String getPathParam(String name) {
		if (pathParamValues == null) {
			// Computed once on first lookup. It requires exactly one compatible method, since it
			// dereferences getRestMethod().
			mapPathParameters();
		}
		return pathParamValues.get(name);
	}

	public Object[] getArguments() {
		return arguments;
	}

	public void setArguments(Object[] arguments) {
		this.arguments = arguments;
	}

	private void mapPathParameters() {
		pathParamValues = new HashMap<String, String>();
		for (Map.Entry<String, Integer> pathParam : getRestMethod()
				.getPathParamIndexes().entrySet()) {
			MatchResult match = route.getMatchedPath().get(
					pathParam.getValue());
			// The stored index is the segment position, with the root at 0. group(1) is the
			// segment's first capturing group.
			pathParamValues.put(pathParam.getKey(), match.group(1));
		}
	}
}
