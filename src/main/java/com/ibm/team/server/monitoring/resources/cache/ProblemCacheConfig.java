/*
 * Config for the problem cache. It watches its own property names for changes and reads its heap
 * and disk limits from the problem-cache settings instead of the general cache settings.
 */
package com.ibm.team.server.monitoring.resources.cache;

public class ProblemCacheConfig extends PropertiesBasedCacheConfig {

	public ProblemCacheConfig(String cacheName){
		super(
				cacheName,
				"com.ibm.team.server.monitoring.problemCache.config.maxEntriesLocalHeap",
				"com.ibm.team.server.monitoring.problemCache.config.maxBytesLocalDisk");
	}
	
	@Override
	public long getMaxEntriesLocalHeap() {
		return getConfig().getProblemCacheMaxEntriesLocalHeap();
	}

	@Override
	public String getMaxBytesLocalDisk() {
		return getConfig().getProblemCacheMaxBytesLocalDisk();
	}
}
