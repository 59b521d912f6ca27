package com.ibm.team.jfs.app.http.util;

import java.util.Map;

import org.apache.http.HttpRequest;

import com.ibm.team.jfs.app.RequestParams;

/**
 * Reads the parameters of the requests that the application container hands to a service.
 */
public class HttpRequestUtil {

	private HttpRequestUtil() {
		// static methods only
	}

	/**
	 * @return the request's parameters (those of its query and of a form it posts), as the
	 *         container read them from the servlet request; an empty map when it stored none
	 */
	public static Map<String, String[]> getRequestParameterMap(HttpRequest request) {
		return RequestParams.getParameterMap(request.getParams());
	}

	/**
	 * @return the first value of the parameter that is not null; null when the parameter has
	 *         none
	 */
	public static String getFirstNonNullParamValue(Map<String, String[]> params, String key) {
		String[] values = params.get(key);
		if (values != null) {
			for (String value : values) {
				if (value != null) {
					return value;
				}
			}
		}
		return null;
	}
}
