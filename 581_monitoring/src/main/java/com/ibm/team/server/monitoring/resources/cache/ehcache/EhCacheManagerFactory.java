/*
 * Lazily creates one EhCacheManager and returns it on every later call; the no-argument form uses
 * the properties-based configuration.
 */
package com.ibm.team.server.monitoring.resources.cache.ehcache;

import com.ibm.team.server.monitoring.resources.cache.ICacheConfig;
import com.ibm.team.server.monitoring.resources.cache.ICacheManager;
import com.ibm.team.server.monitoring.resources.cache.ICacheManagerFactory;

/**
 * Manager factory for the EhCache Manager
 */
public class EhCacheManagerFactory implements ICacheManagerFactory {

    private ICacheManager mgr = null;

    @Override
    public ICacheManager createCacheManager() {
        return createCacheManager(ICacheConfig.PropertiesBasedCacheConfig);
    }

    @Override
    public ICacheManager createCacheManager(ICacheConfig config) {
        // Only the first call's config is used; later configs are ignored and the stored manager
        // is returned.
        if (mgr == null) {
            mgr = new EhCacheManager(config);
        }
        return mgr;
    }
}
