package com.ibm.team.jfs.app.distributed;

import java.util.List;
import java.util.Set;

/**
 * A map that the nodes of a cluster share: what one node puts, the others see. Keys travel as
 * strings and values as bytes, made by the {@link Serializer}s the map was created with. Its
 * operations are atomic as those of a ConcurrentMap are.
 *
 * @param <K> the key type
 * @param <V> the value type
 * @param <E> the exception its operations throw when the shared store fails
 */
public interface IDistributedMap<K, V, E extends Exception> {

	/**
	 * Turns keys or values into the form in which they are stored and sent (a string for keys,
	 * bytes for values) and back.
	 *
	 * @param <T> the type of the key or value
	 * @param <S> the stored form
	 */
	public interface Serializer<T, S> {

		S serialize(T object) throws DistributedOperationException;

		T deserialize(S serialized) throws DistributedOperationException;
	}

	/**
	 * A serializer built from other serializers, such as one for a collection that serializes its
	 * elements with another. The parts can be read and set, so that a node can make one with its
	 * no-argument constructor and give it the parts another node named.
	 *
	 * @param <T> the type of the key or value
	 * @param <S> the stored form
	 */
	public interface CompositeSerializer<T, S> extends Serializer<T, S> {

		/** @return the serializers this one is built from, in order */
		List<Serializer<?, byte[]>> getComponentSerializers();

		/** Sets the serializers this one is built from, in the order getComponentSerializers gives them. */
		void setComponentSerializers(List<Serializer<?, byte[]>> componentSerializers);
	}

	/** @return the value of the key, or null if it has none */
	V get(K key) throws E;

	/** Sets the value of the key. @return its previous value, or null */
	V put(K key, V value) throws E;

	/** Sets the value of the key unless it has one. @return the value it had, or null if it was set */
	V putIfAbsent(K key, V value) throws E;

	/** Sets the value of the key to newValue if it is oldValue. @return whether it was replaced */
	boolean replace(K key, V oldValue, V newValue) throws E;

	/** Removes the key if its value is value. @return whether it was removed */
	boolean remove(K key, V value) throws E;

	/** Removes the key. @return the value it had, or null */
	V remove(K key) throws E;

	/** @return whether {@link #getKeys()} and {@link #containsKey(Object)} are supported */
	boolean allowsGetKeys() throws E;

	/**
	 * @return the keys of the map
	 * @throws UnsupportedOperationException if the map cannot list its keys
	 */
	Set<K> getKeys() throws E, UnsupportedOperationException;

	/**
	 * @return whether the key has a value
	 * @throws UnsupportedOperationException if the map cannot list its keys
	 */
	boolean containsKey(K key) throws E, UnsupportedOperationException;

	/** Lets go of this node's resources for the map; the shared entries stay. */
	void destroy();
}
