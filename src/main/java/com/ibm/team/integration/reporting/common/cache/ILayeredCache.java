package com.ibm.team.integration.reporting.common.cache;

import java.util.Date;

/**
 * A named cache of values by string key, handed out by {@link CacheManager}. An entry may carry an
 * expiration date; an expired entry is no longer returned.
 */
public interface ILayeredCache {

	/**
	 * The value cached under the key, or null when there is none or it has expired.
	 */
	public Object get(String key);

	/**
	 * Caches the value under the key with no expiration, replacing any entry there.
	 */
	public void set(String key, Object value);

	/**
	 * Caches the value under the key until the given date, replacing any entry there.
	 */
	public void setWithExpiration(String key, Object value, Date expiration);

	/**
	 * Removes the entry under the key.
	 *
	 * @return the value that was cached there and had not expired, or null
	 */
	public Object remove(String key);

	/**
	 * Removes every entry.
	 */
	public void purgeAllItems();

	/**
	 * Removes the entries whose expiration date has passed.
	 */
	public void purgeExpiredItems();
}
