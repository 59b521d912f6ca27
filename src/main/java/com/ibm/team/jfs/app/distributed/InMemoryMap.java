package com.ibm.team.jfs.app.distributed;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * A distributed map of a single node: the entries are held in this node's memory, for a server
 * that is not in a cluster or for data that stays on one node. Null keys and values are not
 * allowed.
 */
public class InMemoryMap<K, V> implements IDistributedMap<K, V, DistributedOperationException> {

	private final ConcurrentMap<K, V> entries = new ConcurrentHashMap<K, V>();

	@Override
	public V get(K key) throws DistributedOperationException {
		return entries.get(key);
	}

	@Override
	public V put(K key, V value) throws DistributedOperationException {
		return entries.put(key, value);
	}

	@Override
	public V putIfAbsent(K key, V value) throws DistributedOperationException {
		return entries.putIfAbsent(key, value);
	}

	@Override
	public boolean replace(K key, V oldValue, V newValue) throws DistributedOperationException {
		return entries.replace(key, oldValue, newValue);
	}

	@Override
	public boolean remove(K key, V value) throws DistributedOperationException {
		return entries.remove(key, value);
	}

	@Override
	public V remove(K key) throws DistributedOperationException {
		return entries.remove(key);
	}

	@Override
	public boolean allowsGetKeys() throws DistributedOperationException {
		return true;
	}

	@Override
	public Set<K> getKeys() throws DistributedOperationException {
		return new HashSet<K>(entries.keySet());
	}

	@Override
	public boolean containsKey(K key) throws DistributedOperationException {
		return entries.containsKey(key);
	}

	@Override
	public void destroy() {
		entries.clear();
	}
}
