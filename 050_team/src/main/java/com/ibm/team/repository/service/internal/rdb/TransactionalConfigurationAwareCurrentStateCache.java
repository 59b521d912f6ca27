/*
 * Maps item handles to their latest state ids and the cached item states, keyed by both the item
 * id and a configuration id for configuration-aware items. Every public entry point first passes
 * the handle through wrapHandleIfNecessary, so a configuration-aware handle reaches the inherited
 * cache as a WrappedHandleWithConfiguration carrying the configuration taken from the current
 * TeamServiceContext. The helper's toInternalKey then turns that wrapper into a UUIDPair, which
 * UUIDPairSerializer serializes. State objects themselves live in the shared
 * TransactionalStateCache, while this cache records which state id is current for each key.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Transactional cache for mapping the latest state identifier (lsid)
 * for configuration aware items to and from the latest state 
 * (i.e., the flattened version of the ManagedItem excluding
 * the children and referenced items).
 * 
 * <p>
 * This cache is used to implement the mapping IItemHandle->ManagedItem.
 * 
 * </p>
 */
public class TransactionalConfigurationAwareCurrentStateCache extends AbstractTransactionalCurrentStateCache<UUIDPair> 
{
    /**
     * Passed to the helper's superclass constructor as this cache's name.
     */
    final static String CACHE_NAME = "Configuration-aware Current State Cache"; //$NON-NLS-1$

    /**
     * Supplies key conversion for the inherited cache; it declares the uncacheable-value policy
     * interface, though no policy method is defined in this class body.
     */
    private static class ConfigurationAwareCurrentCacheHelper 
    extends AbstractCurrentCacheHelper<UUIDPair>
    implements TransactionalCache.PolicyForUncacheable<IManagedItemHandle, UUID>
    {

        public ConfigurationAwareCurrentCacheHelper(
                IComponentMetadataProviderManagerService cmpms,
                ICounterService counterService,
                TransactionalStateCache stateCache) {
            super(cmpms, counterService, stateCache, CACHE_NAME);
        }

        @Override
        protected IManagedItemHandle convertToHandle(ManagedItem item) {
            // The item handle, not the state handle, is used so that the key is the same for every
            // state of the item.
            IManagedItemHandle handle = (IManagedItemHandle) item.getItemHandle();
            // our key object becomes the pair of cvid and base key
            handle = wrapHandleIfNecessary(handle);
            return handle;
        }

        /**
         * Keys for configuration-aware items are (itemId, configId) and keys for other items are
         * (itemId, null), so one item id can have separate entries for different configurations.
         */
        public UUIDPair toInternalKey(IManagedItemHandle key) {
            if (key.isConfigurationAware()) {
                // A configuration-aware handle that bypassed wrapping has no configuration id, so
                // it is rejected rather than stored under an (itemId, null) key.
                if (!(key instanceof WrappedHandleWithConfiguration)) {
                    throw new IllegalArgumentException("Unwrapped configuration aware key"); //$NON-NLS-1$
                }
                WrappedHandleWithConfiguration cwkey = (WrappedHandleWithConfiguration) key;
                // May be null when the wrapper was built while TeamServiceContext had no current
                // configuration, giving the key (itemId, null).
                UUID configId = cwkey.getConfigurationIetmId();
                return new UUIDPair(key.getItemId(), configId);
            } else {
                return new UUIDPair(key.getItemId(), null);
            }
        }
    }

    public TransactionalConfigurationAwareCurrentStateCache(
            IComponentMetadataProviderManagerService cmpms,
            ICounterService counterService, 
            IDistributedOperationService vvcDistributedOperationService, 
            TransactionalStateCache stateCache, 
            RemoteInvalidator<IManagedItemHandle> remoteManagedItemCacheInvalidatorManager)
    throws TeamRepositoryException 
    {
        // The serializer must handle UUIDPair because that is the internal key type produced by
        // the helper.
        super(new ConfigurationAwareCurrentCacheHelper(cmpms, counterService, stateCache), vvcDistributedOperationService, stateCache, new UUIDPairSerializer(), remoteManagedItemCacheInvalidatorManager);
    }

    /**
     * Wrap the handle if necessary, i.e., if the handle supports configuration 
     * awareness and is not already wrapped.
     * 
     * @param handle - an IItemHandle
     * @return a handle that will be used by the transactional cache mechanism if it supports configuration
     * awareness, the unwrapped handle otherwise
     */
    private static IManagedItemHandle wrapHandleIfNecessary(IManagedItemHandle handle) {
        // Leaves non-configuration-aware handles and already wrapped handles unchanged, so calling
        // it more than once is harmless.
        return WrappedHandleWithConfiguration.wrapHandleIfNecessary(handle);
    }

