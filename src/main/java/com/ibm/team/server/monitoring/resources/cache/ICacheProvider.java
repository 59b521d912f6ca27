/*
 * Supplies named caches, optionally with an explicit configuration, reapplies a configuration when
 * it changes, can register with a JMX MBean server, and can be shut down.
 */
package com.ibm.team.server.monitoring.resources.cache;

import javax.management.MBeanServer;

public interface ICacheProvider {

	public ICache getCache(String cacheName) throws CacheNotAvailableException, CacheException;
	
	public ICache getCache(String cacheName, ICacheConfig config) throws CacheNotAvailableException, CacheException;
	
	public void configChanged(ICacheConfig config);
	
	public void shutdown();
	
	public void registerWithMBeanServer(MBeanServer server);

}
