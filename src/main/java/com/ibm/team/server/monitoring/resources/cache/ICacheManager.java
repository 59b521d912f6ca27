package com.ibm.team.server.monitoring.resources.cache;

/**
 * Hands out named caches, reacts to configuration changes and is shut down as a whole. Resources
 * of one type share a single cache, named after that type.
 */
public interface ICacheManager {
    /**
     * Get an {@link ICache} associated with this manager. One would usually
     * associate the same cache with all {@link com.ibm.team.server.monitoring.resources.ISmartResource}s
     * of one type.  The <code>name</code> of the cache coincides with the type
     * of the resource. Note that the type URI can be used here.
     * 
     * @param name the name of the cache.
     * @return an  {@link ICache} associated with this manager.
     */
    public ICache getCache(String name);
    
    /**
     * A configuration item (in the {@link ICacheConfig}) has changed.
     * 
     * @param config the configuration container with changed settings.
     */
    public void configChanged(ICacheConfig config);
    
    /**
     * Shutdown the cache manager and release its resources.
     */
    public void shutdown();
}
