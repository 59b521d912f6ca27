package com.ibm.team.server.monitoring.resources.cache;

import java.io.Serializable;

/**
 * Keys and values must be Serializable. Every key-based operation may throw CacheException.
 */
public interface ICache {

	void put(Serializable key, Serializable value) throws CacheException;

	/**
	 * Gets an object out of the cache
	 * @param key key of the object to retrieve
	 * @return the object or null
	 * @throws CacheException
	 */
	Object get(Serializable key) throws CacheException;

	boolean exists(Serializable key) throws CacheException;

	boolean remove(Serializable key) throws CacheException;
	
	/**
	 * Registered listeners are told about entry evictions and removals.
	 */
	void registerCacheEventListener(ICacheEventListener listener);
	
	void unregisterCacheEventListener(ICacheEventListener listener);
	
	void setPinned(Serializable key, boolean pinned) throws CacheException;
	
	boolean isPinned(Serializable key) throws CacheException;
	
	boolean isRunning();
	
	void dumpKeys() throws CacheException;
	
	void addScheduledTask(ICacheTask task, long interval);
}
