package com.ibm.team.repository.common.json;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * A JSON array: a list of JSON values, which are null, strings, booleans, numbers, JSON objects
 * and JSON arrays.
 */
@SuppressWarnings("rawtypes")
public class JSONArray extends ArrayList implements IJSONSerializable {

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
		Object value = new JSONParser(reader).parseDocument();
		if (!(value instanceof JSONArray)) {
			throw new IOException("JSON text is not an array"); //$NON-NLS-1$
		}
		return (JSONArray) value;
	}

	@Override
	public String toString() {
		return toString(false);
	}
}
