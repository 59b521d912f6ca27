package com.ibm.team.vvc.server.common.services.fronting.internal;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A Java method registered for a REST path and HTTP verb, with the positions of the path's
 * parameters: each parameter name maps to the index of its segment in the path (the root at 0).
 */
public class RestMethod {

	private Method method;
	private final Map<String, Integer> pathParamIndexes = new HashMap<String, Integer>();

	public Method getMethod() {
		return method;
	}

	public void setMethod(Method method) {
		this.method = method;
	}

	/**
	 * @return the live map of path parameter names to segment indexes; the router fills it when
	 *         the path is stored
	 */
	public Map<String, Integer> getPathParamIndexes() {
		return pathParamIndexes;
	}
}
