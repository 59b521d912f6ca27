/*
 * Keeps its own copy of a string-keyed parameter map, returns values through casting getters that
 * require the key to exist, and copies every entry to and from a JSONObject so that
 * fromJson(toJson()) rebuilds the same keys.
 */
package com.ibm.rdm.fronting.server.services.l3tools;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.ibm.team.json.JSONObject;

import java.util.Map;

public class L3ExecutionInfo {
	
	private Map<String,Object> params = Maps.newHashMap();
	
	public L3ExecutionInfo(Map<String,Object> incomingParams) {
		// Entries go into a separate map, so later changes to the caller's map don't show here.
		for(String thisKey: incomingParams.keySet()) {
			params.put(thisKey, incomingParams.get(thisKey));
		}
	}

	public String getStringParameter(String paramName) {
		return (String) getParameter(paramName);
	}
	
	public boolean getBooleanParameter(String paramName) {
		// Unboxing a null value throws NullPointerException; a non-Boolean throws
		// ClassCastException.
		return (Boolean) getParameter(paramName);
	}

	public Object getParameter(String paramName) {
		Preconditions.checkNotNull(paramName, "paramName must not ne null.");
		// A missing key throws IllegalArgumentException, so check optional parameters with
		// parameterExists first.
		Preconditions.checkArgument(params.containsKey(paramName), String.format("No parameter '%s' submitted.", paramName));
		return params.get(paramName);
	}
	
	public boolean parameterExists(String paramName) {
		return params.containsKey(paramName);
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		for(String key: params.keySet()) {
			json.put(key, params.get(key));
		}
		
		return json;
	}
	
	public static L3ExecutionInfo fromJson(JSONObject json) {
		Map<String,Object> params = Maps.newHashMap();
		
		for(Object key: json.keySet()) {
			params.put((String) key, json.get(key));
		}
		
		return new L3ExecutionInfo(params);
	}
}
