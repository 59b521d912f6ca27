// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core;

import com.ibm.juno.core.parser.ParseException;

/**
 * A JSON object: an {@link ObjectMap} whose getters give {@link JsonMap}s and {@link JsonList}s.
 */
public class JsonMap extends ObjectMap {
	private static final long serialVersionUID = 1L;

	public JsonMap() {
	}

	/** Parses a JSON object (quotes around names and single quotes are optional). */
	public JsonMap(CharSequence json) throws ParseException {
		super(json);
	}

	@Override
	public JsonMap append(String key, Object value) {
		put(key, value);
		return this;
	}

	public JsonMap getJsonMap(String key) {
		return get(JsonMap.class, key);
	}

	public JsonList getJsonList(String key) {
		return get(JsonList.class, key);
	}
}
