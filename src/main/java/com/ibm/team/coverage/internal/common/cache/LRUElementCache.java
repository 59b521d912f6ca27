package com.ibm.team.coverage.internal.common.cache;

import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

/**
 * A cache that carries out an LRU strategy for a restricted number of entries.
 * 
 * @param <K>
 *            the key type
 * @param <V>
 *            the value type
 * @see LinkedHashMap
 */
public final class LRUElementCache<K, V> extends LinkedHashMap<K, V> {
	
	/** The Serial Version UID. */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Answers the ratio of heap space that this cache should utilize.
	 * 
	 * @return the ratio of heap space that this cache should utilize
	 */
	public static double getHeapRatio() {
		long max= Runtime.getRuntime().maxMemory();
		// An unbounded heap counts as 4; otherwise there is one unit per 64 MiB. For example, a
		// 512 MiB maximum heap gives 8.0, so a 2048-entry base becomes 16384 entries.
		double ratio= (max == Long.MAX_VALUE) ? 4.0 : max / (64 * 1024 * 1024.0);
		return ratio;
	}
	
	/** The maximum size of the cache. */
	private final int fMaxSize;
	
	/**
	 * Constructs a new cache with the specified maximum cache size.
	 * 
	 * @param maximumSize
	 *            the maximum size of this cache
	 */
	public LRUElementCache(final int maximumSize) {
		Assert.isLegal(maximumSize > 0, "Size must be positive"); //$NON-NLS-1$
		fMaxSize= maximumSize;
	}

	/**
	 * Adds the specified value to the cache, and returns any existing value
	 * associated with the specified key.
	 * <p>
	 * Note: The limited space cache simply removes an LRU element if necessary.
	 * </p>
	 * 
	 * @param key
	 *            the key to associate with the value
	 * @param value
	 *            the value to associate with the key
	 * @return the value already associated with the key, if any, otherwise
	 *         <code>null</code>
	 */
	@Override
	public V put(K key, V value) {
		// Removing first makes a re-put move the key to the tail. The map keeps insertion order,
		// so get alone does not refresh an entry, and eviction drops the entry put longest ago.
		V old= remove(key);
		super.put(key, value);
		return old;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.util.LinkedHashMap#removeEldestEntry(java.util.Map.Entry)
	 */
	@Override
	protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
		// Checked after every insertion, so exactly one eldest entry is dropped and the size never
		// stays above fMaxSize.
		if ( size() > fMaxSize )
			return true;
		return false;
	}

}
