package com.ibm.team.collaboration.internal.jabber.core.provider;

/**
 * The bounded, least-recently-put cache of the jabber provider; it is the collaboration core's
 * cache under this package's name.
 * 
 * @param <K>
 *            the key type
 * @param <V>
 *            the value type
 */
public class LRUElementCache<K, V> extends com.ibm.team.collaboration.internal.core.cache.LRUElementCache<K, V> {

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
