/*
 * Keeps cached values in memory, one LocalMemcacheEntry per key, with every read or write of the
 * map made under internalCacheLock. Expired entries are dropped lazily when get or remove finds
 * them, or in bulk by purgeExpiredItems, which also drops entries whose soft reference was
 * collected. When an entry is replaced, purged or found expired, an IManagedItem it holds is told
 * through its expired method. Values recently stored or read are also held in a small ring of
 * strong references, so they are not collected right away.
 */
package com.ibm.team.lpa.common.http.client.cache;

import com.ibm.team.jfs.app.cache.CacheFuture;
import com.ibm.team.jfs.app.cache.ICacheProvider;
import com.ibm.team.jfs.app.cache.IManagedItem;

import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LocalMemcacheProvider implements ICacheProvider {
	private static final int		DEFAULT_CACHE_SIZE					= 1000;
	private static final long		DEFAULT_EXPIRATION_MILLIS			= 120000L;
	private static final int		DEFAULT_STICKY_PERCENTAGE			= 90;

	private int						maxCacheSize;
	private long					defaultExpirationMillis;

	/**
	 * Internal table of cached entries, by key.
	 */
	private Map<String, LocalMemcacheEntry>	internalCache;

	/**
	 * Internal sync object to pass to <code>synchronized</code> to protect access to the internal cache.
	 */
	private final Object			internalCacheLock					= new Object();

	/**
	 * Ring of strong references written by addMRU; its length is maxCacheSize /
	 * DEFAULT_STICKY_PERCENTAGE, so the default 1000 gives 1000 / 90 = 11 slots, and a cache of
	 * fewer than 90 items gets none.
	 */
	private Object[] 				cacheStickyItems;
	private int						maxStickyItems;
	private int						currentStickyItem;

	public LocalMemcacheProvider() {
		this(DEFAULT_CACHE_SIZE, DEFAULT_EXPIRATION_MILLIS);
	}

	public LocalMemcacheProvider(int maxCacheItems, long defaultExpirationMillis) {
		this.maxCacheSize = maxCacheItems;
		this.defaultExpirationMillis = defaultExpirationMillis;

		initialize();
	}

	/**
	 * The index moves before the write, so from a fresh start the first object lands in slot 1 and
	 * slot 0 is filled only after wrapping; the oldest reference is then overwritten. Called only
	 * while internalCacheLock is held.
	 */
	private void addMRU(Object obj) {
		if (cacheStickyItems != null && maxStickyItems > 0 && obj != null) {
			currentStickyItem += 1;
			if (currentStickyItem == maxStickyItems) {
				currentStickyItem = 0;
			}
			cacheStickyItems[currentStickyItem] = obj;
		}
	}

	private int estimateHashedCollectionSize(int size) {
		if (size <= 0) return 0;
		// Size the internal table so it doesn't rehash before holding maxCacheSize items.
		// Default loadFactor is 0.75.
		int slots = (size*4/3) + 1;
		// Integer arithmetic: for the default 1000 items, 1000*4/3 = 1333, plus 1 gives 1334
		// initial slots.
		return slots;
	}

	public Object get(String uri) {
		synchronized (internalCacheLock) {
			LocalMemcacheEntry entry = internalCache.get(uri);
			if (entry != null) {
				if (!entry.hasExpired()) {
					Object obj = entry.get();
					addMRU(obj);
					return obj; // possibly null
				}
				removeManagedItem(entry);
				// If we found an entry in the cache but it's been expired, then remove it.
				// This is an alternative strategy to doing a purgeExpired every once in a while.
				internalCache.remove(uri);
			}
			return null;
		}
	}

	/**
	 * A CacheFuture is waited on and replaced by its result, or by null if its get throws; a
	 * result that is neither null nor a byte array makes the final cast throw ClassCastException.
	 */
	public byte[] getBytes(String uri) {
		Object obj = get(uri);
		if (obj instanceof CacheFuture<?>) {
			@SuppressWarnings("unchecked")
			CacheFuture<Object> future = (CacheFuture<Object>) obj;
			try {
				obj = future.get();
			}
			catch (Exception e) {
				obj = null;
			}
		}
		return (byte[]) obj;
	}

	public long getDefaultTimeoutMillis() {
		return this.defaultExpirationMillis;
	}

	public long getMaxItems() {
		return maxCacheSize;
	}

	private void initialize() {
		int size = estimateHashedCollectionSize(maxCacheSize);
		internalCache = new HashMap<String, LocalMemcacheEntry>(size);
		maxStickyItems = maxCacheSize / DEFAULT_STICKY_PERCENTAGE;
		cacheStickyItems = new Object[maxStickyItems];
	}

	public void purgeAllItems() {
		synchronized (internalCacheLock) {
			Set<String> keys = internalCache.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				LocalMemcacheEntry cacheEntry = internalCache.get(key);
				removeManagedItem(cacheEntry);
				iter.remove();
			}
		}
	}

	public void purgeExpiredItems() {
		long cur = System.currentTimeMillis();
		Date now = new Date(cur);
		synchronized (internalCacheLock) {
			Set<String> keys = internalCache.keySet();
			Iterator<String> iter = keys.iterator();
			while (iter.hasNext()) {
				String key = iter.next();
				LocalMemcacheEntry entry = internalCache.get(key);
				// Both tests use one timestamp taken before the lock; a collected entry gives null
				// to removeManagedItem, so no expired call is made for it.
				if (entry.willExpireBy(now) || entry.wasCollected()) {
					removeManagedItem(entry);
					iter.remove();
				}
			}
		}
	}

	/**
	 * The entry leaves the map either way, but only an expired one has its managed item notified;
	 * a live value is handed back to the caller.
	 */
	public Object remove(String uri) {
		synchronized (internalCacheLock) {
			LocalMemcacheEntry entry = internalCache.remove(uri);
			if (entry != null) {
				if (!entry.hasExpired()) {
					return entry.get(); // possibly null
				}
				removeManagedItem(entry);
				// otherwise it was expired, and we will clear it.
			}
			return null;
		}
	}

	/**
	 * A pending CacheFuture is dropped without waiting and null is returned, though its entry is
	 * still removed.
	 */
	public byte[] removeBytes(String uri) {
		Object obj = remove(uri);
		if (obj instanceof CacheFuture<?>) {
			obj = null;
		}
		return (byte[]) obj;
	}

	private void removeManagedItem(LocalMemcacheEntry entry) {
		Object obj = entry.get();
		if (obj instanceof IManagedItem) {
			IManagedItem managed = (IManagedItem) obj;
			managed.expired();
		}
	}

	public void set(String uri, Object obj, Date expires) {
		synchronized (internalCacheLock) {
			// Once the map holds maxCacheSize entries a new key is silently ignored, while an
			// existing key can still be replaced after its old managed item is notified.
			if (internalCache.size() < maxCacheSize || internalCache.containsKey(uri)) {
				LocalMemcacheEntry entry = new LocalMemcacheEntry(obj, expires);
				if (internalCache.containsKey(uri)) {
					LocalMemcacheEntry oldEntry = internalCache.get(uri);
					removeManagedItem(oldEntry);
				}
				internalCache.put(uri, entry);
				addMRU(obj);
			}
		}
	}

	public void setBytes(String uri, byte[] bytes, Date expires) {
		set(uri, bytes, expires);
	}

	public int size() {
		synchronized (internalCacheLock) {
			return internalCache.size();
		}
	}

	/**
	 * Only replaces an existing key and never adds one, so no capacity check is made.
	 */
	public void update(String uri, Object obj, Date expires) {
		synchronized (internalCacheLock) {
			if (internalCache.containsKey(uri)) {
				LocalMemcacheEntry oldEntry = internalCache.get(uri);
				removeManagedItem(oldEntry);

				LocalMemcacheEntry entry = new LocalMemcacheEntry(obj, expires);
				internalCache.put(uri, entry);
				addMRU(obj);
			}
		}
	}

	public void updateBytes(String uri, byte[] bytes, Date expires) {
		update(uri, bytes, expires);
	}

}
