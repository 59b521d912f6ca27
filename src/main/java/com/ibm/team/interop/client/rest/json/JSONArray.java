package com.ibm.team.interop.client.rest.json;

import com.ibm.team.repository.common.json.IJSONSerializable;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

/**
 * A JSON array of the interop REST client: a list of JSON values (see {@link JSONObject}). Its
 * toString is its compact JSON text.
 */
@SuppressWarnings("rawtypes")
public class JSONArray extends ArrayList implements IJSONSerializable {

	private static final long serialVersionUID = 1L;

	public JSONArray() {
		super();
	}

	/**
	 * Reads a JSON array from JSON text.
	 *
	 * @throws IOException if the text is no JSON array or cannot be read
	 */
	public static JSONArray parse(Reader reader) throws IOException {
		return (JSONArray) JSONObject.convert(com.ibm.team.repository.common.json.JSONArray.parse(reader));
	}

	@Override
	public String toString() {
		return toString(false);
	}
}
