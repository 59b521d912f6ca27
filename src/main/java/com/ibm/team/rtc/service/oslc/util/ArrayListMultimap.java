package com.ibm.team.rtc.service.oslc.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link Multimap} that keeps the values of each key in a list, in the order they were put
 * (a value may be held more than once), and its keys in the order they first came.
 */
public final class ArrayListMultimap<K, V> implements ListMultimap<K, V> {

	private final Map<K, List<V>> fMap = new LinkedHashMap<K, List<V>>();

	private ArrayListMultimap() {
	}

	public static <K, V> ArrayListMultimap<K, V> create() {
		return new ArrayListMultimap<K, V>();
	}

	public boolean put(K key, V value) {
		List<V> values = fMap.get(key);
		if (values == null) {
			values = new ArrayList<V>();
			fMap.put(key, values);
		}
		return values.add(value);
	}

	/**
	 * Returns a copy of the values of the key, empty when it has none.
	 */
	public Collection<V> get(K key) {
		List<V> values = fMap.get(key);
		return values == null ? new ArrayList<V>() : new ArrayList<V>(values);
	}

	public boolean remove(K key, V value) {
		List<V> values = fMap.get(key);
		if (values == null || !values.remove(value)) {
			return false;
		}
		if (values.isEmpty()) {
			fMap.remove(key);
		}
		return true;
	}

	/**
	 * Removes the key and returns its values, empty when it had none.
	 */
	public Collection<V> removeAll(K key) {
		List<V> values = fMap.remove(key);
		return values == null ? new ArrayList<V>() : values;
	}

	public void clear() {
		fMap.clear();
	}

	public Set<K> keySet() {
		return Collections.unmodifiableSet(fMap.keySet());
	}

	public Iterable<Map.Entry<K, V>> entries() {
		List<Map.Entry<K, V>> result = new ArrayList<Map.Entry<K, V>>();
		for (Map.Entry<K, List<V>> entry : fMap.entrySet()) {
			for (V value : entry.getValue()) {
				result.add(new AbstractMap.SimpleImmutableEntry<K, V>(entry.getKey(), value));
			}
		}
		return result;
	}

	public Iterable<Map.Entry<K, Collection<V>>> multiEntries() {
		List<Map.Entry<K, Collection<V>>> result = new ArrayList<Map.Entry<K, Collection<V>>>();
		for (Map.Entry<K, List<V>> entry : fMap.entrySet()) {
			Collection<V> values = Collections.unmodifiableList(new ArrayList<V>(entry.getValue()));
			result.add(new AbstractMap.SimpleImmutableEntry<K, Collection<V>>(entry.getKey(), values));
		}
		return result;
	}

	public void putAll(Multimap<? extends K, ? extends V> multimap) {
		for (Map.Entry<? extends K, ? extends V> entry : multimap.entries()) {
			put(entry.getKey(), entry.getValue());
		}
	}
}
