// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.ibm.juno.core.json.JsonParser;
import com.ibm.juno.core.json.JsonSerializer;
import com.ibm.juno.core.parser.ParseException;

/**
 * An ordered map of names to parsed or to-be-serialised values, with typed getters.
 */
public class ObjectMap extends LinkedHashMap<String,Object> {
	private static final long serialVersionUID = 1L;

	public ObjectMap() {
	}

	public ObjectMap(Map<String,?> m) {
		super(m);
	}

	/** Parses a JSON object (quotes around names and single quotes are optional). */
	public ObjectMap(CharSequence json) throws ParseException {
		if (json != null && json.toString().trim().length() > 0)
			putAll(JsonParser.DEFAULT.parse(json.toString(), ObjectMap.class));
	}

	public ObjectMap append(String key, Object value) {
		put(key, value);
		return this;
	}

	public <T> T get(Class<T> type, String key) {
		return BeanContext.DEFAULT.convertToType(get(key), type);
	}

	public <T> T get(ClassMeta<T> type, String key) {
		return type.getBeanContext().convertToType(get(key), type);
	}

	public String getString(String key) {
		Object o = get(key);
		return o == null ? null : o.toString();
	}

	public Boolean getBoolean(String key) {
		return get(Boolean.class, key);
	}



	public ObjectMap getObjectMap(String key) {
		return get(ObjectMap.class, key);
	}

	public ObjectList getObjectList(String key) {
		return get(ObjectList.class, key);
	}

	@SuppressWarnings("unchecked")
	public List<Object> getList(String key) {
		return get(ObjectList.class, key);
	}

	@Override
	public String toString() {
		return JsonSerializer.DEFAULT_LAX.toString(this);
	}
}
