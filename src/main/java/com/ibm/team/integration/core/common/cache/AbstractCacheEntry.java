package com.ibm.team.integration.core.common.cache;

import java.util.Date;

/**
 * Base of the cache entries that expire at a fixed time, given when the entry is made.
 */
public abstract class AbstractCacheEntry implements ICacheEntry {

	private final Date expiration;

	protected AbstractCacheEntry(Date expiration) {
		this.expiration = expiration;
	}

	public Date getExpiration() {
		return expiration;
	}

	public long millisToExpiration() {
		long left = expiration.getTime() - System.currentTimeMillis();
		return left > 0 ? left : 0;
	}
}
