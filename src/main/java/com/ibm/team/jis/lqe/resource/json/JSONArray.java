package com.ibm.team.jis.lqe.resource.json;

import java.io.IOException;
import java.io.Reader;

/**
 * A JSON array of the query engine: a {@link com.ibm.team.json.JSONArray}. The objects and
 * arrays read by {@link #parse(Reader)} are of this package's types.
 */
public class JSONArray extends com.ibm.team.json.JSONArray implements IJSONSerializable {

	private static final long serialVersionUID = 1L;

	public JSONArray() {
		super();
	}

	public JSONArray(int initialCapacity) {
		super(initialCapacity);
	}

	/**
	 * Reads a JSON array from JSON text.
	 *
	 * @throws IOException if the text is no JSON array or cannot be read
	 */
	public static JSONArray parse(Reader reader) throws IOException {
		try {
			return (JSONArray) JSONObject.adopt(com.ibm.team.json.JSONArray.parse(reader));
		} catch (com.ibm.team.json.DeserializationException e) {
			throw new DeserializationException(e.getMessage(), e.getCause());
		}
	}
}
