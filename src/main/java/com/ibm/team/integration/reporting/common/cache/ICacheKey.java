package com.ibm.team.integration.reporting.common.cache;

/**
 * Data that knows the key it is cached under.
 */
public interface ICacheKey {

	/**
	 * The key the data is cached under.
	 */
	public String getCacheKey();
}
