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
 * Transactional cache for mapping state identifiers to and from the 
 * Item state  objects.
 * 
 * <p>
 * This cache is used to implement the mapping IItemHandle for a 
 * specific state -> state object.  Essentially the mapping is 
 * ItemId + StateId -> ItemState
 * 
 * </p>
 */
public  class TransactionalStateCache 
extends AbstractTransactionalItemCache<IItemHandle, UUIDPair, Item, Item>
{

    /**
     * Keys each entry on item id plus state id, so every state of an item is cached separately.
     */
    private static class StateCacheHelper 
    extends AbstractItemCacheHelper<IItemHandle, UUIDPair, Item, Item>
    implements TransactionalCache.PolicyForUncacheable<IItemHandle, Item>
    {
        /**
         * When true, a missing state is never cached. A later lookup then goes back to the
         * database instead of returning a cached absence.
         */
        private final boolean inCluster;

        public StateCacheHelper(
                IComponentMetadataProviderManagerService cmpms,
                ICounterService counterService, boolean inCluster) {
            super(cmpms, counterService, STATE_CACHE);
            this.inCluster = inCluster;
        }


        // These methods implement the policy for non-cacheable items
        public boolean allowCachedValue(IItemHandle key, Item value) {
            // Outside a cluster, null values are allowed to be cached.
            if (inCluster && value == null) {
                return false;
            }
            return true;
        }


        
        // Methods for computing values that are not yet in cache
        public Item computeValue(
                IItemHandle stateHandle,
                IConnectionProvider connProvider) throws TeamRepositoryException {
            // The mediator service is chosen per handle.
            IMediatorService mediatorService = this.serviceFor(stateHandle);
            Item itemState = 
                mediatorService.fetchState(
                        connProvider.getConnection(), 
                        stateHandle, 
                        IMediatorService.COMPLETE);
            // do this for every item we read, even if the service impl won't alter it
            makeImmutableAndProtect(itemState); 
            return itemState;
        }
    
        public void computeValues(Collection<IItemHandle> keys,
                                  IConnectionProvider connProvider,
                                  TransactionalCache.ComputeCallback<IItemHandle, Item> callback)
        throws TeamRepositoryException {
            computeItems(keys, connProvider, callback);
        }

        
        protected IItemHandle convertToHandle(Item item) {
            IItemHandle h = item.getStateHandle();
            return h;
        }
        
        /**
         * Fetches all requested states in one call. The array keeps the order of the handle list.
         */
        protected Item[] nonGenericHandleFetch(IMediatorService svc, IConnectionProvider connProvider,
                List<IItemHandle> handles) throws TeamRepositoryException 
        {
            IItemHandle[] stateHandles = handles.toArray(new IItemHandle[handles.size()]);
            Item[] items = svc.fetchMultipleStates(connProvider.getConnection(), 
                    stateHandles, IMediatorService.COMPLETE);
            return items;
        }

        protected List<Item> genericHandleFetch(IGenericMediatorService gSvc,  
                IConnectionProvider connProvider,
                List<IItemHandle> handles) throws TeamRepositoryException 
        {
            List<Item> items = gSvc.fetchStates(connProvider.getConnection(), handles);
            return items;
        }


        public UUIDPair toInternalKey(IItemHandle key) {
            return new UUIDPair(key.getItemId(), key.getStateId());
        }

        
    }
        
    
    /**
     * Loaded once in the static block when the class is initialised.
     */
    final static String ITEM_MUST_BE_CONCRETE_MSG;
    final static String EXPECTED_SAME_STATE_ID_MSG;
    final static String EXPECTED_SAME_ITEM_ID_MSG;
    final static String STATE_CACHE = "State Cache"; //$NON-NLS-1$

    static 
    {
        ITEM_MUST_BE_CONCRETE_MSG = Messages.getServerString("TransactionalStateCache.itemTypeMustBeConcrete"); //$NON-NLS-1$
        EXPECTED_SAME_STATE_ID_MSG = Messages.getServerString("TransactionalStateCache.expectedStateId"); //$NON-NLS-1$
        EXPECTED_SAME_ITEM_ID_MSG = Messages.getServerString("TransactionalStateCache.expectedItemId"); //$NON-NLS-1$
    }

    public TransactionalStateCache(
            IComponentMetadataProviderManagerService cmpms,
            ICounterService counterService, boolean inCluster)
    throws TeamRepositoryException 
    {
        // Only the helper is supplied; the other five constructor arguments are null.
        super(new StateCacheHelper(cmpms, counterService, inCluster), null, null, null, null, null);
    }


    /**
     * Stored under the item's state handle within the transaction, replacing any value cached for
     * that state.
     */
    public void add(Item item, ITransactionStatus curTxnStatus) 
    throws TeamRepositoryException {
        // extract key from item state
        IItemHandle stateHandle = item.getStateHandle();
    
        cache.replaceInTxn(stateHandle, item, curTxnStatus);
    }


    /**
     * Removes all states of the handle's item from the state cache.
     */
    public void delete(final IItemHandle handle, ITransactionStatus curTxnStatus)
    throws TeamRepositoryException 
    {
        // Deleting drops every cached state of the item, not just the state id named by the
        // handle.
        invalidate(handle, curTxnStatus);
    }

    public void invalidate(final IItemHandle handle,
            ITransactionStatus curTxnStatus) throws TeamRepositoryException 
    {
        // Matching compares item id and item type but ignores state id, so all states of the item
        // match. Item types are compared by reference.
        ITransactionalCache.KeyMatcher<IItemHandle> matcher = new ITransactionalCache.KeyMatcher<IItemHandle>() { 
            public boolean matches(IItemHandle key) 
            {
                // only invalidate keys of the same item and item type as the handle
                if (handle.sameItemId(key) && 
                        handle.getItemType() == key.getItemType()) {
                    return true;
                }
                return false;
            } 
        };
            
        cache.invalidateInTxnIfMatching(matcher, handle, curTxnStatus);
    }

 
    
    // Fails if the state read from the db does not have the same
    // state id as the handle we were given
    @Override
    protected Item validateFetchedState(IItemHandle handle,
            Item itemState,
            boolean legacyThrowException) throws InternalRepositoryException {
        // A null state skips the state id check and goes straight to the superclass check.
        if (itemState != null) {
            // The state read must carry the same state id as the handle; otherwise an
            // InternalRepositoryException is thrown.
            if (!(handle.getStateId().equals(itemState.getStateId()))) {
                throw new InternalRepositoryException(NLS.bind(EXPECTED_SAME_ITEM_ID_MSG, handle, new Object[] { itemState }));
            }
        }

        return super.validateFetchedState(handle, itemState, legacyThrowException);
    }

    /** 
     * Return either the value itself as is, or a copy of it.
     */
    protected Item getItemFromHandleAndValue(IItemHandle handle, Item value, IConnectionProvider connProvider, ITransactionStatus curTxnStatus,
            boolean makeCopy) {
        // The connection provider is not used; producing the result needs no database access.
        return getItemFromHandleAndValueWithoutContext(handle, value, curTxnStatus, makeCopy);
    }
    
    
    /**
     * Return either the value itself as is, or a copy of it.
     */
    protected Item getItemFromHandleAndValueWithoutContext(IItemHandle handle, Item value, ITransactionStatus curTxnStatus,
                                                  boolean makeCopy) {
        // When makeCopy is false the cached instance itself is returned and is shared with other
        // readers.
        return CachedItemCopier.makeCopy(value, makeCopy);
    }
    


    /**
     * Return either the value itself as is, or a copy of the value with only the requested
     * properties.
     */
    protected Item getItemFromHandleAndValue(IItemHandle handle, Item value,
                                                   IConnectionProvider connProvider, ITransactionStatus curTxnStatus,
                                                   boolean makeCopy, String[] properties) {
        return getItemFromHandleAndValueWithoutContext(handle, value, curTxnStatus, makeCopy, properties);
    }
    
    
    /**
     * Return either the value itself as is, or a copy of the value with only the requested
     * properties.
     */
    protected Item getItemFromHandleAndValueWithoutContext(IItemHandle handle, Item value,
                                                   ITransactionStatus curTxnStatus,
                                                   boolean makeCopy, String[] properties)
    {
        return CachedItemCopier.makeCopy(value, makeCopy, properties);
    }

    /**
     * Drops only the entry for this exact state, unlike invalidate, which drops every state of the
     * item.
     */
    public void invalidateState(IItemHandle handle, ITransactionStatus curTxnStatus)
    throws TeamRepositoryException {
        cache.invalidateInTxn(handle, curTxnStatus);
    }

    public void invalidateAllStates(ITransactionStatus curTxnStatus)
    throws TeamRepositoryException {
        // Clears every state entry within the given transaction.
        cache.invalidateAllInTxn(curTxnStatus);
    }

    public void putIfAbsent(Item item) throws TeamRepositoryException 
    {
        // Not tied to a transaction. An entry already cached for the same state handle is kept.
        cache.putIfAbsent(item.getStateHandle(), item);
    }}
