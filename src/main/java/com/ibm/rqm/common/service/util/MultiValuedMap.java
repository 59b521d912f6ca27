/*
 * Keeps a list of values per key, so the same key can collect several values, duplicates included,
 * in insertion order; put and putAll both go through internalList, which creates a key's list on
 * first use.
 */
package com.ibm.rqm.common.service.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultiValuedMap<K,V>  {

	Map<K,List<V>> collectionMap;
	
	public MultiValuedMap() {
		collectionMap = new HashMap<K,List<V>>();
	}
	
	public void putAll(K key, Collection<V> collection) {
		List<V> list = internalList(key);
		list.addAll(collection);
	}
	
	public void put(K key, V value) {
		List<V> list = internalList(key);
		list.add(value);
	}
	
	/**
	 * Returns the stored list itself, or null for a key never added.
	 */
	public Collection<V> getCollection(K key) {
		return collectionMap.get(key);
	}
	/**
	 * putAll with an empty collection still registers the key with an empty list.
	 */
	private List<V> internalList(K key) {
		List<V> list = collectionMap.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			collectionMap.put(key, list);
		}
		return list;
	}
	
	/**
	 * Copies all the values into a new list; the order across keys follows HashMap iteration.
	 */
	public List<V> values() {
		Collection<List<V>> allTheCollections = collectionMap.values();
		List<V> allTheValues = new ArrayList<V>();
		for (List<V> collection:allTheCollections) {
			allTheValues.addAll(collection);
		}
		return allTheValues;
	}
	
	public Set<K> keySet() {
		return collectionMap.keySet();
	}
}
