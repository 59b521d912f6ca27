package com.ibm.team.json;

import java.io.IOException;
import java.io.Reader;

/**
 * A JSON array: a list of JSON values. It is a
 * {@link com.ibm.team.repository.common.json.JSONArray}; the objects and arrays read by
 * {@link #parse(Reader)} are of this package's types.
 */
public class JSONArray extends com.ibm.team.repository.common.json.JSONArray implements IJSONSerializable {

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
	 * @throws DeserializationException if the text is no JSON array
	 * @throws IOException if the text cannot be read
	 */
	public static JSONArray parse(Reader reader) throws IOException {
		JSONObject.ReadFailures text = new JSONObject.ReadFailures(reader);
		try {
			return (JSONArray) JSONObject.adopt(com.ibm.team.repository.common.json.JSONArray.parse(text));
		} catch (IOException e) {
			throw text.asThrown(e);
		}
	}
}
