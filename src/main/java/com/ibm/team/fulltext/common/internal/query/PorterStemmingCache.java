package com.ibm.team.fulltext.common.internal.query;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache for Porter stemming - maps from stemmed word to unstemmed word
 */
public class PorterStemmingCache {
	
	/**
	 * One map per thread, so no locking; until initialize runs on a thread, get returns null and
	 * put is ignored.
	 */
	private static ThreadLocal<Map> cache = new ThreadLocal<Map>();
	
	/**
	 * Create a new cache - replacing the existing cache in ThreadLocal
	 * This should only be called once on the thread from where the query is run.
	 */
	protected static void initialize() {
		cache.set(new HashMap<String, String>());
	}
	
	/**
	 * Get the original word for a porter stemmed word from the cache
	 * @param porterStemmedText Porter-stemmed word
	 * @return Non-stemmed word
	 */
	public static String get(String porterStemmedText) {
		Map<String, String> map = (Map<String, String>)cache.get();
		if (map == null)
			return null;
		return (String)map.get(porterStemmedText);
	}
	
	/**
	 * Put an item in the cache
	 * @param porterStemmedText Porter-stemmed word
	 * @param origText Original word
	 */
	public static void put(String porterStemmedText, String origText) {
		Map<String, String> map = (Map<String, String>)cache.get();
		if (map == null)
			return;
		// The first original word stored for a stem wins; later words with the same stem are
		// dropped.
		if (!map.containsKey(porterStemmedText)) {
			map.put(porterStemmedText, origText);
		}
	}

	/**
	 * Discard the cache of the current thread
	 */
	public static void clear() {
		// After this, put is ignored until initialize is called again.
		if (cache.get() != null)
			cache.set(null);
	}
	
}
