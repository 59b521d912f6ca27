package com.ibm.team.server.monitoring.resources.cache;

/**
 * Work run against a cache, scheduled through ICache.addScheduledTask.
 */
public interface ICacheTask {

	/**
	 * Runs the task against the given cache.
	 */
	public void run(ICache cache);
}
