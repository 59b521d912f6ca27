/*
 * Generic key-value store that forwards every operation to a SoftValueMap. It adds no locking of
 * its own, so QueryCache synchronizes on the instance around each access.
 */
package com.ibm.team.internal.filesystem.ui.queries;

import com.ibm.team.repository.rcp.common.collection.SoftValueMap;

import java.util.Map;

public final class MruCache<K,V> {
	
	private SoftValueMap<K,V> mapKeysOntoValues;
	
	public MruCache() {
		mapKeysOntoValues = new SoftValueMap<K,V>();
	}
	
	public void clear() {
		mapKeysOntoValues.clear();
	}
	
	public void put(K key, V value) {
		mapKeysOntoValues.put(key, value);
	}
	
	public V get(K key) {
		return (V) mapKeysOntoValues.get(key);
	}
	
	public boolean containsKey(K key) {
		return mapKeysOntoValues.containsKey(key);
	}
	
	public void remove(K key) {
		mapKeysOntoValues.remove(key);
	}

	public void putAll(Map<K, V> toPut) {
		mapKeysOntoValues.putAll(toPut);
	}
}
