package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ItemHandle;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Within-transaction cache for item states.
 * 
 */
public class TransactionalStateCache extends AbstractTransactionalItemCache<IItemHandle, Item> {

    /**
     * Define state cache helper
     */
    private static class StateCacheHelper extends AbstractCacheHelper<IItemHandle,Item> {
        public StateCacheHelper(IComponentMetadataProviderManagerService cmpms, ICounterService counterService) {
            super(cmpms, counterService, "State Cache");
        }
    
    	/**
    	 * The complete state is made immutable before it is cached, so callers cannot change a
    	 * shared cached instance.
    	 */
    	public Item computeValue(IItemHandle stateHandle, Connection conn)
    			throws TeamRepositoryException {
            IMediatorService mediatorService = serviceFor(stateHandle);
            UUID stateId = stateHandle.getStateId();
            Item itemState = mediatorService.fetchState(conn, stateId, IMediatorService.COMPLETE);      	
    		makeImmutableAndProtect(itemState);

            return itemState;
    	}
    
        @Override
        protected IItemHandle convertToHandle(Item item) {
            IItemHandle h = (IItemHandle)item.getStateHandle();
            return h;
        }

        @Override
        protected Item[] fetchByUUIDs(IMediatorService svc, Connection conn, 
                List<UUID> ids) throws TeamRepositoryException {
            UUID[] stateIds = (UUID[])ids.toArray(new UUID[ids.size()]);
            Item[] items = svc.fetchMultipleStates(conn, stateIds, IMediatorService.COMPLETE);
            return items;
        }
    
        @Override
        protected List<Item> genericHandleFetch(IGenericMediatorService gSvc,
                Connection conn, List<IItemHandle> handles) throws TeamRepositoryException {
            List<Item> items = gSvc.fetchStates(conn, handles);
            return items;
        }
        
        /**
         * Entries are keyed by state id, not by item id.
         */
        public UUID toInternalKey(IItemHandle key) {
            return key.getStateId();
        }
    }

    static final String ITEM_MUST_BE_CONCRETE_MSG = Messages.getServerString("TransactionalStateCache.itemTypeMustBeConcrete"); //$NON-NLS-1$
    static final String EXPECTED_SAME_STATE_ID_MSG = Messages.getServerString("TransactionalStateCache.expectedStateId"); //$NON-NLS-1$
    static final String EXPECTED_SAME_ITEM_ID_MSG = Messages.getServerString("TransactionalStateCache.expectedItemId"); //$NON-NLS-1$
    static final String STATE_CACHE = "State Cache"; //$NON-NLS-1$

	/**
	 * Create a new instance.
	 * 
	 * @param cmpms manager providing item providers
	 * @param counterService service for collecting performance data
	 */
	public TransactionalStateCache(
			IComponentMetadataProviderManagerService cmpms,
			ICounterService counterService) {
		super(new StateCacheHelper(cmpms, counterService));
	}
	
	/**
	 * Access states of a specific item type with at the given state ids.
	 * 
	 * @param itemType
	 * @param stateIds
	 * @param conn a connection associated with the on-going transaction
	 * @param curTxnStatus the transaction status for loading resource appropriate to the transaction
	 * @param makeCopy if <code>true</code>, a copy of the Item is returned. If <code>false</code>, and no copying is necessary, the internal version of the Item is returned
	 * @return item states matching the state ids
	 * @throws TeamRepositoryException
	 */

