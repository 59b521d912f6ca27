package com.ibm.rqm.common.service.util;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

/**
 * Turns JSON text and plain maps into JSON objects and arrays.
 */
public final class JSONUtil {

	private JSONUtil() {
	}

	/**
	 * Reads a JSON array from JSON text.
	 */
	public static JSONArray toJSONArray(String json) throws TeamRepositoryException {
		try {
			return JSONArray.parse(new StringReader(json));
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Reads a JSON object from JSON text.
	 */
	public static JSONObject toJSONObject(String json) throws TeamRepositoryException {
		try {
			return JSONObject.parse(new StringReader(json));
		} catch (IOException e) {
			throw new TeamRepositoryException(e.getMessage(), e);
		}
	}

	/**
	 * Makes a JSON array of JSON objects, one for each map, in order. Maps, collections and
	 * arrays among the values become JSON objects and arrays as well.
	 */
	@SuppressWarnings("rawtypes")
	public static JSONArray toJSONArray(Map[] maps) {
		JSONArray array = new JSONArray(maps.length);
		for (Map map : maps) {
			array.add(toJSONValue(map));
		}
		return array;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static Object toJSONValue(Object value) {
		if (value instanceof JSONObject || value instanceof JSONArray) {
			return value;
		}
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				object.put(String.valueOf(entry.getKey()), toJSONValue(entry.getValue()));
			}
			return object;
		}
		if (value instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object element : (Collection) value) {
				array.add(toJSONValue(element));
			}
			return array;
		}
		if (value != null && value.getClass().isArray()) {
			int length = Array.getLength(value);
			JSONArray array = new JSONArray(length);
			for (int i = 0; i < length; i++) {
				array.add(toJSONValue(Array.get(value, i)));
			}
			return array;
		}
		return value;
	}
}
