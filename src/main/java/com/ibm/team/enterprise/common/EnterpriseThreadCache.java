package com.ibm.team.enterprise.common;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache kept per thread for the length of one request or build, split into named subcaches.
 * A thread sets it up with {@link #init()} and drops it with {@link #clear()}; a subcache holds
 * values only once it is enabled with {@link #enableSubcache(String)}. Without a cache or an
 * enabled subcache, put does nothing and get answers null.
 */
public final class EnterpriseThreadCache {

	private static final ThreadLocal<Map<String, Map<Object, Object>>> CACHE = new ThreadLocal<Map<String, Map<Object, Object>>>();

	private EnterpriseThreadCache() {
	}

	/**
	 * Sets up an empty cache, with no subcache enabled, for the running thread.
	 */
	public static void init() {
		CACHE.set(new HashMap<String, Map<Object, Object>>());
	}

	/**
	 * Drops the cache of the running thread.
	 */
	public static void clear() {
		CACHE.remove();
	}

	/**
	 * Enables the named subcache of the running thread's cache, when the thread has one.
	 */
	public static void enableSubcache(String subcache) {
		Map<String, Map<Object, Object>> cache = CACHE.get();
		if (cache != null && !cache.containsKey(subcache)) {
			cache.put(subcache, new HashMap<Object, Object>());
		}
	}

	public static boolean isSubcacheEnabled(String subcache) {
		return getSubcache(subcache) != null;
	}

	public static void put(String subcache, Object key, Object value) {
		Map<Object, Object> values = getSubcache(subcache);
		if (values != null) {
			values.put(key, value);
		}
	}

	public static Object get(String subcache, Object key) {
		Map<Object, Object> values = getSubcache(subcache);
		return values == null ? null : values.get(key);
	}

	private static Map<Object, Object> getSubcache(String subcache) {
		Map<String, Map<Object, Object>> cache = CACHE.get();
		return cache == null ? null : cache.get(subcache);
	}
}
