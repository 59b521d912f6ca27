/*
 * Keeps a bounded, versioned least-recently-used cache of JSON values in a Store namespace ending
 * in "@cache". A details record under the null key holds the cache version and the ids in access
 * order, oldest first. _updateAccess moves an id to the end and clearEntry removes it. putEntry
 * evicts from the front when the count limit is reached, when a write throws StorageException, and
 * while the total size exceeds the size limit. Each entry also keeps a caller version id, and
 * getEntry returns the value only when that id matches.
 */
package com.ibm.team.rtc.foundation.web.util;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojox.util.IllegalArgumentException;

public class PersistentCache extends DojoObject {
	private final int _version;
	private final int _limit;
	private Store _store;
	
	/**
	 * A null id maps to the bare namespace name in Store, so this record sits outside the prefixed
	 * keys that Store.clear_2 removes.
	 */
	private static final String CACHE_DETAILS = null; 
	/**
	 * Compared with size(), which Store reports after dividing by 1024.
	 */
	private static final long SIZE_LIMIT = 2560; // 2.5MB
	private static final int DEFAULT_LIMIT = 7; 

	/**
	 * @param version Only read from the cache if the cache version matches.
	 */
	@Overload
	public PersistentCache(String name, int version) {
		this(name, version, (Integer) JSConstants.VOID);
	}

	public PersistentCache(String name, int version, Integer limit) {
		if (name == null) {
			throw new IllegalArgumentException("name must not be null");
		}
				
		name += "@cache";

		// A void or null limit falls back to seven entries.
		this._limit = limit != null ? limit : DEFAULT_LIMIT;
		this._store = new Store(name, false);
		this._version =version;

		CacheDetails cache = (CacheDetails) _store.getEntry(CACHE_DETAILS);
		// Missing or malformed details reset the cache. If writing the fresh details throws
		// StorageException, the cache switches to an in-memory Store and resets that instead.
		if (cache == null || cache.version == null || cache.ids == null) {
			try {
				clear_2();
			} catch (StorageException e) {
				// Fall back to an in-memory store
				this._store = new Store(name, true);
				clear_2();
			}
		}
		else if (cache.version != this._version) {
			// A different stored version makes every existing entry unusable, so all of them are
			// dropped.
			clear_2();
		}
	}
	
	public void putEntry(String id, String versionId, Object value) {
		if (id == null) {
			throw new IllegalArgumentException("id cannot be null");
		}
		if (value == null) {
			throw new IllegalArgumentException("value must not be null");
		}
		if (versionId == null) {
			throw new IllegalArgumentException("versionId must not be null");
		}

		CacheDetails cache = (CacheDetails) _store.getEntry(CACHE_DETAILS);
		
		// Once the count limit is reached, the least recently used id at the front is evicted
		// before the new write.
		if (cache.ids.length >= _limit) {
			clearEntry(JSArrays.shift(cache.ids));
		}

		// On a quota failure, the partly written id is removed and the oldest id is evicted, then
		// the write is retried. If no ids remain, the loop ends and the value is not stored.
		while (true) {
			try {
				_store.putEntry(id, new Entry(versionId, value));
				_updateAccess(id);
			} catch(StorageException e) {
				clearEntry(id);
				if (cache.ids.length != 0) {
					clearEntry(JSArrays.shift(cache.ids));	
					continue;
				}
			}
			cache = (CacheDetails) _store.getEntry(CACHE_DETAILS); // reload _cache, as putEntry(id, value) may have failed
			break;
		}
	
		// Evicts oldest ids until the namespace's measured size is no more than SIZE_LIMIT.
		while (this.size() > SIZE_LIMIT) {
			clearEntry(JSArrays.shift(cache.ids));
		}
	}

	/**
	 * Get the cached entry.
	 * @param id Key
	 * @param versionId Only return if the stored version matches
	 * @return the cached object, null if nothing found
	 */
	public Object getEntry(String id, String versionId) {
		if (id == null) {
			throw new IllegalArgumentException("id cannot be null");
		}
		Entry cached = (Entry) _store.getEntry(id);
		if (cached == null) {
			return null;
		}
		// An entry with a different version id counts as a miss and is left in storage.
		if (cached.v != versionId) {
			return null;
		}
		// A hit counts as an access and moves the id to the most recent end.
		_updateAccess(id);
		return cached.o;
	}

	public void clearEntry(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id cannot be null");
		}
		_store.clearEntry(id);
		CacheDetails cache = (CacheDetails) _store.getEntry(CACHE_DETAILS);
		int i = JSArrays.indexOf(cache.ids, id);
		// An id absent from the access list is only removed from storage, and the details stay
		// unchanged.
		if (i > -1) {
			JSArrays.splice(cache.ids, i, 1);
			_store.putEntry(CACHE_DETAILS, cache);
		}
	}

	/**
	 * Clear out the entire cache
	 */
	public void clear_2() throws StorageException {
		_store.clear_2();
		// Rewrites the details with the current version and an empty access list.
		_store.putEntry(CACHE_DETAILS, new CacheDetails(this._version, new String[0]));
	}
	
	public long size() {
		return _store.size();
	}

	/**
	 * Record an access for the LRU ordering
	 */
	private void _updateAccess(String id) {
		// Removing the id and then pushing it keeps the list duplicate-free, with the least
		// recently used id at the front.
		CacheDetails cache = (CacheDetails) _store.getEntry(CACHE_DETAILS);
		int i = JSArrays.indexOf(cache.ids, id);
		if (i != -1) {
			JSArrays.splice(cache.ids, i, 1);
		}
		JSArrays.push(cache.ids, id);
		_store.putEntry(CACHE_DETAILS, cache);
	}

	private static class CacheDetails {
		public final Integer version;
		public final String[] ids;

		public CacheDetails(Integer version, String[] ids) {
			this.version = version;
			this.ids = ids;
		}
	}

	/**
	 * Stored form of each cached value, paired with the caller's version id that getEntry checks.
	 */
	private static class Entry {
		// Short field names, as they are the keys of the stored JSON
		public final String v;
		public final Object o;

		public Entry(String versionId, Object value) {
			this.v = versionId;
			this.o = value;
		}
	}
}
