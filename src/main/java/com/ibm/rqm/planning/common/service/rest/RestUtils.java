package com.ibm.rqm.planning.common.service.rest;

import java.util.ArrayList;
import java.util.List;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;

/**
 * Helpers for the parameters of the REST services: whether a parameter is given, and typed
 * values of JSON objects.
 */
public final class RestUtils {

	private RestUtils() {
	}

	/**
	 * @return whether the parameter has a value: not null and not empty
	 */
	public static boolean isParameterSet(String parameter) {
		return com.ibm.rqm.common.service.util.RestUtils.isParameterSet(parameter);
	}

	/**
	 * @return whether the parameter has a value
	 */
	public static boolean isParameterSet(Long parameter) {
		return parameter != null;
	}

	/**
	 * @return whether the parameter has a value
	 */
	public static boolean isParameterSet(UUID parameter) {
		return parameter != null;
	}

	/**
	 * @return whether the parameter has at least one value
	 */
	public static boolean isParameterSet(String[] parameter) {
		return parameter != null && parameter.length > 0;
	}

	/**
	 * @return whether the parameter has at least one value
	 */
	public static boolean isParameterSet(UUID[] parameter) {
		return parameter != null && parameter.length > 0;
	}

	/**
	 * @return the values that are set, in order (null for null)
	 */
	public static String[] removeEmptyElements(String[] values) {
		if (values == null) {
			return null;
		}
		List<String> result = new ArrayList<String>(values.length);
		for (String value : values) {
			if (isParameterSet(value)) {
				result.add(value);
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * @return the value of that name as text, or null where it is missing or null
	 */
	public static String getString(JSONObject object, String name) {
		Object value = object.get(name);
		return value == null ? null : value.toString();
	}

	/**
	 * @return the value of that name (a number or the text of one) as an integer, or null where
	 *         it is missing, null or empty
	 */
	public static Integer getInteger(JSONObject object, String name) {
		Object value = object.get(name);
		if (value instanceof Number) {
			return Integer.valueOf(((Number) value).intValue());
		}
		String text = value == null ? null : value.toString().trim();
		return isParameterSet(text) ? Integer.valueOf(text) : null;
	}

	/**
	 * @return the value of that name (a number or the text of one) as a long, or null where it
	 *         is missing, null or empty
	 */
	public static Long getLong(JSONObject object, String name) {
		Object value = object.get(name);
		if (value instanceof Number) {
			return Long.valueOf(((Number) value).longValue());
		}
		String text = value == null ? null : value.toString().trim();
		return isParameterSet(text) ? Long.valueOf(text) : null;
	}

	/**
	 * @return the value of that name (the text of a UUID) as a UUID, or null where it is missing,
	 *         null or empty
	 */
	public static UUID getUUID(JSONObject object, String name) {
		String text = getString(object, name);
		return isParameterSet(text) ? UUID.valueOf(text) : null;
	}
}
