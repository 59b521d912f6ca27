/*
 * An in-memory cache service that stores values under keys combined from a cache key and an item
 * key in one map, with each entry carrying an expiration date. All reads and writes of the map
 * happen while holding internalCacheLock. Expired entries are dropped lazily when read or removed,
 * or in bulk by the purge methods. Before an entry is discarded, any value that implements
 * ICachedItem is told through expired(). Each successful read also records the value in a
 * fixed-size ring of recently read items.
 */
package com.ibm.team.jrs.service.cache.internal;

import com.ibm.team.jrs.service.cache.ICacheProviderService;
import com.ibm.team.jrs.service.cache.ICachedItem;
import com.ibm.team.repository.service.AbstractService;

import java.sql.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class SimpleMemoryCacheService extends AbstractService implements ICacheProviderService {
	
	private final static int DEFAULT_CACHE_SIZE = 1000;  // default cache size is 1000 items
	private final static int DEFAULT_STICKY_PERCENTAGE = 10;  // share of the cache held in the sticky list
	
	// in memory cache - using a HashMap for O(1) get/put
	private long defaultExpirationMillis = 2 * 60 * 1000;  // 2 minute default TTL
	private int maxCacheSize = DEFAULT_CACHE_SIZE;  // default cache size is 1000 items
	private Map<String, SimpleMemoryCacheEntry> internalCache = null;
	private Object internalCacheLock = new Object();
	
	// a quick place to hold onto 10% of the cache 
	private Object[] cacheStickyItems = null;
	/**
	 * Slot count of the ring, set to maxCacheSize divided by DEFAULT_STICKY_PERCENTAGE, so 1000
	 * gives 100 slots; a maximum below 10 gives 0 slots and disables the ring.
	 */
	private int maxStickyItems = 0;
	/**
	 * Index of the slot written last; it advances before each write, so the first item lands in
	 * slot 1.
	 */
	private int currentStickyItem = 0;

	
	/**
	 * Must run before any cache call, because it creates the map and the ring that the other
	 * methods use.
	 */
	public void initialize() {
		this.internalCache = new HashMap<String, SimpleMemoryCacheEntry>(this.maxCacheSize);
		this.maxStickyItems = this.maxCacheSize / DEFAULT_STICKY_PERCENTAGE;
		this.cacheStickyItems = new Object[this.maxStickyItems];
	}

	

	@Override
	public void activate() {
		try {
			// Both config values are read before initialize so that the map and the ring are sized
			// from the configured maximum; any Throwable is only logged at debug level.
			defaultExpirationMillis = this.getLongConfigProperty("cache.expiration.default");
			maxCacheSize = this.getIntegerConfigProperty("cache.maxsize");
			this.initialize();
		} catch (Throwable t) {
			this.getLog().debug(t.toString());
		}
	}

	/**
	 * Keeps a reference to each of the last maxStickyItems values read, overwriting the oldest
	 * slot; with 100 slots, the 101st read replaces the value stored 100 reads earlier.
	 */
	private void addMRU(Object item) {
		// add an item to the 'stick' list of items
		if ((this.cacheStickyItems != null) && (this.maxStickyItems>0) && (item != null)) {
			this.currentStickyItem++;
			if (this.currentStickyItem == this.maxStickyItems)
				this.currentStickyItem = 0;
			this.cacheStickyItems[this.currentStickyItem] = item;
		}
	}
	
	
	/**
	 * Values that are not ICachedItem are dropped with no callback.
	 */
	private void removeManagedItem(SimpleMemoryCacheEntry entry) {
		if (entry.get() instanceof ICachedItem) {
			ICachedItem item = (ICachedItem) entry.get();
			item.expired();
		}
	}
	
	
	
	
	/**
	 * Joins the two key parts, so cacheKey "A" with itemKey "b" becomes "A::b".
	 */
	private static final String  MERGE_KEY = "%s::%s";
	
	@Override
	public Object get(String cacheKey, String itemKey) throws TimeoutException {
		String key = String.format(MERGE_KEY, cacheKey, itemKey);
		synchronized (internalCacheLock) {
			SimpleMemoryCacheEntry entry = internalCache.get(key);
			if (entry != null) {
				if (!entry.hasExpired()) {
					this.addMRU(entry.get());  // add to the sticky list
					return entry.get();
				} else {
					// The stale entry is evicted here on read, and the caller gets null as if the
					// key were absent.
					this.removeManagedItem(entry);
					internalCache.remove(key);
				}
			}
			return null;
		}
	}

	@Override
	public byte[] getBytes(String cacheKey, String itemKey) throws TimeoutException {
		// Throws ClassCastException if the stored value is not a byte array.
		return (byte[]) this.get(cacheKey, itemKey);
	}
	
	@Override
	public void purgeAllItems() {
		synchronized (internalCacheLock) {
			Iterator<String> iterator = this.internalCache.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				SimpleMemoryCacheEntry entry = this.internalCache.get(key);
				this.removeManagedItem(entry);
				// Removing through the iterator keeps the keySet iteration valid while the map
				// shrinks.
				iterator.remove();
			}
		}
	}
	
	@Override
	public void purgeExpiredItems() {
		Date now = new Date(System.currentTimeMillis());
		
		synchronized (internalCacheLock) {
			Iterator<String> iterator = this.internalCache.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				SimpleMemoryCacheEntry entry = this.internalCache.get(key);
				// An entry is purged if it expires by the time captured before taking the lock, or
				// if wasCollected reports it.
				if (entry.willExpireBy(now) || entry.wasCollected()) {
					 this.removeManagedItem(entry);
					 iterator.remove();
				}
			}
		}
	}

	@Override
	public Object remove(String cacheKey, String itemKey) throws TimeoutException {
		String key = String.format(MERGE_KEY, cacheKey, itemKey);
		synchronized (internalCacheLock) {
			SimpleMemoryCacheEntry entry = internalCache.remove(key);
			if (entry != null) {
				if (!entry.hasExpired()) {
					// A live value is handed back without an expired() callback, because the
					// caller now holds it.
					return entry.get();
				} else {
					this.removeManagedItem(entry);
				}
			}
			return null;
		}
	}

	@Override
	public void set(String cacheKey, String itemKey, Object item, Date expiration) throws TimeoutException {
		String key = String.format(MERGE_KEY, cacheKey, itemKey);
		synchronized (internalCacheLock) {
			// Stores only while the map holds fewer than maxCacheSize entries; otherwise the call
			// changes nothing.
			if (this.internalCache.size() < this.maxCacheSize) {
				SimpleMemoryCacheEntry entry = new SimpleMemoryCacheEntry(item, expiration);
				if (internalCache.containsKey(key)) {
					SimpleMemoryCacheEntry old = this.internalCache.get(key);
					this.removeManagedItem(old);
				}
				internalCache.put(key, entry);
			}
		}
	}

	@Override
	public void update(String cacheKey, String itemKey, Object item,
			Date expiration) throws TimeoutException {
		
		String key = String.format(MERGE_KEY, cacheKey, itemKey);
		// clean up the old item.
		synchronized (internalCacheLock) {
			// Only keys already present are replaced; for an absent key the call does nothing.
			if (internalCache.containsKey(key)) {
				SimpleMemoryCacheEntry old = this.internalCache.get(key);
				this.removeManagedItem(old);
				SimpleMemoryCacheEntry entry = new SimpleMemoryCacheEntry(item, expiration);
				internalCache.put(key, entry);
			}
		}
				
	}

	@Override
	public long getDefaultTimeoutMillis() {
		return this.defaultExpirationMillis; 
	}

	@Override
	public int size() {
		return this.internalCache.size();
	}

	@Override
	public byte[] removeBytes(String cacheKey, String itemKey) throws TimeoutException {
		return (byte[]) this.remove(cacheKey, itemKey);
	}

	@Override
	public void setBytes(String cacheKey, String itemKey, byte[] item,
			Date expiration) throws TimeoutException {
		this.set(cacheKey, itemKey, item, expiration);
	}

	@Override
	public void updateBytes(String cacheKey, String itemKey, byte[] item,
			Date expiration) throws TimeoutException {
		this.update(cacheKey, itemKey, item, expiration);
		
	}

}
