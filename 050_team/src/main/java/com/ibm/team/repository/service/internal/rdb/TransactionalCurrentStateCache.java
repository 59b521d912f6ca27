package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.counters.ICounterService;

/**
 * Transactional cache for mapping item handles to and from the latest state 
 * (i.e., the flattened version of the ManagedItem excluding
 * the children and referenced items).
 * 
 * <p>
 * This cache is used to implement the mapping IItemHandle->ManagedItem.
 * 
 * </p>
 */
public class TransactionalCurrentStateCache extends AbstractTransactionalCurrentStateCache<UUID> 
{
    final static String CACHE_NAME = "Current State Cache"; //$NON-NLS-1$

    /**
     * Keys on item id alone, unlike the configuration-aware cache, which adds the configuration id
     * to the key.
     */
    private static class CurrentCacheHelper 
    extends AbstractCurrentCacheHelper<UUID>
    {

        public CurrentCacheHelper(
                IComponentMetadataProviderManagerService cmpms,
                ICounterService counterService,
                TransactionalStateCache stateCache) {
            super(cmpms, counterService, stateCache, CACHE_NAME);
        }

        public UUID toInternalKey(IManagedItemHandle key) {
            return key.getItemId();
        }
        
    }

    public TransactionalCurrentStateCache(
            IComponentMetadataProviderManagerService cmpms,
            ICounterService counterService, 
            IDistributedOperationService vvcDistributedOperationService, 
            TransactionalStateCache stateCache, 
            RemoteInvalidator<IManagedItemHandle> remoteManagedItemCacheInvalidatorManager)
    throws TeamRepositoryException 
    {
        // UUID keys are paired with UUIDKeySerializer to match the UUID key type of this cache.
        super(new CurrentCacheHelper(cmpms, counterService, stateCache), vvcDistributedOperationService, stateCache, new UUIDKeySerializer(), remoteManagedItemCacheInvalidatorManager);
    }
}
