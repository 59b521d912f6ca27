package com.ibm.team.internal.filesystem.ui.configuration;

/**
 * Value interface for the SnapshotCache.
 * 
 *
 */
public interface ICacheValue {
	
	/**
	 * Flush this value.
	 */
	void flush();
	
	/**
	 * Flag tells the cache value that a start caching call back has been completed.  The call back was originally 
	 * requested by a touch request from the cache.
	 */
	void startCaching();
	
	/**
	 * Determines whether the cache should flush this value if it can avoid it. 
	 * @return true if we should save this value in the cache, false otherwise
	 */
	boolean isCaching();
}
