// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.core.utils;

import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * A fixed-size map over an array of keys and an array of values at the same positions.
 */
public class SimpleMap extends AbstractMap<String,Object> {

	private final String[] keys;
	private final Object[] values;

	public SimpleMap(String[] keys, Object[] values) {
		if (keys.length != values.length)
			throw new IllegalArgumentException("keys and values differ in length: " + keys.length + " and " + values.length);
		this.keys = keys;
		this.values = values;
	}

	@Override
	public Object get(Object key) {
		for (int i = 0; i < keys.length; i++)
			if (keys[i] == null ? key == null : keys[i].equals(key))
				return values[i];
		return null;
	}

	@Override
	public Object put(String key, Object value) {
		for (int i = 0; i < keys.length; i++)
			if (keys[i] == null ? key == null : keys[i].equals(key)) {
				Object old = values[i];
				values[i] = value;
				return old;
			}
		throw new IllegalArgumentException("No such key: " + key);
	}

	@Override
	public Set<Map.Entry<String,Object>> entrySet() {
		return new AbstractSet<Map.Entry<String,Object>>() {
			public int size() {
				return keys.length;
			}
			public Iterator<Map.Entry<String,Object>> iterator() {
				return new Iterator<Map.Entry<String,Object>>() {
					int i;
					public boolean hasNext() {
						return i < keys.length;
					}
					public Map.Entry<String,Object> next() {
						if (i >= keys.length)
							throw new NoSuchElementException();
						final int j = i++;
						return new AbstractMap.SimpleEntry<String,Object>(keys[j], values[j]) {
							private static final long serialVersionUID = 1L;
							@Override
							public Object setValue(Object v) {
								values[j] = v;
								return super.setValue(v);
							}
						};
					}
				};
			}
		};
	}
}
