/*
 * Caches, per transaction, which state id is current for each managed item handle, and resolves
 * that state id to a full item through a separate TransactionalStateCache keyed by state handle.
 * On a miss, the helper fetches the complete current item from the item's mediator service, makes
 * it immutable, seeds the state cache with it and keeps only its state id. Reads rebuild a state
 * handle from the item id plus the cached state id. Writes update the state cache before the
 * id-to-state mapping so that a visible mapping has a matching state entry.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;
import com.ibm.team.repository.service.internal.util.UUIDValueSerializer;

import java.util.Collection;
import java.util.List;

public abstract class AbstractTransactionalCurrentStateCache<InternalKey> extends AbstractTransactionalItemCache<IManagedItemHandle, InternalKey, ManagedItem, UUID> {

	/**
	 * Computes cache values from the database, and decides whether a computed state id may be
	 * cached.
	 */
	protected abstract static class AbstractCurrentCacheHelper<InternalKey> extends AbstractItemCacheHelper<IManagedItemHandle, InternalKey, ManagedItem, UUID> implements TransactionalCache.PolicyForUncacheable<IManagedItemHandle, UUID> {

		final TransactionalStateCache stateCache;
		
		public AbstractCurrentCacheHelper(IComponentMetadataProviderManagerService cmpms, ICounterService counterService, TransactionalStateCache stateCache, String cacheName) {
			super(cmpms, counterService, cacheName);
			this.stateCache = stateCache;
		}

		/**
		 * Refuses a null state id, which computeValue produces when no current item exists.
		 */
		public boolean allowCachedValue(IManagedItemHandle key, UUID value) {
			if (value != null)
				return true;
			else
				return false;
		}

		/**
		 * Takes the state id from the full item, so one fetch also fills the state cache through
		 * computeItem.
		 */
		public UUID computeValue(IManagedItemHandle handle, IConnectionProvider connProvider) throws TeamRepositoryException {
			Item item = computeItem(handle, connProvider);
			if (item == null)
				return null;
			else
				return item.getStateId();
		}
		
		public Item computeItem(IManagedItemHandle handle, IConnectionProvider connProvider) throws InternalRepositoryException, TeamRepositoryException {
		    IMediatorService mediatorService = serviceFor(handle);
		    UUID itemId = handle.getItemId();
		    Item item = mediatorService.fetchCurrent(connProvider.getConnection(), itemId, IMediatorService.COMPLETE);
			if (item == null)
				return null;
			
			// Done before the item is stored in the state cache or returned to the caller.
			makeImmutableAndProtect(item);

			// If we've computed a current item, cache it also in the state--item cache.
			stateCache.putIfAbsent(item);

			return item;
		}
		
		/**
		 * Bulk form of computeValue: each fetched item is added to the state cache and only its
		 * state id is passed on; keys with no item report null.
		 */
		public void computeValues(Collection<IManagedItemHandle> keys, IConnectionProvider connProvider, final TransactionalCache.ComputeCallback<IManagedItemHandle, UUID> callback) throws TeamRepositoryException {
			computeItems(keys, connProvider, new TransactionalCache.ComputeCallback<IManagedItemHandle, ManagedItem>() {
				@Override
				public void put(IManagedItemHandle key, ManagedItem item) throws TeamRepositoryException {
					if (item != null) {
						stateCache.putIfAbsent(item);
						callback.put(key, item.getStateId());
					} else
						callback.put(key, null);
				}
			});
		}

		/**
		 * The cast assumes a managed item's handle is always an IManagedItemHandle.
		 */
		protected IManagedItemHandle convertToHandle(ManagedItem elem) {
			IItemHandle h = elem.getItemHandle();
			return (IManagedItemHandle)h;
		}

		/**
		 * Builds an item id array in the list's order; for example, three handles yield a
		 * three-element array passed to one multi-fetch.
		 */
		protected Item[] nonGenericHandleFetch(IMediatorService svc, IConnectionProvider connProvider, List<IManagedItemHandle> handles)
				throws TeamRepositoryException {
			final UUID[] itemIds = new UUID[handles.size()];
			int i = 0;
			for (IManagedItemHandle h : handles) {
				itemIds[i++] = h.getItemId();
			}
			Item[] items = svc.fetchMultipleCurrents(connProvider.getConnection(), itemIds, IMediatorService.COMPLETE);
			return items;
		}

		/**
		 * Generic mediators accept the handles directly, without extracting item ids.
		 */
		protected List<Item> genericHandleFetch(IGenericMediatorService gSvc, IConnectionProvider connProvider, List<IManagedItemHandle> handles)
				throws TeamRepositoryException {
			List<Item> items = gSvc.fetchItems(connProvider.getConnection(), handles);
			return items;
		}
	}
	
	protected final TransactionalStateCache stateCache;
	
	public AbstractTransactionalCurrentStateCache(AbstractItemCacheHelper<IManagedItemHandle, InternalKey, ManagedItem, UUID> helper,
			IDistributedOperationService distributedOperationService, TransactionalStateCache stateCache,
			IDistributedMap.Serializer<InternalKey, String> internalKeySerializer) throws TeamRepositoryException {
		// The cache name comes from TransactionalCurrentStateCache whatever the concrete subclass,
		// and values are serialized as UUIDs.
		super(helper, distributedOperationService, TransactionalCurrentStateCache.class.getName(),
				internalKeySerializer, new UUIDValueSerializer());
		this.stateCache = stateCache;
	}
	
	/**
	 * Turns a cached state id into an item; a null state id means there is no current item, so
	 * null is returned.
	 */
	@Override
	protected ManagedItem getItemFromHandleAndValue(IManagedItemHandle handle,
			UUID value, IConnectionProvider connProvider,
			ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {
		if (value == null) {
			return null;
		}
		// The state handle pairs the item id with the cached state id.
		IItemHandle stateHandle = handle.getItemType().createItemHandle(handle.getItemId(), value);
		// For a simple handle, a state-cache miss is filled by fetching the current item, and
		// computeItem adds that item to the state cache with putIfAbsent.
		if (handle.isSimple()) {
			// Look in the state cache without populating it.
			ManagedItem item = (ManagedItem)stateCache.getIfPresent(stateHandle, curTxnStatus, makeCopy);
			if (item == null) {
				// The cast assumes the helper is an AbstractCurrentCacheHelper.
				item = (ManagedItem)((AbstractCurrentCacheHelper)helper).computeItem(handle, connProvider);
				// The state cache didn't have it, so fetch the current item and make a copy if requested.
				item = (ManagedItem)CachedItemCopier.makeCopy(item, makeCopy);
			}
			return item;
		} else {
			// If the handle isn't simple, we immediately delegate to the state cache for getting the value.
			return (ManagedItem)stateCache.get(stateHandle, connProvider, curTxnStatus, makeCopy);
		}
	}
	
	/**
	 * With no connection provider there is nothing to fetch from, so a state-cache miss yields
	 * null.
	 */
	@Override
	protected ManagedItem getItemFromHandleAndValueWithoutContext(IManagedItemHandle handle, UUID value,
			ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {
		if (value == null) {
			return null;
		}
		IItemHandle stateHandle = handle.getItemType().createItemHandle(handle.getItemId(), value);
		// Only look for a matching state handle; don't add to the state cache.
		return (ManagedItem)stateCache.getIfPresent(stateHandle, curTxnStatus, makeCopy);
	}

	/**
	 * Records a new current state inside the transaction.
	 */
	public void replace(ManagedItem item, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		IManagedItemHandle handle = (IManagedItemHandle)item.getStateHandle();
		// We must put the item in the state cache before visibly mapping the item id-to-state-id mapping in order
		// to maintain the cache correspondence invariant.
		stateCache.add(item, curTxnStatus);
		cache.replaceInTxn(handle, item.getStateId(), curTxnStatus);
	}
	
	/**
	 * The item is removed from the state cache first, then its id is mapped to null, which
	 * getItemFromHandleAndValue reads back as no item.
	 */
	public void delete(IManagedItemHandle handle, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		stateCache.delete(handle, curTxnStatus);
		// Use replace to set to null, rather than invalidate.
		cache.replaceInTxn(handle, null, curTxnStatus);
	}

	/**
	 * Drops only the id-to-state mapping for this handle; entries in the state cache stay.
	 */
	public void invalidate(IManagedItemHandle handle, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		cache.invalidateInTxn(handle, curTxnStatus);
	}
	
	/**
	 * Clears every id-to-state mapping in this transaction; the state cache is not touched.
	 */
	public void invalidateAll(ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		cache.invalidateAllInTxn(curTxnStatus);
	}
	
}
