package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.cache.CacheRollupMBean;

/**
 * This is an interface defining the state of cache that is being used in scenario execution - cache hits, misses,
 * inserts, invalidations.
 * 
 * The thread-safety of this class is implementation dependent
 * 
 * This interface does not extend from IResourceInstance, as it is not a nested resource
 * 
 */
public interface ICacheResourceRollup extends CacheRollupMBean, IActiveResourceRollup<IActiveCache>
{

    /**
     * Register cache invalidation
     * 
     * @param cacheName
     *            the cacheName to set
     */
    public void cacheInvalidated(String cacheName);

    /**
     * Register a cache miss.
     * 
     * @param cacheName
     *            the cacheName to set
     */
    public void cacheMiss(String cacheName);

    /**
     * Register a cache hit
     * 
     * @param cacheName
     *            the cacheName to set
     */
    public void cacheHit(String cacheName);

    /**
     * Register an addition of a key by the system logic.
     * 
     * @param cacheName
     *            the cacheName which needs to be updated with count
     */
    public void cacheAdded(String cacheName);

    /**
     * Register an automatic cache update by an external process
     * 
     * @param cacheName
     *            the cacheName which needs to be updated with count
     */
    public void cacheAutoUpdated(String cacheName);

}
