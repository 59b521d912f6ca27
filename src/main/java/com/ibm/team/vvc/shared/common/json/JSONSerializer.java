package com.ibm.team.vvc.shared.common.json;

import com.ibm.team.repository.common.json.IJSONSerializable;
import com.ibm.team.repository.common.json.JSONArray;
import com.ibm.team.repository.common.json.JSONObject;

import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.Map;

/**
 * Writes a map (as a JSON object) or a collection or array (as a JSON array) as JSON text that
 * JSONParser reads back; the values inside may be maps, collections, arrays, strings, numbers,
 * booleans and null. The writing is handed on to the repository's JSON values.
 */
public final class JSONSerializer {

	private JSONSerializer() {
	}

	public static void serialize(Writer writer, Object value) throws IOException {
		serialize(writer, value, false);
	}

	/**
	 * @param prettyPrint
	 *            when true, each member and element goes on its own line, indented by its depth
	 * @throws JSONSerializeException
	 *             where the value is no map, collection or array (JSON text is an object or an
	 *             array)
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static void serialize(Writer writer, Object value, boolean prettyPrint) throws IOException {
		IJSONSerializable json;
		if (value instanceof Map) {
			JSONObject object = new JSONObject();
			object.putAll((Map) value);
			json = object;
		} else if (value instanceof Iterable) {
			JSONArray array = new JSONArray();
			for (Object element : (Iterable) value) {
				array.add(element);
			}
			json = array;
		} else if (value instanceof Object[]) {
			JSONArray array = new JSONArray();
			array.addAll(Arrays.asList((Object[]) value));
			json = array;
		} else {
			throw new JSONSerializeException("JSON text is an object or an array, not " + value); //$NON-NLS-1$
		}
		json.serialize(writer, prettyPrint);
	}
}
