/*
 * Caches item states under keys built from an item id and a state id, with changes made inside the
 * current transaction. The nested helper loads states singly or in batches through mediator
 * services, turns each state handle into a UUIDPair key and decides whether a null result may be
 * stored. The outer class's add, delete and invalidate methods forward to the inherited cache
 * field. Each fetched state is checked against the requested state id before the superclass check,
 * and returned values go through CachedItemCopier with the caller's makeCopy flag.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;

import java.util.Collection;
import java.util.List;

/**
 * A cache for state-scoped item values.
 * 
 * {@link UUIDPair} keys are used in this cache since a full state identifier of itemId/stateId is
 * used.
 */
public class TransactionalStateCache extends AbstractTransactionalItemCache<IItemHandle, UUIDPair, Item, Item> {

    static final String ITEM_MUST_BE_CONCRETE_MSG = Messages.getServerString("TransactionalStateCache.itemTypeMustBeConcrete"); //$NON-NLS-1$
    /**
     * Bound with the requested handle and the fetched state when their state ids differ; see
     * validateFetchedState.
     */
    static final String EXPECTED_SAME_STATE_ID_MSG = Messages.getServerString("TransactionalStateCache.expectedStateId"); //$NON-NLS-1$
    static final String EXPECTED_SAME_ITEM_ID_MSG = Messages.getServerString("TransactionalStateCache.expectedItemId"); //$NON-NLS-1$

    /**
     * Passed as the name argument of the helper's superclass constructor.
     */
    static final String STATE_CACHE = "State Cache"; //$NON-NLS-1$

    /**
     * Holds the state-specific loading and key logic, and acts as the policy consulted for values
     * that may not be cached.
     */
    private static class StateCacheHelper
        extends AbstractItemCacheHelper<IItemHandle, UUIDPair, Item, Item>
        implements TransactionalCache.PolicyForUncacheable<IItemHandle, Item> {
        /**
         * Set once at construction; read only by allowCachedValue.
         */
        private final boolean inCluster;

        public StateCacheHelper(IComponentMetadataProviderManagerService cmpms, ICounterService counterService, boolean inCluster) {
            super(cmpms, counterService, STATE_CACHE);
            this.inCluster = inCluster;
        }

        /**
         * In a cluster, a null value (a state that does not exist) is not allowed to be cached.
         */
        @Override
        public boolean allowCachedValue(IItemHandle key, Item value) {
            // In a cluster a fetch of a missing state gives null, and false keeps it out of the
            // cache; outside a cluster the same null is stored.
            if (inCluster && value == null) {
                return false;
            }
            return true;
        }

        @Override
        public Item computeValue(IItemHandle stateHandle, IConnectionProvider connProvider) throws TeamRepositoryException {
            // The mediator service is chosen from the handle, and the complete state is read
            // through the provider's connection.
            IMediatorService mediatorService = serviceFor(stateHandle);
            Item itemState = mediatorService.fetchState(connProvider.getConnection(), stateHandle, IMediatorService.COMPLETE);
            // Applied before returning, so the value handed to the cache has already been through
            // makeImmutableAndProtect.
            makeImmutableAndProtect(itemState);
            return itemState;
        }

        @Override
        public void computeValues(Collection<IItemHandle> keys, IConnectionProvider connProvider, TransactionalCache.ComputeCallback<IItemHandle,Item> callback) throws TeamRepositoryException {
            // Batch loads go through the inherited computeItems, which reports results through the
            // callback; the fetch and convertToHandle overrides below are this helper's hooks in
            // its base class.
            computeItems(keys, connProvider, callback);
        }

        @Override
        protected IItemHandle convertToHandle(Item item) {
            // The state handle, not the item handle, is used so a fetched value maps back to its
            // itemId/stateId key.
            IItemHandle h = item.getStateHandle();
            return h;
        }

        @Override
        protected Item[] nonGenericHandleFetch(IMediatorService svc, IConnectionProvider connProvider, List<IItemHandle> handles) throws TeamRepositoryException {
            // The array is sized from the list and keeps its order.
            IItemHandle[] stateHandles = handles.toArray(new IItemHandle[handles.size()]);
            Item[] items = svc.fetchMultipleStates(connProvider.getConnection(), stateHandles, IMediatorService.COMPLETE);
            return items;
        }

        @Override
        protected List<Item> genericHandleFetch(IGenericMediatorService gSvc, IConnectionProvider connProvider, List<IItemHandle> handles) throws TeamRepositoryException {
            List<Item> items = gSvc.fetchStates(connProvider.getConnection(), handles);
            return items;
        }

        @Override
        public UUIDPair toInternalKey(IItemHandle key) {
            // Both ids form the key, so item A in states s1 and s2 occupies two entries,
            // UUIDPair(A,s1) and UUIDPair(A,s2).
            return new UUIDPair(key.getItemId(), key.getStateId());
        }
    }

