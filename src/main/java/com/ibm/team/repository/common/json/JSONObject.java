package com.ibm.team.repository.common.json;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object: a map from names (strings) to JSON values, which are null, strings, booleans,
 * numbers, JSON objects and JSON arrays.
 */
@SuppressWarnings("rawtypes")
public class JSONObject extends HashMap implements IJSONSerializable {

	private static final long serialVersionUID = 1L;

	public JSONObject() {
		super();
	}

	/**
	 * Reads a JSON object from JSON text.
	 *
	 * @throws IOException if the text is no JSON object or cannot be read
	 */
	public static JSONObject parse(Reader reader) throws IOException {
		Object value = new JSONParser(reader).parseDocument();
		if (!(value instanceof JSONObject)) {
			throw new IOException("JSON text is not an object"); //$NON-NLS-1$
		}
		return (JSONObject) value;
	}

	/**
	 * Reads a JSON object or array from JSON text.
	 *
	 * @return a JSONObject or a JSONArray
	 * @throws IOException if the text is neither or cannot be read
	 */
	public static Object parseAny(Reader reader) throws IOException {
		Object value = new JSONParser(reader).parseDocument();
		if (!(value instanceof JSONObject) && !(value instanceof JSONArray)) {
			throw new IOException("JSON text is neither an object nor an array"); //$NON-NLS-1$
		}
		return value;
	}

	/**
	 * @return whether the object is a JSON value: null, a string, a boolean, a number, or a JSON
	 *         object or array whose names are strings and whose values are all JSON values
	 */
	public static boolean isValidObject(Object object) {
		if (object == null || object instanceof String || object instanceof Boolean || object instanceof Number) {
			return true;
		}
		if (object instanceof JSONObject) {
			for (Iterator it = ((JSONObject) object).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				if (!(entry.getKey() instanceof String) || !isValidObject(entry.getValue())) {
					return false;
				}
			}
			return true;
		}
		if (object instanceof JSONArray) {
			for (Iterator it = ((JSONArray) object).iterator(); it.hasNext();) {
				if (!isValidObject(it.next())) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public String toString() {
		return toString(false);
	}
}
