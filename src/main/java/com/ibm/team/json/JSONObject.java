package com.ibm.team.json;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;
import java.util.Iterator;
import java.util.Map;

/**
 * A JSON object: a map from names to JSON values. It is a
 * {@link com.ibm.team.repository.common.json.JSONObject}; the objects and arrays read by
 * {@link #parse(Reader)} and {@link #parseAny(Reader)} are of this package's types.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONObject extends com.ibm.team.repository.common.json.JSONObject implements IJSONSerializable {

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
		ReadFailures text = new ReadFailures(reader);
		try {
			return (JSONObject) adopt(com.ibm.team.repository.common.json.JSONObject.parse(text));
		} catch (IOException e) {
			throw text.asThrown(e);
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
		ReadFailures text = new ReadFailures(reader);
		try {
			return adopt(com.ibm.team.repository.common.json.JSONObject.parseAny(text));
		} catch (IOException e) {
			throw text.asThrown(e);
		}
	}

	/**
	 * The reader that the repository's JSON parser reads from, noting whether reading failed, so
	 * that a failure of the parser on text it could read is told apart from one of the reader.
	 */
	static class ReadFailures extends FilterReader {

		private boolean failed;

		ReadFailures(Reader reader) {
			super(reader);
		}

		@Override
		public int read() throws IOException {
			try {
				return super.read();
			} catch (IOException e) {
				failed = true;
				throw e;
			}
		}

		@Override
		public int read(char[] buffer, int offset, int length) throws IOException {
			try {
				return super.read(buffer, offset, length);
			} catch (IOException e) {
				failed = true;
				throw e;
			}
		}

		/**
		 * @return the reader's own failure as it was, or the parser's as a DeserializationException
		 */
		IOException asThrown(IOException e) {
			return failed ? e : new DeserializationException(e.getMessage(), e);
		}
	}

	/**
	 * @return the value read by the repository's JSON parser, with its objects and arrays, at
	 *         every depth, as this package's JSONObject and JSONArray
	 */
	static Object adopt(Object value) {
		if (value instanceof com.ibm.team.repository.common.json.JSONObject && !(value instanceof JSONObject)) {
			JSONObject result = new JSONObject();
			for (Iterator it = ((Map) value).entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				result.put(entry.getKey(), adopt(entry.getValue()));
			}
			return result;
		}
		if (value instanceof com.ibm.team.repository.common.json.JSONArray && !(value instanceof JSONArray)) {
			com.ibm.team.repository.common.json.JSONArray values = (com.ibm.team.repository.common.json.JSONArray) value;
			JSONArray result = new JSONArray(values.size());
			for (Iterator it = values.iterator(); it.hasNext();) {
				result.add(adopt(it.next()));
			}
			return result;
		}
		return value;
	}
}