    public TransactionalStateCache(IComponentMetadataProviderManagerService cmpms, ICounterService counterService, boolean inCluster) throws TeamRepositoryException {
        super(new StateCacheHelper(cmpms, counterService, inCluster), null, null, null, null);
    }

    /**
     * @param item
     * @param curTxnStatus
     * @throws TeamRepositoryException
     */
    public void add(Item item, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        // Keyed by the item's own state handle, so adding a state replaces any entry for that
        // exact itemId/stateId within the transaction.
        IItemHandle stateHandle = item.getStateHandle();
        cache.replaceInTxn(stateHandle, item, curTxnStatus);
    }

    /**
     * @param curTxnStatus
     * @param handle
     * @throws TeamRepositoryException
     */
    public void delete(IItemHandle handle, ITransactionStatus curTxnStatus)
            throws TeamRepositoryException {
        // Removes every cached state of the item, not only the one named by the handle.
        invalidate(handle, curTxnStatus); // invalidate and delete have the same effect here
    }

    /**
     * Invalidates all cached states of the given item.
     *
     * @param curTxnStatus
     * @param handle
     * @throws TeamRepositoryException
     */
    public void invalidate(final IItemHandle handle, ITransactionStatus curTxnStatus)
            throws TeamRepositoryException {
        // Matches any key with the same item id and the same item type object (compared with ==),
        // whatever its state id: handle (A,s1) matches (A,s1) and (A,s2) but not (B,s1).
        ITransactionalCache.KeyMatcher<IItemHandle> matcher = new ITransactionalCache.KeyMatcher<IItemHandle>() {
            public boolean matches(IItemHandle key) {
                if (handle.sameItemId(key) && handle.getItemType() == key.getItemType()) {
                    return true;
                } else {
                    return false;
                }
            }
        };
        cache.invalidateInTxnIfMatching(matcher, handle, curTxnStatus);
    }

    @Override
    protected Item validateFetchedState(IItemHandle handle, Item itemState, boolean legacyThrowException) throws InternalRepositoryException{
        // Assert that we have the state of the correct item
        if (itemState != null) {
            // A null state skips this check and is left to the superclass, which is given
            // legacyThrowException.
            if (!handle.getStateId().equals(itemState.getStateId()))
                throw new InternalRepositoryException(NLS.bind(EXPECTED_SAME_STATE_ID_MSG, handle, new Object[] { itemState }));
        }
        return super.validateFetchedState(handle, itemState, legacyThrowException);
    }

    @Override
    protected Item getItemFromHandleAndValue(IItemHandle handle, Item value, IConnectionProvider connProvider,
            ITransactionStatus txnStatus, boolean makeCopy) {
        // The connection provider is not needed for states; the context-free variant gives the
        // same result.
        return getItemFromHandleAndValueWithoutContext(handle, value, txnStatus, makeCopy);
    }

    @Override
    protected Item getItemFromHandleAndValueWithoutContext(IItemHandle handle, Item value, ITransactionStatus txnStatus, boolean makeCopy) {
        return CachedItemCopier.makeCopy(value, makeCopy);
    }

    /**
     * Invalidate a specific state.
     *
     * @param handle
     * @param curTxnStatus
     * @throws TeamRepositoryException
     */
    public void invalidateState(IItemHandle handle, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        // Unlike invalidate, only the entry for this exact itemId/stateId pair is affected.
        cache.invalidateInTxn(handle, curTxnStatus);
    }

    /**
     * Invalidate all cached states.
     *
     * @param curTxnStatus
     * @throws TeamRepositoryException
     */
    public void invalidateAllStates(ITransactionStatus curTxnStatus) throws TeamRepositoryException {
        cache.invalidateAllInTxn(curTxnStatus);
    }

    /**
     * Adds an item to the cache if not already present
     * @param item
     * @throws TeamRepositoryException
     */
    public void putIfAbsent(Item item) throws TeamRepositoryException {
        // Takes no transaction status and is keyed by the item's state handle, like add.
        cache.putIfAbsent(item.getStateHandle(), item);
    }
}
