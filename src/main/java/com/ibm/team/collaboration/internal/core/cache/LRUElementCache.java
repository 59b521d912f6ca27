package com.ibm.team.collaboration.internal.core.cache;

/**
 * The bounded, least-recently-put cache that the collaboration caches are made of; the work is
 * done by the planning client's cache of the same name, which takes the same maximum and
 * initial size.
 * 
 * @param <K>
 *            the key type
 * @param <V>
 *            the value type
 */
public class LRUElementCache<K, V> extends com.ibm.team.apt.internal.client.util.LRUElementCache<K, V> {

	private static final long serialVersionUID = 1L;

	/**
	 * @param maxSize
	 *            the most entries the cache keeps
	 * @param initialSize
	 *            the initial capacity of the map
	 */
	public LRUElementCache(int maxSize, int initialSize) {
		super(maxSize, initialSize);
	}
}