    public ManagedItem get(IManagedItemHandle handle,
            IConnectionProvider connProvider,
            ITransactionStatus curTxnStatus, boolean makeCopy)
    throws TeamRepositoryException {
        // Wrapping must happen before the superclass call, since toInternalKey throws for an
        // unwrapped configuration-aware handle.
        handle = wrapHandleIfNecessary(handle);
        return super.get(handle, connProvider, curTxnStatus, makeCopy);
    }

    public ManagedItem get(IManagedItemHandle handle,
            IConnectionProvider connProvider,
            ITransactionStatus curTxnStatus, boolean makeCopy,
            String[] properties) throws TeamRepositoryException {
        handle = wrapHandleIfNecessary(handle);
        return super.get(handle, connProvider, curTxnStatus, makeCopy,
                properties);
    }

    public ManagedItem getIfPresent(IManagedItemHandle handle,
            ITransactionStatus curTxnStatus, boolean makeCopy)
    throws TeamRepositoryException {
        handle = wrapHandleIfNecessary(handle);
        return super.getIfPresent(handle, curTxnStatus, makeCopy);
    }

    public ManagedItem getIfPresent(IManagedItemHandle handle,
            ITransactionStatus curTxnStatus, boolean makeCopy,
            String[] properties) throws TeamRepositoryException {
        handle = wrapHandleIfNecessary(handle);
        return super.getIfPresent(handle, curTxnStatus, makeCopy, properties);
    }

    public ArrayList<ManagedItem> get(
            Collection<? extends IManagedItemHandle> handles,
            IConnectionProvider connProvider, 
            ITransactionStatus curTxnStatus, boolean makeCopy)
    throws TeamRepositoryException {
        // Builds a new list instead of changing the caller's collection; it keeps the input order
        // and is presized to the input size.
        Collection<IManagedItemHandle> wrappedHandles = new ArrayList<IManagedItemHandle>(handles.size());
        for (IManagedItemHandle handle : handles) {
            wrappedHandles.add(wrapHandleIfNecessary(handle));
        }

        return super.get(wrappedHandles, connProvider, curTxnStatus, makeCopy);
    }

    public ArrayList<ManagedItem> get(
            Collection<? extends IManagedItemHandle> handles,
            IConnectionProvider connProvider,
            ITransactionStatus curTxnStatus, boolean makeCopy,
            String[] properties) throws TeamRepositoryException {
        Collection<IManagedItemHandle> wrappedHandles = new ArrayList<IManagedItemHandle>(handles.size());
        for (IManagedItemHandle handle : handles) {
            wrappedHandles.add(wrapHandleIfNecessary(handle));
        }
        return super.get(wrappedHandles, connProvider, curTxnStatus,
                makeCopy, properties);
    }

    public void replace(ManagedItem item, ITransactionStatus curTxnStatus)
    throws TeamRepositoryException {
        // extract key from item state
        IManagedItemHandle handle = (IManagedItemHandle)item.getStateHandle();
        // The state handle is wrapped like the item handles, so the key it produces matches the
        // key that get() later looks up under the same configuration.
        handle = wrapHandleIfNecessary(handle);

        // add item to the state cache
        stateCache.add(item, curTxnStatus);
        // The state is added to the state cache first, so the state id recorded here already has
        // its state cached in the same transaction.
        cache.replaceInTxn(handle, item.getStateId(), curTxnStatus);
    }

    public void delete(IManagedItemHandle handle, ITransactionStatus curTxnStatus)
    throws TeamRepositoryException {
        // Without wrapping, the delete would fail in toInternalKey instead of removing the
        // configuration-specific entry.
        handle = wrapHandleIfNecessary(handle);
        super.delete(handle, curTxnStatus);
    }

    public void invalidate(IManagedItemHandle handle,
            ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        // Only the entry for the current configuration is invalidated, because the wrapper takes
        // its configuration id from the current context.
        handle = wrapHandleIfNecessary(handle);
        super.invalidate(handle, curTxnStatus);
    }

    public void invalidateGlobal(IManagedItemHandle handle)
    throws TeamRepositoryException {
        // Wrapped so the global invalidation uses the same configuration-specific key that local
        // lookups use.
        handle = wrapHandleIfNecessary(handle);
        super.invalidateGlobal(handle);
    }

}
