package com.ibm.team.repository.service.vvc;

import com.ibm.team.repository.service.internal.vvc.PLEEnablementCache;

/**
 * Provides access to the PLE enablement cache.
 *
 */
public interface IPLEEnablementCacheProvider
{

    /**
     * Only exposes the cache; how it is created and how long it lives are up to the implementing
     * class.
     */
    public PLEEnablementCache getPLEEnablementCache();
}
