package com.ibm.team.server.monitoring.resources.cache;

public interface ICacheConfig {

	/**
	 * Retrieves the maximum number of entries to keep in the cache (before overflowing to disk).
	 * @return the maximum number of entries on the local heap
	 */
	long getMaxEntriesLocalHeap();
	
	/**
	 * Retrieves the maximum number of bytes that should be used by the cache on disk.
	 * @return the maximum number of bytes on the local disk
	 */
	String getMaxBytesLocalDisk();
	
	String getDiskStoreDir();
	
	String getCacheName();
	
	/**
	 * Implementations may load their settings here; PropertiesBasedCacheConfig getters depend on
	 * it being called first.
	 */
	public void managerChanged(ICacheProvider manager);

}
