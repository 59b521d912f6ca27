package com.ibm.team.jfs.internal.app.http.cache;

import com.ibm.team.http.cache.HttpCacheEntry;
import com.ibm.team.http.cache.IHttpCacheService;
import com.ibm.team.jfs.app.cache.ICache;

import java.util.Date;
import java.util.concurrent.TimeoutException;

/**
 *  HTTP cache provides persistence by wrapping an ICache.
 */
public class HttpCache implements IHttpCacheService {
	
	/**
	 * Every entry lives under this one key, the class's simple name, so renaming the class changes
	 * the key and older entries are no longer found.
	 */
	private static final String CACHE_KEY = HttpCache.class.getSimpleName();
	
	/**
	 * Volatile so that a cache replaced through setCache is seen by callers on other threads.
	 */
	private volatile ICache cache;

	/**
	 * Creates an instance.
	 * 
	 * @param cache the underlying cache for persistence
	 */
	public HttpCache(ICache cache) {
		setCache(cache);
	}

	/**
	 * @see com.ibm.team.http.cache.IHttpCacheService#get(java.lang.String)
	 */
	public HttpCacheEntry get(String url) {
		HttpCacheEntry entry = null;
		try {
			// A bad argument or a timeout is swallowed, so null here means the entry is missing or
			// the lookup failed.
			entry = (HttpCacheEntry) cache.get(CACHE_KEY, url);
		} catch (IllegalArgumentException e) {
			// ignore
		} catch (TimeoutException e) {
			// TODO log debug
			e.printStackTrace();
		}
		return entry;
	}

	/**
	 * Returns the underlying cache.
	 * 
	 * @return the underlying cache
	 */
	public ICache getCache() {
		return cache;
	}

	/**
	 * @see com.ibm.team.http.cache.IHttpCacheService#remove(java.lang.String)
	 */
	public HttpCacheEntry remove(String url) {
		HttpCacheEntry entry = null;
		try {
			entry = (HttpCacheEntry) cache.remove(CACHE_KEY, url);
		} catch (IllegalArgumentException e) {
			// ignore
		} catch (TimeoutException e) {
			// TODO log debug
			e.printStackTrace();
		}
		return entry;
	}

	/**
	 * @see com.ibm.team.http.cache.IHttpCacheService#set(com.ibm.team.http.cache.HttpCacheEntry)
	 */
	public void set(HttpCacheEntry entry) {
		// The entry's URL is the item key that get and remove look up by.
		final String itemKey = entry.getUrl();
		try {
			final Date expirationDate = entry.getExpirationDate();
			if (expirationDate != null) {
				final long time = expirationDate.getTime();
				// The cache takes a java.sql.Date, built from the same millisecond time.
				final java.sql.Date date = new java.sql.Date(time);
				cache.setWithExpiration(CACHE_KEY, itemKey, entry, date);
			} else {
				// Without an expiration date the entry is stored with no expiry.
				cache.set(CACHE_KEY, itemKey, entry);
			}
		} catch (IllegalArgumentException e) {
			// ignore
		} catch (TimeoutException e) {
			// TODO log debug
			e.printStackTrace();
		}
	}

	/**
	 * Re/sets the underlying cache.  For internal use. 
	 * 
	 * @param cache the underlying cache
	 */
	public void setCache(ICache cache) {
		this.cache = cache;
	}

}
