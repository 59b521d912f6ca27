/*
 * Hands out the maps, value holders and signals of a node that is not in a cluster, each kept by
 * name in one of three concurrent maps so that later requests for a name get the same structure.
 * Nothing is serialized: the serializers passed in go unused and entries hold the objects
 * themselves.
 */
package com.ibm.team.jfs.app.distributed;

import java.lang.management.ManagementFactory;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * The distributed data service of a server that is not in a cluster: its maps, values and
 * signals live in this node's memory. The same name gives the same structure within the node.
 */
public class InMemoryDataService implements IDistributedDataService {

	/**
	 * Both getMap overloads draw on this map, so a cache name gives the same map whichever
	 * overload asks.
	 */
	private final ConcurrentMap<String, InMemoryMap<?, ?>> maps = new ConcurrentHashMap<String, InMemoryMap<?, ?>>();
	/**
	 * Kept apart from maps, so a value holder and a map with the same name do not share entries.
	 */
	private final ConcurrentMap<String, InMemoryMap<?, ?>> values = new ConcurrentHashMap<String, InMemoryMap<?, ?>>();
	private final ConcurrentMap<String, InMemorySignal> signals = new ConcurrentHashMap<String, InMemorySignal>();

	@SuppressWarnings("unchecked")
	private static <K, V> InMemoryMap<K, V> named(ConcurrentMap<String, InMemoryMap<?, ?>> all, String name) {
		// Reading first avoids creating a map when the name is known; when two threads both miss,
		// putIfAbsent lets only one created map in and the other thread takes the one that won.
		InMemoryMap<?, ?> map = all.get(name);
		if (map == null) {
			InMemoryMap<?, ?> created = new InMemoryMap<K, V>();
			map = all.putIfAbsent(name, created);
			if (map == null) {
				map = created;
			}
		}
		// The cast is unchecked, so every caller of one name must use the same key and value
		// types.
		return (InMemoryMap<K, V>) map;
	}

	@Override
	public <K, V> IDistributedMap<K, V, DistributedOperationException> getMap(String cacheName,
			IDistributedMap.Serializer<K, String> keySerializer, IDistributedMap.Serializer<V, byte[]> valueSerializer)
			throws DistributedOperationException {
		return named(maps, cacheName);
	}

	@Override
	public <V> IDistributedMap<String, V, DistributedOperationException> getMap(String cacheName,
			IDistributedMap.Serializer<V, byte[]> valueSerializer) throws DistributedOperationException {
		return named(maps, cacheName);
	}

	@Override
	public <V> IDistributedValue<V, DistributedOperationException> getValueHolder(String valueName,
			IDistributedMap.Serializer<V, byte[]> serializer) throws DistributedOperationException {
		InMemoryMap<String, V> map = named(values, valueName);
		// A new holder on each call, but over the one map of that name, so holders of one name see
		// each other's compareAndSet.
		return new MapBasedDistributedValue<V, DistributedOperationException>(map);
	}

	@Override
	public IDistributedSignal<DistributedOperationException> getSignal(String signalName)
			throws DistributedOperationException {
		// Same get-then-putIfAbsent as named, so one name gives one signal, and its count of
		// triggers seen is shared by every caller of that name.
		InMemorySignal signal = signals.get(signalName);
		if (signal == null) {
			InMemorySignal created = new InMemorySignal();
			signal = signals.putIfAbsent(signalName, created);
			if (signal == null) {
				signal = created;
			}
		}
		return signal;
	}

	@Override
	public boolean isInCluster() {
		return false;
	}

	/** @return the name of this process, as the runtime gives it (such as "pid@host") */
	@Override
	public String humanReadableNodeId() {
		return ManagementFactory.getRuntimeMXBean().getName();
	}
}