    public ArrayList<Item> get(ItemType itemType, Collection<UUID> stateIds,
			Connection conn, ITransactionStatus curTxnStatus, boolean makeCopy)
			throws TeamRepositoryException {

		// Only concrete item types are accepted, because handles are created from this type below.
		if (itemType.isAbstract()	) {
			throw new InternalRepositoryException(NLS.bind(ITEM_MUST_BE_CONCRETE_MSG, itemType));
		}
		
		ArrayList<Item> results = new ArrayList<Item>();

		// Null or empty input gives an empty list. This is checked after the type check, so an
		// abstract type still throws.
		if (stateIds == null || stateIds.isEmpty())
			return results;

		results.ensureCapacity(stateIds.size());
		List<IItemHandle> stateHandles = new ArrayList<IItemHandle>(stateIds
				.size());
		Map<UUID, IItemHandle> stateHandlesByStateId = new HashMap<UUID, IItemHandle>();
		for (UUID stateId : stateIds) {
			// The item id is not yet known, so the same UUID object is passed for both ids.
			// validateFetchedState recognises this guess by reference identity.
			IItemHandle handle = itemType.createItemHandle(stateId, stateId); // make a guess that the itemId is the
													// same as the stateId for
													// this request.
			stateHandles.add(handle);
			stateHandlesByStateId.put(stateId, handle);
		}

		Map<UUID, Item> items = new HashMap<UUID, Item>();
		List<IItemHandle> stillNeeded = stateHandles;
        // innerGet returns the handles it has not resolved yet, and the loop repeats until it
        // returns null or an empty list.
        do {
            stillNeeded = innerGet(stillNeeded, conn, curTxnStatus, items, makeCopy);
         } while (stillNeeded != null && !stillNeeded.isEmpty());
 
		// Results follow the order of stateIds, one entry per id including duplicates. A state
		// that was not found leaves null in its place.
		for (IItemHandle stateHandle : stateHandles) {
			UUID stateId = stateHandle.getStateId();
			Item itemState = (Item) items.get(stateId);
			results.add(itemState);
			// A handle whose state was not found keeps the guessed item id.
			if (itemState != null) { // careful with initial itemId guess
				((ItemHandle)stateHandle).setItemId(itemState.getItemId());
			}
		}

		return results;
	}
	
	/**
	 * Add an item into the state cache. For use by RDB mediator pool on commit.
	 * 
	 * @param item the state to be associated with the given handle
     * @param curTxnStatus the status of the on-going transaction
	 */
    public void add(Item item, ITransactionStatus curTxnStatus) {
		IItemHandle stateHandle = item.getStateHandle();
        // The entry is keyed by the item's state handle, and the change is scoped to the given
        // transaction.
        cache.replaceInTxn(stateHandle, item, curTxnStatus);
	}	

	/**
	 * Delete an item from the state cache. For use by RDB mediator pool on
	 * commit.
	 * 
	 * @param handle
	 *            the state handle indicating the version of the item to delete,
	 *            never null
     * @param curTxnStatus the status of the on-going transaction
	 */
    public void delete(final IItemHandle handle, ITransactionStatus curTxnStatus) {
        invalidate(handle, curTxnStatus);
	}
	
	/**
	 * Invalidate the cached states of the item the state handle belongs to. For use by
	 * RDB mediator pool on commit.
	 * 
	 * @param handle
	 *            handle of a state to invalidate, never null
     * @param curTxnStatus the status of the on-going transaction
	 */
    public void invalidate(final IItemHandle handle, ITransactionStatus curTxnStatus) {
		// Matching is by item id, so every cached state of the item is invalidated, not only the
		// given state.
		ITransactionalCache.KeyMatcher<IItemHandle> matcher = new ITransactionalCache.KeyMatcher<IItemHandle>() {
	            public boolean matches(IItemHandle key) {
	                if (handle.sameItemId(key)) {
	                    return true;
	                } 
	                return false;
	            }
	        };
        cache.invalidateInTxnIfMatching(matcher, curTxnStatus);
    }

	/**
	 * Validate fetched item state
	 * @param handle
	 * @param itemState
	 * @throws InternalRepositoryException
	 */
	@Override
	protected void validateFetchedState(IItemHandle handle, Item itemState) throws InternalRepositoryException {
        // The fetched state must carry exactly the requested state id.
        if (!handle.getStateId().equals(itemState.getStateId())) {
            throw new InternalRepositoryException(NLS.bind(EXPECTED_SAME_STATE_ID_MSG, handle, itemState));
        }
        // Fix up the itemId
        if (handle.getItemId() == handle.getStateId()) {
            ((ItemHandle)handle).setItemId(itemState.getItemId());
        } else {
            // A handle with a real item id must match the fetched state's item id.
            if (!handle.getItemId().equals(itemState.getItemId())) {
                throw new InternalRepositoryException(NLS.bind(EXPECTED_SAME_ITEM_ID_MSG, handle, itemState));
            }
        }
	}
}
