/*
 * Caches each managed item's current state id, keyed by its item handle, and leaves the full item
 * bodies to a shared state cache keyed by state handle. On a miss, the helper fetches the complete
 * current item through the item's mediator service and freezes it. It puts the item into the state
 * cache and caches only its state id. Lookups turn a handle and its cached state id into a state
 * handle, then read the item from the state cache. Writes update both caches within the caller's
 * transaction.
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

public abstract class AbstractTransactionalCurrentStateCache<InternalKey> extends
		AbstractTransactionalItemCache<IManagedItemHandle, InternalKey, ManagedItem, UUID> {

	/**
	 * Holds the actual item bodies that the state ids cached here point to; subclasses and the
	 * helper must use the same instance.
	 */
	protected final TransactionalStateCache stateCache;

	protected abstract static class AbstractCurrentCacheHelper<InternalKey>
			extends AbstractItemCacheHelper<IManagedItemHandle, InternalKey, ManagedItem, UUID>
			implements TransactionalCache.PolicyForUncacheable<IManagedItemHandle, UUID> {
		final TransactionalStateCache stateCache;

		public AbstractCurrentCacheHelper(IComponentMetadataProviderManagerService cmpms,
				ICounterService counterService, TransactionalStateCache stateCache,
				String cacheName) {
			super(cmpms, counterService, cacheName);
			this.stateCache = stateCache;
		}

		/**
		 * Returning false for a null id keeps an item that was not found from being stored as a
		 * cached value.
		 */
		@Override
		public boolean allowCachedValue(IManagedItemHandle key, UUID value) {
			// never cache null
			if (value != null)
				return true;
			return false;
		}

		@Override
		public UUID computeValue(IManagedItemHandle handle, IConnectionProvider connProvider)
				throws TeamRepositoryException {
			// The state id is read from a full fetch, so computing it also fills the state cache
			// with the item body.
			Item i = computeItem(handle, connProvider);
			if (i == null)
				return null;
			return i.getStateId();
		}
		
		public Item computeItem(IManagedItemHandle handle, IConnectionProvider connProvider) throws InternalRepositoryException,
			TeamRepositoryException {
			IMediatorService mediatorService = serviceFor(handle);
			UUID itemId = handle.getItemId();
			Item item = mediatorService.fetchCurrent(connProvider.getConnection(), itemId,
					IMediatorService.COMPLETE);
			if (item == null)
				return null;
			// The item is frozen before it is shared through the state cache; putIfAbsent keeps
			// any copy already cached under that state.
			makeImmutableAndProtect(item);
			stateCache.putIfAbsent(item);
			return item;
		}

		@Override
		public void computeValues(Collection<IManagedItemHandle> keys,
				IConnectionProvider connProvider, final TransactionalCache.ComputeCallback<IManagedItemHandle, UUID> callback) 
				throws TeamRepositoryException {
			// The batch path reuses the superclass's item fetching, and the callback adapter
			// passes each item's state id to the caller.
			computeItems(keys, connProvider, new AbstractCallbackHelper(callback));
		}

		@Override
		protected IManagedItemHandle convertToHandle(ManagedItem item) {
			IItemHandle h = item.getItemHandle();
			return (IManagedItemHandle)h;
		}

		@Override
		protected Item[] nonGenericHandleFetch(IMediatorService svc,
				IConnectionProvider connProvider, List<IManagedItemHandle> handles) throws TeamRepositoryException {
			// The ids array keeps the order of the handles list, so the mediator receives ids in
			// the caller's order.
			UUID[] itemIds = new UUID[handles.size()];
			int i = 0;
			for (IManagedItemHandle h : handles)
				itemIds[i++] = h.getItemId();
			Item[] items = svc.fetchMultipleCurrents(connProvider.getConnection(), itemIds,
					IMediatorService.COMPLETE);
			return items;
		}

		@Override
		protected List<Item> genericHandleFetch(IGenericMediatorService gSvc,
				IConnectionProvider connProvider, List<IManagedItemHandle> handles) throws TeamRepositoryException {
			List<Item> items = gSvc.fetchItems(connProvider.getConnection(), handles); 
			return items;
		}

	}

	public AbstractTransactionalCurrentStateCache(
			AbstractItemCacheHelper<IManagedItemHandle, InternalKey, ManagedItem, UUID> helper,
			IDistributedOperationService distributedOperationService,
			TransactionalStateCache stateCache,
			IDistributedMap.Serializer<InternalKey, String> internalKeySerializer,
			RemoteInvalidator<IManagedItemHandle> remoteInvalidator) throws TeamRepositoryException {
		// The cache is registered under the TransactionalCurrentStateCache class name whatever the
		// concrete subclass is, and its UUID values are serialized for the distributed map.
		super(helper, distributedOperationService, TransactionalCurrentStateCache.class.getName(),
				internalKeySerializer, new UUIDValueSerializer(), remoteInvalidator);
		
		this.stateCache = stateCache;
	}

	@Override
	public void disconnect() {
		// The state cache is disconnected before this cache's own teardown runs.
		this.stateCache.disconnect();
		super.disconnect();
	}

	@Override
	protected ManagedItem getItemFromHandleAndValue(IManagedItemHandle handle, UUID value,
			IConnectionProvider connProvider, ITransactionStatus curTxnStatus, boolean makeCopy)
			throws TeamRepositoryException {
		// A null state id means no current item is known, so no state handle can be built.
		if (value == null)
			return null;

		// The handle combines the item id with the cached state id; for example, item A with state
		// S yields the handle for that exact state of A.
		IItemHandle stateHandle = handle.getItemType().createItemHandle(handle.getItemId(), value);
		// For a simple handle the state cache is only probed; on a miss the current item is
		// fetched directly through the helper and copied as requested.
		if (handle.isSimple()) {
			ManagedItem item = (ManagedItem) stateCache.getIfPresent(stateHandle, curTxnStatus, makeCopy);
			if (item == null) {
				// computeItem also stores the fetched item in the state cache, so a later lookup
				// of the same state can hit.
				item = (ManagedItem)((AbstractCurrentCacheHelper)helper).computeItem(handle, connProvider);
				item = (ManagedItem)CachedItemCopier.makeCopy(item, makeCopy);
			}
			return item;
			
		} else
			return (ManagedItem) stateCache.get(stateHandle, connProvider, curTxnStatus, makeCopy);
	}
	
	@Override
	protected ManagedItem getItemFromHandleAndValue(IManagedItemHandle handle, UUID value,
			IConnectionProvider connProvider, ITransactionStatus curTxnStatus, boolean makeCopy,
			String[] properties) throws TeamRepositoryException {
		if (value == null)
			return null;

		IItemHandle stateHandle = handle.getItemType().createItemHandle(handle.getItemId(), value);
		// The same lookup as the overload above, but the cache probe and the copy are limited to
		// the given properties.
		if (handle.isSimple()) {
			ManagedItem item = (ManagedItem) stateCache.getIfPresent(stateHandle, curTxnStatus, makeCopy, properties);
			if (item == null) {
				item = (ManagedItem)((AbstractCurrentCacheHelper)helper).computeItem(handle, connProvider);
				item = (ManagedItem)CachedItemCopier.makeCopy(item, makeCopy, properties);
			}
			return item;
			
		} else
			return (ManagedItem) stateCache.get(stateHandle, connProvider, curTxnStatus, makeCopy, properties);
	}

	@Override
	protected ManagedItem getItemFromHandleAndValueWithoutContext(
			IManagedItemHandle handle, UUID value, ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {

		// Without a connection nothing can be fetched, so a state cache miss returns null.
		if (value == null)
			return null;

		IItemHandle stateHandle = handle.getItemType().createItemHandle(handle.getItemId(), value);
		return (ManagedItem)stateCache.getIfPresent(stateHandle, curTxnStatus, makeCopy);
	}

	@Override
	protected ManagedItem getItemFromHandleAndValueWithoutContext(
			IManagedItemHandle handle, UUID value, ITransactionStatus curTxnStatus, boolean makeCopy,
			String[] properties) throws TeamRepositoryException {
		if (value == null)
			return null;

		IItemHandle stateHandle = handle.getItemType().createItemHandle(handle.getItemId(), value);
		return (ManagedItem)stateCache.getIfPresent(stateHandle, curTxnStatus, makeCopy, properties);
	}

	public void replace(ManagedItem item, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		// The item's state handle serves as the key here, and the new body is added to the state
		// cache before the key is pointed at its state id.
		IManagedItemHandle handle = (IManagedItemHandle) item.getStateHandle();
		stateCache.add(item, curTxnStatus);
		cache.replaceInTxn(handle, item.getStateId(), curTxnStatus);
	}

	public void delete(IManagedItemHandle handle, ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		stateCache.delete(handle, curTxnStatus);
		// Storing null within the transaction records the item as gone, so later lookups in that
		// transaction return null.
		cache.replaceInTxn(handle, null, curTxnStatus);
	}

	public void invalidate(IManagedItemHandle handle, ITransactionStatus curTxnStatus)
			throws TeamRepositoryException {
		// Only the handle-to-state-id entry is dropped; item bodies already in the state cache
		// stay there.
		cache.invalidateInTxn(handle, curTxnStatus);
	}
	
	public void invalidateAll(ITransactionStatus curTxnStatus) throws TeamRepositoryException {
		cache.invalidateAllInTxn(curTxnStatus);
	}

}
