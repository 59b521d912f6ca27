package com.ibm.team.repository.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Counts how often each key was seen, in the order the keys were first seen. Putting all of
 * another count map adds its counts to these.
 */
public class CountMap extends LinkedHashMap<String, Integer> {

	private static final long serialVersionUID = 1L;

	/**
	 * Counts the key once more.
	 */
	public void increment(String key) {
		add(key, 1);
	}

	/**
	 * Adds the given counts to these.
	 */
	@Override
	public void putAll(Map<? extends String, ? extends Integer> counts) {
		for (Map.Entry<? extends String, ? extends Integer> entry : counts.entrySet()) {
			add(entry.getKey(), entry.getValue() == null ? 0 : entry.getValue().intValue());
		}
	}

	private void add(String key, int count) {
		Integer old = get(key);
		put(key, Integer.valueOf(old == null ? count : old.intValue() + count));
	}
}
