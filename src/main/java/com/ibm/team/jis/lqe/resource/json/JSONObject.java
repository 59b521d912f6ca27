package com.ibm.team.jis.lqe.resource.json;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON object of the query engine: a {@link com.ibm.team.json.JSONObject}. The objects and
 * arrays read by {@link #parse(Reader)} and {@link #parseAny(Reader)} are of this package's
 * types.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends com.ibm.team.json.JSONObject implements IJSONSerializable {

	private static final long serialVersionUID = 1L;

	public JSONObject() {
		super();
	}

	/**
	 * Reads a JSON object from JSON text.
	 *
	 * @throws DeserializationException if the text is no JSON object
	 * @throws IOException if the text cannot be read
	 */
	public static JSONObject parse(Reader reader) throws IOException {
		try {
			return (JSONObject) adopt(com.ibm.team.json.JSONObject.parse(reader));
		} catch (com.ibm.team.json.DeserializationException e) {
			throw new DeserializationException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * Reads a JSON object or array from JSON text.
	 *
	 * @return a JSONObject or a JSONArray
	 * @throws DeserializationException if the text is neither
	 * @throws IOException if the text cannot be read
	 */
	public static Object parseAny(Reader reader) throws IOException {
		try {
			return adopt(com.ibm.team.json.JSONObject.parseAny(reader));
		} catch (com.ibm.team.json.DeserializationException e) {
			throw new DeserializationException(e.getMessage(), e.getCause());
		}
	}

	/**
	 * @return the value read by the JSON parser, with its objects and arrays, at every depth, as
	 *         this package's JSONObject and JSONArray
	 */
	static Object adopt(Object value) {
		if (value instanceof Map && !(value instanceof JSONObject)) {
			JSONObject result = new JSONObject();
			for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				result.put(entry.getKey(), adopt(entry.getValue()));
			}
			return result;
		}
		if (value instanceof List && !(value instanceof JSONArray)) {
			List values = (List) value;
			JSONArray result = new JSONArray(values.size());
			for (Iterator it = values.iterator(); it.hasNext();) {
				result.add(adopt(it.next()));
			}
			return result;
		}
		return value;
	}
}
