/*
 * Caches the current state of managed items keyed by item id alone: CurrentCacheHelper maps each
 * handle to its item id, UUIDKeySerializer encodes that key, and the remaining cache behaviour is
 * inherited from AbstractTransactionalCurrentStateCache.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.counters.ICounterService;

/**
 * A current state cache keyed by item id, for models that are not configuration aware. 
 *  
 * Configuration aware models 
 * must use {@link TransactionalConfigurationAwareCurrentStateCache} which supports 
 * the additional key field information. 
 */
public class TransactionalCurrentStateCache extends AbstractTransactionalCurrentStateCache<UUID> {
    static final String CACHE_NAME = "Current State Cache";

    private static class CurrentCacheHelper 
    extends AbstractCurrentCacheHelper<UUID> {

        public CurrentCacheHelper(IComponentMetadataProviderManagerService cmpms, ICounterService counterService, TransactionalStateCache stateCache) {
            super(cmpms, counterService, stateCache, CACHE_NAME);
        }

        /**
         * The state id and any configuration on the handle are ignored, so every handle for one
         * item maps to the same entry.
         */
        public UUID toInternalKey(IManagedItemHandle key) {
            return key.getItemId();
        }
    }

    public TransactionalCurrentStateCache(
            IComponentMetadataProviderManagerService cmpms,
            ICounterService counterService,
            IDistributedOperationService distributedOperationService,
            TransactionalStateCache stateCache)
            throws TeamRepositoryException {
        super(new CurrentCacheHelper(cmpms, counterService, stateCache), distributedOperationService, stateCache, new UUIDKeySerializer());
    }
}
