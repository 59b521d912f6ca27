package com.ibm.team.interop.client.rest.json;

import com.ibm.team.repository.common.json.IJSONSerializable;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON object of the interop REST client: a map from names (strings) to JSON values, which are
 * null, strings, booleans, numbers (whole numbers as Long), JSON objects and JSON arrays of this
 * package. Its toString is its compact JSON text.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends HashMap implements IJSONSerializable {

	private static final long serialVersionUID = 1L;

	public JSONObject() {
		super();
	}

	/**
	 * Creates an object holding the same names and values as the other one (the values are not
	 * copied).
	 */
	public JSONObject(JSONObject other) {
		super(other);
	}

	/**
	 * Reads a JSON object from JSON text.
	 *
	 * @throws IOException if the text is no JSON object or cannot be read
	 */
	public static JSONObject parse(Reader reader) throws IOException {
		return (JSONObject) convert(com.ibm.team.repository.common.json.JSONObject.parse(reader));
	}

	/**
	 * @return the value with each JSON object and array read by the repository's JSON parser
	 *         turned into one of this package
	 */
	static Object convert(Object value) {
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				object.put(entry.getKey(), convert(entry.getValue()));
			}
			return object;
		}
		if (value instanceof List) {
			JSONArray array = new JSONArray();
			for (Iterator it = ((List) value).iterator(); it.hasNext();) {
				array.add(convert(it.next()));
			}
			return array;
		}
		return value;
	}

	@Override
	public String toString() {
		return toString(false);
	}
}
