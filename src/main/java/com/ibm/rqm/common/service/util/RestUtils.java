package com.ibm.rqm.common.service.util;

/**
 * Helpers for the parameters of REST requests.
 */
public final class RestUtils {

	private RestUtils() {
	}

	/**
	 * @return whether the parameter has a value: not null and not empty
	 */
	public static boolean isParameterSet(String parameter) {
		return parameter != null && parameter.length() > 0;
	}
}
