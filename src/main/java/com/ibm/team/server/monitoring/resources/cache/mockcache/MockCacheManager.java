/*
 * Hands out named mock caches from a concurrent map. The first getCache for a name builds a
 * MockCache with the given config and stores it, and later calls with that name return that same
 * instance. The one-argument getCache supplies a PropertiesBasedCacheConfig built from the name.
 * After shutdown the map is null, so every later getCache throws CacheException.
 */
package com.ibm.team.server.monitoring.resources.cache.mockcache;

import com.ibm.team.server.monitoring.resources.cache.CacheException;
import com.ibm.team.server.monitoring.resources.cache.CacheNotAvailableException;
import com.ibm.team.server.monitoring.resources.cache.ICache;
import com.ibm.team.server.monitoring.resources.cache.ICacheConfig;
import com.ibm.team.server.monitoring.resources.cache.ICacheProvider;
import com.ibm.team.server.monitoring.resources.cache.PropertiesBasedCacheConfig;

import java.util.concurrent.ConcurrentHashMap;

import javax.management.MBeanServer;

public class MockCacheManager implements ICacheProvider {

	private ConcurrentHashMap<String, MockCache> cacheMgr = null;

	public MockCacheManager() {
		cacheMgr = new ConcurrentHashMap<String, MockCache>();
	}

	@Override
	public ICache getCache(String name) throws CacheNotAvailableException,
			CacheException {
		return getCache(name, new PropertiesBasedCacheConfig(name));
	}

	@Override
	public ICache getCache(String name, ICacheConfig config)
			throws CacheNotAvailableException, CacheException {

		checkMgrInitialized(config);
		MockCache cache = cacheMgr.get(name);
		if (cache == null) {
			// The config is applied only here, so a later call with a different config for an
			// existing name gets the old cache unchanged.
			cache = new MockCache(name, config);
			cacheMgr.put(name, cache);
		}
		return cache;
	}

	private void checkMgrInitialized(ICacheConfig config) throws CacheException {
		if (cacheMgr == null)
			throw new CacheException(
					"The cache manager has not been initialized");
	}

	@Override
	public void configChanged(ICacheConfig config) {
	}

	@Override
	public void shutdown() {
		cacheMgr = null;
	}

	@Override
	public void registerWithMBeanServer(MBeanServer server) {
	}

}
