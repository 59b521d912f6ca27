package com.ibm.team.jfs.app.distributed;

/**
 * Hands out the data structures that the nodes of a cluster share, by name: the same name gives
 * the same shared structure on every node.
 */
public interface IDistributedDataService {

	<K, V> IDistributedMap<K, V, DistributedOperationException> getMap(String cacheName,
			IDistributedMap.Serializer<K, String> keySerializer, IDistributedMap.Serializer<V, byte[]> valueSerializer)
			throws DistributedOperationException;

	/** @return the map of the name, with string keys */
	<V> IDistributedMap<String, V, DistributedOperationException> getMap(String cacheName,
			IDistributedMap.Serializer<V, byte[]> valueSerializer) throws DistributedOperationException;

	<V> IDistributedValue<V, DistributedOperationException> getValueHolder(String valueName,
			IDistributedMap.Serializer<V, byte[]> serializer) throws DistributedOperationException;

	IDistributedSignal<DistributedOperationException> getSignal(String signalName) throws DistributedOperationException;

	/** @return whether this node is one of a cluster (else the structures are this node's alone) */
	boolean isInCluster();

	/** @return a name of this node that a person can read in logs and admin pages */
	String humanReadableNodeId();
}
