/*
 * Declares a cache contract in which items are stored, read and removed by a cache key plus an
 * item key, with a per-item expiry and purges of expired or all items.
 */
package com.ibm.team.jrs.service.cache.internal;

import java.sql.Date;
import java.util.concurrent.TimeoutException;

/**
 * Cache provider service interface.
 */

public interface ICacheProviderService {

	public final static String CACHE_KEY_ANY = null;

	public Object get(String cacheKey, String itemKey) throws TimeoutException;

	/**
	 * The expiry is a java.sql.Date, which subclasses java.util.Date.
	 */
	public void set(String cacheKey, String itemKey, Object item, Date expire) throws TimeoutException;

	public Object remove(String cacheKey, String itemKey) throws TimeoutException;

	public void purgeExpiredItems();

	public void purgeAllItems();

	public long getDefaultTimeoutMillis();

}
