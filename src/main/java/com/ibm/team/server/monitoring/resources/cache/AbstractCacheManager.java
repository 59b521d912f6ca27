/*
 * Base cache provider. Its final one-argument getCache builds a default properties-based config
 * for the name and passes it to the abstract two-argument getCache, which subclasses implement.
 */
package com.ibm.team.server.monitoring.resources.cache;

public abstract class AbstractCacheManager implements ICacheProvider {
	
	@Override
	public abstract ICache getCache(String cacheName, ICacheConfig config) throws CacheNotAvailableException, CacheException;
	
	protected abstract void onConfigChanged(ICacheConfig config);
	
	@Override
	public final ICache getCache(String cacheName) throws CacheNotAvailableException, CacheException {
		return getCache(cacheName, new PropertiesBasedCacheConfig(cacheName));
	}
}
