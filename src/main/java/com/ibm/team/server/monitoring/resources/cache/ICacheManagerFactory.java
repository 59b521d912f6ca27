package com.ibm.team.server.monitoring.resources.cache;

/**
 * Factories of this type are responsible to provide an ICacheProvider
 */
public interface ICacheManagerFactory {

	/**
	 * Creates the provider through which caches are obtained and shut down.
	 */
	public ICacheProvider createCacheManager();
}
