package com.ibm.team.server.monitoring.resources;

import com.ibm.team.server.monitoring.jmx.beans.ActiveCacheMBean;

/**
 * This is an interface defining the state of cache that is being used in scenario execution - cache hits, misses,
 * inserts, invalidations.
 * 
 * The thread-safety of this class is implementation dependent
 * 
 * This interface does not extend from IResourceInstance, as it is not a nested resource
 * 
 */
public interface IActiveCache extends IActiveResource, ActiveCacheMBean
{
    /**
     * Cache hit
     */
    public void cacheHit();

    /**
     * Cache miss
     */
    public void cacheMiss();

    /**
     * Amount of keys added to cache.
     */
    public void cacheAdded();

    /**
     * Amount of keys updated in cache.
     */
    public void cacheAutoUpdated();

    /**
     * Amount of keys invalidated in cache after were added/updated.
     */
    public void cacheInvalidated();

}
