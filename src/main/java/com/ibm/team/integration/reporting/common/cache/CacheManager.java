package com.ibm.team.integration.reporting.common.cache;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands out the application's caches by name. The caches are held in memory for the life of the
 * application; asking twice for the same name gives the same cache.
 */
public class CacheManager {

	private static final CacheManager INSTANCE = new CacheManager();

	private final Map<String, ILayeredCache> caches = new ConcurrentHashMap<String, ILayeredCache>();

	private CacheManager() {
	}

	public static CacheManager getManager() {
		return INSTANCE;
	}

	/**
	 * The cache of the given name, created empty on first use.
	 */
	public ILayeredCache getCache(String name) {
		synchronized (caches) {
			ILayeredCache cache = caches.get(name);
			if (cache == null) {
				cache = new MemoryCache();
				caches.put(name, cache);
			}
			return cache;
		}
	}

	/**
	 * A cache held in a concurrent map. Expired entries are dropped when they are read, removed or
	 * purged.
	 */
	private static final class MemoryCache implements ILayeredCache {

		private final Map<String, Entry> entries = new ConcurrentHashMap<String, Entry>();

		public Object get(String key) {
			Entry entry = entries.get(key);
			if (entry == null) {
				return null;
			}
			if (entry.hasExpired(System.currentTimeMillis())) {
				entries.remove(key, entry);
				return null;
			}
			return entry.value;
		}

		public void set(String key, Object value) {
			entries.put(key, new Entry(value, Long.MAX_VALUE));
		}

		public void setWithExpiration(String key, Object value, Date expiration) {
			entries.put(key, new Entry(value, expiration == null ? Long.MAX_VALUE : expiration.getTime()));
		}

		public Object remove(String key) {
			Entry entry = entries.remove(key);
			if (entry == null || entry.hasExpired(System.currentTimeMillis())) {
				return null;
			}
			return entry.value;
		}

		public void purgeAllItems() {
			entries.clear();
		}

		public void purgeExpiredItems() {
			long now = System.currentTimeMillis();
			for (Iterator<Entry> it = entries.values().iterator(); it.hasNext();) {
				if (it.next().hasExpired(now)) {
					it.remove();
				}
			}
		}
	}

	private static final class Entry {
		final Object value;
		final long expiresAt;

		Entry(Object value, long expiresAt) {
			this.value = value;
			this.expiresAt = expiresAt;
		}

		boolean hasExpired(long now) {
			return now > expiresAt;
		}
	}
}
