/*
 * Fetches the request parameter map stored under a fixed key in the request's HTTP params, and
 * returns an empty immutable map when none is stored so callers need no null check.
 */
package com.ibm.team.vvc.shared.web.util;

import java.util.Collections;
import java.util.Map;

import org.apache.http.HttpRequest;

/**
 * Utility methods to facilitate the handling of HTTP requests
 */
public class HttpUtils {
	
	public static final Map<String,String[]> extractRequestParameters(HttpRequest request) {
		@SuppressWarnings("unchecked")
		Map<String, String[]> params = (Map<String, String[]>) request.getParams().getParameter("com.ibm.team.jfs.request.parameter.map");
		if (params == null)
			params = Collections.emptyMap();
		return params;
	}

}
