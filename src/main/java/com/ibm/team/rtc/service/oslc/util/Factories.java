package com.ibm.team.rtc.service.oslc.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Makes the collections of the OSLC service, with their type arguments worked out by the compiler.
 */
public final class Factories {

	private Factories() {
		throw new RuntimeException(new StringBuilder("Do not create instances of ").append(getClass().getName()).toString()); //$NON-NLS-1$
	}

	public static <K, V> HashMap<K, V> hashMap() {
		return new HashMap<K, V>();
	}

	public static <K, V> HashMap<K, V> hashMap(int initialCapacity) {
		return new HashMap<K, V>(initialCapacity);
	}

	/**
	 * Returns a new map holding the mappings of the given one.
	 */
	public static <K, V> HashMap<K, V> hashMap(Map<? extends K, ? extends V> map) {
		return new HashMap<K, V>(map);
	}

	/**
	 * Returns a new map of the given entries; of entries with the same key, the last one wins.
	 */
	public static <K, V> HashMap<K, V> hashMap(Entry<? extends K, ? extends V>... entries) {
		HashMap<K, V> result = new HashMap<K, V>(2 * entries.length);
		for (Entry<? extends K, ? extends V> entry : entries) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}

	public static <T> ArrayList<T> arrayList() {
		return new ArrayList<T>();
	}

	public static <T> ArrayList<T> arrayList(int initialCapacity) {
		return new ArrayList<T>(initialCapacity);
	}

	/**
	 * Returns a new list holding the elements of the given collection, in its order.
	 */
	public static <T> ArrayList<T> arrayList(Collection<? extends T> elements) {
		return new ArrayList<T>(elements);
	}

	public static <T> HashSet<T> hashSet() {
		return new HashSet<T>();
	}

	/**
	 * Returns a new set holding the elements of the given collection.
	 */
	public static <T> HashSet<T> hashSet(Collection<? extends T> elements) {
		return new HashSet<T>(elements);
	}

	/**
	 * Returns a map entry of the key and value, not backed by any map.
	 */
	public static <K, V> Entry<K, V> entry(K key, V value) {
		return new AbstractMap.SimpleEntry<K, V>(key, value);
	}
}
