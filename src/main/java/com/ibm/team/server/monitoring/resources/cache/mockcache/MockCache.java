/*
 * Keeps cache entries in a ConcurrentHashMap with no eviction, expiry or events. Put, get, exists
 * and remove go straight to the map, while pinning, listeners and scheduled tasks are accepted and
 * ignored. MockCacheManager creates one instance per name.
 */
package com.ibm.team.server.monitoring.resources.cache.mockcache;

import com.ibm.team.server.monitoring.resources.cache.CacheException;
import com.ibm.team.server.monitoring.resources.cache.ICache;
import com.ibm.team.server.monitoring.resources.cache.ICacheConfig;
import com.ibm.team.server.monitoring.resources.cache.ICacheEventListener;
import com.ibm.team.server.monitoring.resources.cache.ICacheTask;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public class MockCache implements ICache {

	private String name;
	private ICacheConfig config;
	private ConcurrentHashMap<Serializable, Serializable> cache = null;

	public MockCache(String name, ICacheConfig config) {
		this.name = name;
		this.config = config;
		cache = new ConcurrentHashMap<Serializable, Serializable>();
	}

	@Override
	public void put(Serializable key, Serializable value) throws CacheException {
		// ConcurrentHashMap rejects null keys and values with NullPointerException, so null cannot
		// be stored here.
		cache.put(key, value);
	}

	@Override
	public Object get(Serializable key) throws CacheException {
		return cache.get(key);
	}

	@Override
	public boolean exists(Serializable key) throws CacheException {
		return cache.containsKey(key);
	}

	@Override
	public boolean remove(Serializable key) throws CacheException {
		// The map cannot hold null values, so a non-null result means the key was present.
		if (cache.remove(key) != null)
			return true;

		return false;
	}

	@Override
	public void registerCacheEventListener(ICacheEventListener listener) {
	}

	@Override
	public void unregisterCacheEventListener(ICacheEventListener listener) {
	}

	@Override
	public void setPinned(Serializable key, boolean pin) throws CacheException {
		// Nothing to do, just a mock....
	}

	@Override
	public boolean isPinned(Serializable key) throws CacheException {
		// Always false, since setPinned records nothing.
		return false;
	}

	/**
	 * The map is assigned in the constructor and never cleared in this class, so this returns true
	 * for every instance.
	 */
	@Override
	public boolean isRunning() {
		// Return false if we haven't been initialized
		if (cache != null)
			return true;

		return false;
	}

	@Override
	public void dumpKeys() throws CacheException {
		// Prints to standard output, and the keys appear in the map's iteration order, which is
		// unspecified.
		if (cache.size() > 0) {
			System.out.println("Cache Keys:");
			for (Object key : cache.keySet())
				System.out.println("\t" + key);
		} else
			System.out.println("No keys found.");
	}

	@Override
	public void addScheduledTask(ICacheTask task, long interval) {
	}

	public String getName() {
		return name;
	}

	public ICacheConfig getConfig() {
		return config;
	}

}
