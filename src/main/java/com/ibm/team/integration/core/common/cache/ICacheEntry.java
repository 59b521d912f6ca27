package com.ibm.team.integration.core.common.cache;

import java.util.Date;

/**
 * A value kept in an expiring cache: it knows when it expires.
 */
public interface ICacheEntry {

	/**
	 * @return the time at which this entry expires
	 */
	Date getExpiration();

	/**
	 * @return the milliseconds left until the expiration, 0 once it has passed
	 */
	long millisToExpiration();

	/**
	 * @return a new entry for the same value
	 */
	ICacheEntry newEntry();
}
