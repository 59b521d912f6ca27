package com.ibm.team.integration.core.common.json;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * A JSON object of the integration code: a {@link com.ibm.team.json.JSONObject}. The objects and
 * arrays read by {@link #parse(Reader)} are of this package's types.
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
	 * @throws IOException if the text is no JSON object or cannot be read
	 */
	public static JSONObject parse(Reader reader) throws IOException {
		return (JSONObject) adopt(com.ibm.team.repository.common.json.JSONObject.parse(reader));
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
