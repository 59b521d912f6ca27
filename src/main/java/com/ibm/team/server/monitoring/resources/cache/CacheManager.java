package com.ibm.team.server.monitoring.resources.cache;

import com.ibm.team.server.monitoring.Activator;
import com.ibm.team.server.monitoring.ISmarterServerBundleListener;
import com.ibm.team.server.monitoring.resources.cache.mockcache.MockCacheManager;

import javax.management.MBeanServer;

/**
 * Convenience class for access to a {@link ICache} object thru the {@link #INSTANCE} singleton.
 * This is the main access point to a smarter server instance local {@link ICache}.
 * 
 * For smarter server diagnostic and automated shutdown / re-activation the {@link CacheManager} implements {@link ISmarterServerBundleListener}.
 * It registers to the event manager and shuts down the caches when the SmarterServer bundle is stopped.
 */
public class CacheManager implements ISmarterServerBundleListener {

	private ICacheProvider cacheProvider = null;
	private static final long GB = 1024 * 1024 * 1024;
	
	public static final CacheManager INSTANCE = new CacheManager();
	
	CacheManager() {
		// The provider is always a MockCacheManager, and every cache call and shutdown delegates
		// to it.
		cacheProvider = new MockCacheManager();
		// Registering in the constructor makes the singleton receive bundle events from class load
		// on, so stopping the bundle shuts the provider down.
		Activator.registerEventListener(this);
	}
	
	public ICache getCache(String cacheName) throws CacheNotAvailableException, CacheException {
		return getCache(cacheName, new PropertiesBasedCacheConfig(cacheName));
	}
	
	@Override
	public void onSmarterServerBundleStarted() {
		// nothing to do here
	}
	
	@Override
	public void onSmarterServerBundleStopped() {
		cacheProvider.shutdown();
	}
	
	public void registerWithMBeanServer(MBeanServer server) {
		cacheProvider.registerWithMBeanServer(server);
	}
	
	public ICache getCache(String cacheName, ICacheConfig config) throws CacheNotAvailableException, CacheException {
		// Must run before the cache is built: this call also loads the server configuration that
		// the config getters read.
		config.managerChanged(cacheProvider);
		return cacheProvider.getCache(cacheName, config);
	}
	
	/**
	 * Performs no checks and never throws.
	 */
	public static void checkDirectory(String path, boolean warnOnInsufficientSpace) throws CacheException{
		// no checks are performed
	}
}
