package com.ibm.team.repository.service;

import com.ibm.team.jfs.app.distributed.IDistributedMap.Serializer;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Entry point for state and signalling shared across cluster nodes. Callers check isInCluster
 * before relying on cross-node behaviour, as the tracer task does on activation.
 */
public interface IDistributedOperationService {

	/**
	 * Key/value pairs of type K and V respectively that must be accessible
	 * concurrently and consistently across the cluster. All java.util.Map
	 * operations are supported as well as the addition of the putIfAbsent()
	 * operation.
	 * <p>
	 * The <K, V> generic type parameters are used to provide compile-time type
	 * verification but at runtime the key and value parameters are converted to
	 * byte[] by the serializers passed into the constructor which in-turn are
	 * the serializers that have been registered using the
	 * ExtensionRegistryService.
	 * </p>
	 * <p>
	 * The key serialization MUST be deterministic since a byte array compare is
	 * used to determine if a key is present in the map.
	 * </p>
	 * <p>
	 * Each map operation is atomic across the cluster.
	 * </p>
	 * 
	 * @param name
	 *            globally unique name associated with this map
	 * @param keySerializer
	 *            serializes and deserializes the keys
	 * @param valueSerializer
	 *            serializer and deserializes the values
	 * @return reference to the new distributed map or an exception if a map with that same name
	 * already exists.
	 * @throws TeamRepositoryException
	 */
	<K, V> IDistributedMap<K, V> getMap(String mapName, Serializer<K, String> keySerializer, Serializer<V, byte[]> valueSerializer)
	throws TeamRepositoryException;

	/**
	 * Key/value pairs of type K and V respectively that must be accessible
	 * concurrently and consistently across the cluster. All java.util.Map
	 * operations are supported as well as the addition of the putIfAbsent()
	 * operation.
	 * 
	 * Note as this operation is potentially destructive, the name should
	 * be unique to avoid one client from effectively wiping out the configuration of another.
	 * 
	 * <p>
	 * The <K, V> generic type parameters are used to provide compile-time type
	 * verification but at runtime the key and value parameters are converted to
	 * byte[] by the serializers passed into the constructor which in-turn are
	 * the serializers that have been registered using the
	 * ExtensionRegistryService.
	 * </p>
	 * <p>
	 * The key serialization MUST be deterministic since a byte array compare is
	 * used to determine if a key is present in the map.
	 * </p>
	 * <p>
	 * Each map operation is atomic across the cluster.
	 * </p>
	 * @param override if true, there is a map with that name already and it should be replaced, with all of the values it contains, if any.
	 * @param name
	 *            globally unique name associated with this map
	 * @param keySerializer
	 *            serializes and deserializes the keys
	 * @param valueSerializer
	 *            serializer and deserializes the values
	 * @return reference to the new distributed map or an exception if a map with that same name
	 * already exists.
	 * @throws TeamRepositoryException
	 */
	<K, V> IDistributedMap<K, V> getMapWithOverride(boolean override, String mapName, Serializer<K, String> keySerializer, Serializer<V, byte[]> valueSerializer)
	throws TeamRepositoryException;


	/**
	 * Key/value pairs of type K and V respectively that must be accessible
	 * concurrently and consistently across the cluster. All java.util.Map
	 * operations are supported as well as the addition of the putIfAbsent()
	 * operation.
	 * <p>
	 * The <K, V> generic type parameters are used to provide compile-time type
	 * verification but at runtime the key and value parameters are converted to
	 * byte[] by the serializers passed into the constructor which in-turn are
	 * the serializers that have been registered using the
	 * ExtensionRegistryService.
	 * </p>
	 * <p>
	 * Each map operation is atomic across the cluster.
	 * </p>
	 * 
	 * @param name
	 *            globally unique name associated with this map
	 * @param valueSerializer
	 *            serializer and deserializes the values
	 * @return reference to the new distributed map or an exception if a map with that same name
	 * already exists.
	 * @throws TeamRepositoryException
	 */
	<V> IDistributedMap<String, V> getStringKeyedMap(String name, Serializer<V, byte[]> valueSerializer)
	throws TeamRepositoryException;

	/**
	 * Value of type V that is accessible concurrently and consistently across
	 * the cluster. All java.util.IDistributedValue operations are supported as
	 * well as the addition of the getAndSet() and compareAndSet() operations.
	 * <p>
	 * The <V> generic type parameter is used to provide compile-time type
	 * verification but at runtime the value parameter is converted to byte[] by
	 * the serializers passed into the constructor which in-turn is the
	 * serializer that have been registered using the ExtensionRegistryService.
	 * </p>
	 * <p>
	 * Each value set operation is atomic across the cluster.
	 * </p>
	 * 
	 * @param name
	 *            globally unique name associated with this value
	 * @param valueSerializer
	 *            serializer and deserializes the value
	 * @return reference to the new distributed value or an exception if a value with that same name
	 * already exists.
	 * @throws TeamRepositoryException
	 */
	<V> IDistributedValue<V> getValueHolder(String name, Serializer<V, byte[]> valueSerializer)
	throws TeamRepositoryException;

	/**
	 * A signal that is set to cause a method invocation to start or end across
	 * the cluster. All java.util.IDistributedSignal operations are supported.
	 * 
	 * @param name
	 *            globally unique name associated with this value
	 * @return a distributed signal
	 * @throws TeamRepositoryException
	 */
	IDistributedSignal getSignal(String name)
	throws TeamRepositoryException;

	/**
	 * Delete a signal in CCM by name.
	 * This is not strictly required, but better than closing an untrashable signal and leaving
	 * it layinog around in CCM.
	 *
	 * The name of the signal.
	 * @throws TeamRepositoryException
	 */


	void deleteSignal(String name)
		throws TeamRepositoryException;
	/**
	 * @return true if this repository is running in a cluster.
	 */
	boolean isInCluster();

	/**
	 * Returns a human readable ID for the current node. Please note that while the ID is unique, the node name is
	 * not!
	 *
	 * @return human readable ID for the current node.
	 */
	String humanReadableNodeId();

	/**
	 * Fixes the exception type parameter of the generic signal interface to
	 * TeamRepositoryException. Callers in this layer therefore handle just that checked exception.
	 * It adds no members.
	 */
	public interface IDistributedSignal extends com.ibm.team.jfs.app.distributed.IDistributedSignal<TeamRepositoryException>{
	}

	/**
	 * Same binding for the distributed map: the map operations declare TeamRepositoryException.
	 * Key and value serializers are supplied through getMap, getMapWithOverride or
	 * getStringKeyedMap.
	 */
	public interface IDistributedMap<K, V> extends com.ibm.team.jfs.app.distributed.IDistributedMap<K, V, TeamRepositoryException>{
	}

	/**
	 * Same binding for the single distributed value returned by getValueHolder.
	 */
	public interface IDistributedValue<V> extends com.ibm.team.jfs.app.distributed.IDistributedValue<V, TeamRepositoryException>{
	}
}
