package com.ibm.team.workitem.capture.internal.json;

import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object of the work item capture tool: a map from names to JSON values. It is a
 * {@link com.ibm.team.repository.common.json.JSONObject}; the objects and arrays read by
 * {@link #parse(Reader)} are, at every depth, of this package's types.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends com.ibm.team.repository.common.json.JSONObject {

	private static final long serialVersionUID= 1L;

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
	 * @return the value read by the repository's JSON parser, with its objects and arrays as this
	 *         package's JSONObject and JSONArray
	 */
	static Object adopt(Object value) {
		if (value instanceof com.ibm.team.repository.common.json.JSONObject && !(value instanceof JSONObject)) {
			JSONObject result= new JSONObject();
			for (Iterator it= ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry= (Map.Entry) it.next();
				result.put(entry.getKey(), adopt(entry.getValue()));
			}
			return result;
		}
		if (value instanceof com.ibm.team.repository.common.json.JSONArray && !(value instanceof JSONArray)) {
			JSONArray result= new JSONArray();
			for (Iterator it= ((com.ibm.team.repository.common.json.JSONArray) value).iterator(); it.hasNext();) {
				result.add(adopt(it.next()));
			}
			return result;
		}
		return value;
	}
}
