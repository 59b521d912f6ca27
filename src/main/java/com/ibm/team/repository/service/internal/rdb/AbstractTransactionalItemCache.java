/*
 * Wraps a TransactionalCache of item values keyed by handles, loading misses through mediator
 * services and offering single, batch and present-only lookups. The nested helper acts as the
 * cache policy. It groups missing handles by mediator service, fetches them and freezes each item,
 * then reports it through the callback and caches null for handles that came back empty. The
 * helper also feeds hit, miss, added and invalidated counts and size estimates to an optional
 * counter service. Lookups first reduce full-state handles to plain handles with convertToHandle,
 * and subclasses turn the cached value into an item. Batch gets retry cancelled or absent futures
 * until all resolve and return items in input order.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.internal.util.ObjectSizer;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.ITransactionStatus;
import com.ibm.team.repository.service.internal.counters.ICounterService;
import com.ibm.team.repository.service.internal.counters.IRangeCounter;
import com.ibm.team.repository.service.internal.counters.IScalarCounter;
import com.ibm.team.repository.service.internal.dataaccess.IGenericMediatorService;
import com.ibm.team.repository.service.internal.dataaccess.IMediatorService;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

/**
 * Cache handles to items.
 */
public abstract class AbstractTransactionalItemCache<H extends IItemHandle, InternalKey, I extends Item, V> {

	/** Utility methods for cache monitoring, transactions, and performance */
	protected static abstract class AbstractItemCacheHelper<H extends IItemHandle, InternalKey, I extends Item, V>
		implements TransactionalCache.Policy<H, InternalKey, V, IConnectionProvider, Long>, TransactionalCache.ICacheCounterServiceProvider<H> {

		/**
		 * Summary counters live in this group under the cache name, while per-type counters go in
		 * DETAILS_GROUP under the item type name.
		 */
		private static final String SUMMARY_GROUP = "Item Cache Summary";

		static final String DETAILS = " Details";
		static final String ADDED = "added";
		static final String AUTOUPDATED = "autoUpdated";
		static final String MISSES = "misses";
		static final String HITS = "hits";
		static final String INVALIDATED = "invalidated";
		static final String ESTIMATED_SIZE = "estimated size";

		private final IComponentMetadataProviderManagerService cmpms;
		/**
		 * Caches the mediator service resolved by serviceFor for each item type, so the metadata
		 * lookup runs once per type; the concurrent map lets several loading threads fill it
		 * without locking.
		 */
		private final ConcurrentMap<IItemType, IMediatorService> mediators = new ConcurrentHashMap<IItemType, IMediatorService>(256); 
		private final ICounterService counterService;

		// These are the generated counters for this cache. Implementation uses these
		private final IScalarCounter cacheAddedCounter;
		private final IScalarCounter cacheAutoUpdatedCounter;
		private final IScalarCounter cacheHitCounter;
		private final IScalarCounter cacheInvalidatedCounter;
		private final IScalarCounter cacheMissCounter;
		private final String cacheName;
		private final String DETAILS_GROUP;

		public AbstractItemCacheHelper(IComponentMetadataProviderManagerService cmpms, ICounterService counterService, String cacheName) {
			this.cmpms = cmpms;
			this.cacheName = cacheName;
			// For a cache named "X" the per-type group is "X Details".
			this.DETAILS_GROUP = cacheName + DETAILS;

			this.counterService = counterService;

			// Pre create these counters
			cacheAddedCounter = createScalarCounter(ADDED);
			// These run after counterService is assigned because createScalarCounter reads it;
			// with no counter service every one of these fields stays null.
			cacheAutoUpdatedCounter = createScalarCounter(AUTOUPDATED);
			cacheHitCounter = createScalarCounter(HITS);
			cacheInvalidatedCounter = createScalarCounter(INVALIDATED);
			cacheMissCounter = createScalarCounter(MISSES);
		}

		// Functions for managing the counter service

		/**
		 * @param counterId - id of counter for cache summary (aka, not for items)
		 */
		@Override
		public IScalarCounter createScalarCounter(String counterId) {
			// A null counter service turns counting off: callers get null back, and
			// incrementCounter, updateCounter and decrementCounter ignore null counters.
			if (counterService == null)
				return null;
			IScalarCounter counter = counterService.createScalarCounter(SUMMARY_GROUP, cacheName, counterId);
			return counter;
		}
		
		/**
		 * @param key - type of item for counter details
		 * @param counterId - id of counter for details (aka, counter for items)
		 */
		@Override
		public IScalarCounter createScalarCounterForType(H key, String counterId) {
			if (counterService == null)
				return null;
			// Counters are named by item type, so all handles of one type share one counter per
			// id.
			String name = key.getItemType().getName();
			IScalarCounter counter = counterService.createScalarCounter(DETAILS_GROUP, name, counterId);
			return counter;
		}

		/**
		 * @param key - type of item for counter details
		 */
		@Override
		public IRangeCounter createRangeCounterForType(H key) {
			if (counterService == null)
				return null;
			String name = key.getItemType().getName();
			IRangeCounter counter = counterService.createRangeCounter(DETAILS_GROUP, name, ESTIMATED_SIZE);

			return counter;
		}

		// Transactional cache counter callbacks
		@Override
		public void cacheAdded(H key) {
			incrementCounter(cacheAddedCounter, 1);
		}

		@Override
		public void cacheAutoUpdated(H key) {
			incrementCounter(cacheAutoUpdatedCounter, 1);
		}

		@Override
		public void cacheHit(H key) {
			incrementCounter(cacheHitCounter, 1);
			// Only hits and misses are also counted per item type; the per-type counter is
			// requested from the counter service on each call rather than kept in a field.
			IScalarCounter cacheHitCounterForType = createScalarCounterForType(key, HITS);
			incrementCounter(cacheHitCounterForType, 1);
		}

		@Override
		public void cacheInvalidated(H key) {
			incrementCounter(cacheInvalidatedCounter, 1);
		}

		@Override
		public void cacheMiss(H key) {
			incrementCounter(cacheMissCounter, 1);
			IScalarCounter cacheMissCounterForType = createScalarCounterForType(key, MISSES);
			incrementCounter(cacheMissCounterForType, 1);
		}
		
		/** Actual increment to counter service */
		@Override
		public void incrementCounter(IScalarCounter counter, int count) {
			// Both checks are needed because counters handed in may be the nulls produced when no
			// counter service exists.
			if (counterService == null)
				return;
			if (counter == null)
				return;
			counterService.incrementCounter(counter, count);
		}
		
		/** Actual update to counter service */
		@Override
		public void updateCounter(IRangeCounter counter, double value) {
			if (counterService == null)
				return;
			if (counter == null)
				return;
			counterService.updateCounter(counter, value);
		}

		/** Actual decrement to counter service */
		@Override
		public void decrementCounter(IScalarCounter counter, int count) {
			if (counterService == null)
				return;
			if (counter == null)
				return;
			counterService.decrementCounter(counter, count);
		}

		// Transactional cache methods
		@Override
		public Long computeExtraInfo(H key, V value) {
			if (value == null)
				return null;
			// The estimated size becomes the entry's extra info, which the cache passes to
			// extraInfoChanged; a null value yields null, so it adds nothing to the size counter.
			long size = ObjectSizer.getSize(value);
			Long result = Long.valueOf(size);
			return result;
		}

		/**
		 * @param handles - set of handles that need to be resolved. 
		 * @param connProvider - connection provider
		 * @param callback - when handles resolved then "callback.put(handle, item);" for each item.
		 * @throws TeamRepositoryException
		 */
		protected void computeItems(Collection<H> handles, IConnectionProvider connProvider, TransactionalCache.ComputeCallback<H, I> callback)
			throws TeamRepositoryException {

			// Handles whose mediator has a generic mediator service are grouped by that generic
			// service, and the rest by their own mediator service, so each group costs one fetch
			// call.
			Map<IGenericMediatorService, List<H>> generic = new HashMap<IGenericMediatorService, List<H>>();
			Map<IMediatorService, List<H>> nonGeneric = new HashMap<IMediatorService, List<H>>();
			for (H handle : handles) {
				IMediatorService svc = serviceFor(handle);
				IGenericMediatorService gSvc = svc.getGenericMediatorService();
				if (gSvc == null) {
					// Not a generic mediator service
					List<H> list = nonGeneric.get(svc);
					if (list == null) {
						list = new ArrayList<H>();
						nonGeneric.put(svc, list);
					}
					list.add(handle);
				} else { // group handles by their generic mediator service
					List<H> list = generic.get(gSvc);
					if (list == null) {
						list = new ArrayList<H>();
						generic.put(gSvc, list);
					}
					list.add(handle);
				}
			}

			// Records the internal key of every item actually returned, so the final loop can tell
			// which requested handles produced nothing.
			Set<InternalKey> fetched = new HashSet<InternalKey>(handles.size());

			for (Map.Entry<IGenericMediatorService, List<H>> entry : generic.entrySet()) {
				// Load a series of items which are mediated generically.
				IGenericMediatorService gSvc = entry.getKey();
				List<H> list = entry.getValue();

				List<Item> itemStates = genericHandleFetch(gSvc, connProvider, list);

				for (Item genericItem : itemStates) {
					// Null entries in the fetched list are skipped here and end up cached as null
					// by the final loop.
					I item = (I) genericItem;
					if (item == null) {
						continue;
					}
					// Items are frozen before they enter the cache, so shared cached instances
					// cannot be changed by any reader.
					makeImmutableAndProtect(item);
					// The callback key is rebuilt from the returned item rather than taken from
					// the request list, so it reflects the item's own identity.
					H handle = (H) convertToHandle(item);
					callback.put(handle, item);
					InternalKey keyId = toInternalKey(handle);
					fetched.add(keyId);
				}
			}

			for (Map.Entry<IMediatorService, List<H>> entry : nonGeneric.entrySet()) {
				IMediatorService svc = entry.getKey();
				List<H> list = entry.getValue();

				Item[] itemStates = nonGenericHandleFetch(svc, connProvider, list);
				// The array may hold nulls for handles the mediator could not find; those are left
				// to the final loop.
				for (int i = 0; i < itemStates.length; ++i) {
					Item genericItem = itemStates[i];
					I item = (I) genericItem;
					if (item != null) {
						makeImmutableAndProtect(item);
						H handle = (H) convertToHandle(item);
						callback.put(handle, item);
						InternalKey keyId = toInternalKey(handle);
						fetched.add(keyId);
					}
				}
			}
			
			// For those we didn't fetch, positively cache a null
			for (H handle : handles) {
				// Example: for requested A, B and C where only A and C come back, B is put with
				// null, so a later lookup of B finds a cached null instead of fetching again.
				InternalKey keyId = toInternalKey(handle);
				if (!fetched.contains(keyId)) {
					callback.put(handle, null);
				}
			}
		}

		/** Convert set of handles to a list of items */
		protected abstract List<Item> genericHandleFetch(IGenericMediatorService gSvc, IConnectionProvider connProvider, List<H> handles)
			throws TeamRepositoryException ;


		/** Convert set of handles to items */
		protected abstract Item[] nonGenericHandleFetch(IMediatorService svc, IConnectionProvider connProvider, List<H> handles)
			throws TeamRepositoryException ;


		// Size estimation methods
		@Override
		public void extraInfoChanged(H key, Long oldExtraInfo, Long newExtraInfo) {
			// Keeps the per-type size counter in step with an entry's size: the old size is
			// subtracted and the new one added. Example: old 400, new 650 gives updates of -400
			// and +650, a net +250. A null on either side means no entry, so only one update is
			// made when an entry is added or removed.
			IRangeCounter cacheCounter = createRangeCounterForType(key);
			// Null when no counter service is set, which also keeps the direct counterService
			// calls below from running on a null service.
			if (cacheCounter == null)
				return;
			if (oldExtraInfo != null) {
				long size = oldExtraInfo.longValue();
				counterService.updateCounter(cacheCounter, -size);
			}
			if (newExtraInfo != null) {
				long size = newExtraInfo.longValue();
				counterService.updateCounter(cacheCounter, size);
			}
		}

		// Descendent should implement

		/** Convert from an item to a handle */
		protected abstract H convertToHandle(I item);

		// Common helper methods

		/** Lookup the mediator service for a handle */
		protected IMediatorService serviceFor(IItemHandle handle)
			throws InternalRepositoryException {
			// Throws InternalRepositoryException when the handle has no item type, the type has no
			// EClass adapter, or no mediator service exists for that EClass; only successful
			// lookups are stored in mediators.
			IItemType type = handle.getItemType();
			if (type == null) {
				throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_MSG, handle));
			}
			IMediatorService svc = mediators.get(type);
			if (svc != null) {
				return svc;
			}
			EClass cls = (EClass) type.getAdapter(EClass.class);
			if (cls == null) {
				throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_ECLASS_MSG, handle));
			}
			svc = cmpms.getMediatorService(cls);
			if (svc == null) {
				throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_SERVICE_MSG, handle));
			}
			mediators.put(type, svc);
			return svc;
		}

		/**
		 * Null is ignored; otherwise the item is made immutable and then protected.
		 */
		protected void makeImmutableAndProtect(Item item) {
			if (item == null) {
				return;
			}
			item.makeImmutable();
			item.protect();
		}
		
		@Override
		public ICounterService getCounterService(){
			return counterService;
		}

	}

	/**
	 * Messages come from the server string bundle; the UNABLE_TO_FIND messages are used by the
	 * helper's serviceFor.
	 */
	static final String EXPECTED_STATE_MSG = Messages.getServerString("AbstractTransactionalItemCache.expectedSameState"); //$NON-NLS-1$

	static final String TOO_MANY_HANDLES_MSG = Messages.getServerString("AbstractTransactionalItemCache.tooManyHandles"); //$NON-NLS-1$

	static final String TOO_FEW_HANDELS_MSG = Messages.getServerString("AbstractTransactionalItemCache.tooFewHandles"); //$NON-NLS-1$

	static final String EXPECTED_SAME_ITEM_MSG = Messages.getServerString("AbstractTransactionalItemCache.expectedSameItemId"); //$NON-NLS-1$

	static final String UNABLE_TO_FIND_MSG = Messages.getServerString("AbstractTransactionalItemCache.unableToFindType"); //$NON-NLS-1$

	static final String UNABLE_TO_FIND_ECLASS_MSG = Messages.getServerString("AbstractTransactionalItemCache.uanbleToFindEClass"); //$NON-NLS-1$

	static final String UNABLE_TO_FIND_SERVICE_MSG = Messages.getServerString("AbstractTransactionalItemCache.unableToFindMediatorService"); //$NON-NLS-1$

	/**
	 * The same helper is passed to the TransactionalCache as its policy and is also used here for
	 * handle conversion and internal keys.
	 */
	protected final AbstractItemCacheHelper<H, InternalKey, I, V> helper;
	protected final ITransactionalCache<H, V, IConnectionProvider> cache;

	/**
	 * Read once per instance from a JVM system property; it is false unless the property is set to
	 * "true".
	 */
	protected final boolean useStrictItemTypeChecking = Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.cache.useStrictItemTypeChecking"); //$NON-NLS-1$

	// Constructor

	protected AbstractTransactionalItemCache(AbstractItemCacheHelper<H, InternalKey, I, V> helper, IDistributedOperationService distributedOperationService,
		String cacheName, IDistributedMap.Serializer<InternalKey, String> internalKeySerializer, IDistributedMap.Serializer<V, byte[]> serializer)
		throws TeamRepositoryException {
		this.helper = helper;
		this.cache = new TransactionalCache<>(helper, distributedOperationService, cacheName, internalKeySerializer, serializer);
	}

	public I get(H handle, IConnectionProvider connProvider, ITransactionStatus curTxnStatus, boolean makeCopy)
		throws TeamRepositoryException {
		// A handle carrying full state is reduced to a plain handle built from that state, so the
		// cache is always asked with the same kind of key.
		if (handle.hasFullState()) {
			I item = (I) handle.getFullState();
			handle = helper.convertToHandle(item);
		}
		// The subclass then turns the cached value into the returned item, with makeCopy passed
		// through.
		V value = cache.getComplete(handle, connProvider, curTxnStatus);
		return getItemFromHandleAndValue(handle, value, connProvider, curTxnStatus, makeCopy);
	}

	protected abstract I getItemFromHandleAndValue(H handle, V value, IConnectionProvider connProvider,
		ITransactionStatus curTxnStatus, boolean makeCopy)
		throws TeamRepositoryException;

	public I getIfPresent(H handle, ITransactionStatus curTxnStatus, boolean makeCopy)
		throws TeamRepositoryException {

		if (handle.hasFullState()) {
			I item = (I) handle.getFullState();
			handle = helper.convertToHandle(item);
		}

		Future<V> fV = cache.getIfPresent(handle, curTxnStatus);

		// Returns null unless a finished, uncancelled value is already cached; this method never
		// waits for a pending load.
		if (fV == null || !fV.isDone() || fV.isCancelled()) {
			return null;
		}

		V value;
		try {
			// Cancellation can still surface here, and it is treated as absent; a failed load is
			// rethrown by getValue.
			value = getValue(fV);
		} catch (CancellationException e) {
			return null;
		}
		return getItemFromHandleAndValueWithoutContext(handle, value, curTxnStatus, makeCopy);
	}

	protected abstract I getItemFromHandleAndValueWithoutContext(H handle, V value,
		ITransactionStatus curTxnStatus, boolean makeCopy)
		throws TeamRepositoryException;

	public ArrayList<I> get(Collection<? extends H> handles, IConnectionProvider connProvider,
		ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {
		ArrayList<I> results = new ArrayList<I>();

		// Null or empty input gives an empty list, not null.
		if (handles == null || handles.isEmpty()) {
			return results;
		}

		results.ensureCapacity(handles.size());

		// A single handle goes to the single get, which skips the retry loop and key map.
		if (handles.size() == 1) {

			// Base case, punt to the single case
			H handle = handles.iterator().next();

			I item = get(handle, connProvider, curTxnStatus, makeCopy);
			results.add(item);
			return results;
		}

		// convert all handles to pure item handle.
		List<H> stillNeeded = new ArrayList<H>(handles.size());
		for (H handle : handles) {
			if (handle.hasFullState()) {
				I item = (I) handle.getFullState();
				handle = helper.convertToHandle(item);
			}
			stillNeeded.add(handle);
		}

		// Items are keyed by internal key, so repeated handles for one item are loaded once and
		// each position in the result receives that item.
		Map<InternalKey, I> items = new HashMap<InternalKey, I>();

		// Each round passes only the handles whose future was null or cancelled in the previous
		// round; the loop ends when innerGet reports none left.
		do {
			stillNeeded = innerGet(stillNeeded, connProvider, curTxnStatus, items, makeCopy);
		} while (stillNeeded != null && !stillNeeded.isEmpty());

		// Order results into input order
		for (H handle : handles) {
			// Results follow the caller's order; a handle whose item was not found or failed type
			// validation gets null at its position.
			InternalKey keyId = helper.toInternalKey(handle);
			I item = items.get(keyId);
			results.add(item);
		}

		return results;
	}

	protected List<H> innerGet(Collection<? extends H> handles, IConnectionProvider connProvider, ITransactionStatus curTxnStatus,
		Map<InternalKey, I> itemStates, boolean makeCopy)
		throws TeamRepositoryException {
		List<H> stillNeeded = null;
		// The cache returns futures in the same order as the handles, which is why the two
		// iterators below are advanced together.
		List<? extends Future<V>> futureValues = cache.get(handles, connProvider, curTxnStatus);

		// Process results, converting futures into results
		Iterator<? extends H> handleItr = handles.iterator();
		Iterator<? extends Future<V>> futureItr = futureValues.iterator();

		while (handleItr.hasNext() && futureItr.hasNext()) {
			H handle = handleItr.next();
			Future<V> future = futureItr.next();
			if (future != null) {
				try {
					InternalKey keyId = helper.toInternalKey(handle);
					// Skips handles already resolved in an earlier round or earlier in this list.
					if (!itemStates.containsKey(keyId)) {
						// Since we fetched the handle, we better have it
						V value = getValue(future);
						// Called with legacyThrowException true, so a type mismatch throws unless
						// strict type checking is on, in which case the item is dropped to null.
						I itemState = validateFetchedState(handle, getItemFromHandleAndValue(handle, value, connProvider, curTxnStatus, makeCopy), true);
						itemStates.put(keyId, itemState);
					}
					// A resolved handle skips the retry list; only null or cancelled futures reach
					// the code below.
					continue;
				} catch (CancellationException e) {
					// No worries, we'll handle it below
					future = null;
				}
			}
			
			// At this point, future == null, and we need to keep track of the
			// handle for a later retry.
			if (stillNeeded == null) {
				stillNeeded = new ArrayList<H>();
			}
			stillNeeded.add(handle);
		}

		// Should have same number of handles and intermediate futures
		if (handleItr.hasNext()) {
			// Leftover handles mean the cache returned fewer futures than handles, and leftover
			// futures mean the reverse; either breaks the pairing of handles with values.
			throw new InternalRepositoryException(TOO_MANY_HANDLES_MSG);
		}
		if (futureItr.hasNext()) {
			throw new InternalRepositoryException(TOO_FEW_HANDELS_MSG);
		}
		return stillNeeded;
	}

	/**
	 * Null passes through unchanged, and an item with a different id always throws. The type check
	 * runs only when strict checking is on or legacyThrowException is true, and only when both are
	 * EObjects; the item's EClass must equal or extend the handle's. On a mismatch without strict
	 * checking but with the legacy flag it throws, while with strict checking the item is dropped
	 * and null returned.
	 */
	protected I validateFetchedState(H handle, I itemState, boolean legacyThrowException)
		throws InternalRepositoryException {
		// Validate that we fetched the same item as we were supposed...
		if (itemState != null) {
			if (!itemState.sameItemId(handle)) {
				throw new InternalRepositoryException(NLS.bind(EXPECTED_SAME_ITEM_MSG, handle, itemState));
			}
			// Check that the fetched item is of the handle's type or a sub-type.
			if ((useStrictItemTypeChecking || legacyThrowException) &&
					(handle instanceof EObject) &&
					(itemState instanceof EObject)) {
				EClass hClass = ((EObject)handle).eClass(); 
				EClass iClass = ((EObject)itemState).eClass(); 
				if (!hClass.isSuperTypeOf(iClass)) {
					if (!useStrictItemTypeChecking && legacyThrowException) {
						throw new InternalRepositoryException("Item types don't match "+ handle.getItemType() +" and " + itemState.getItemType()); //$NON-NLS-1$ //$NON-NLS-2$
					}
					itemState = null; // don't return it.
				}
			}
		}
		return itemState;
	}

	/**
	 * A CancellationException from get is not caught here and reaches the caller, which is why
	 * getIfPresent and innerGet catch it.
	 */
	protected V getValue(Future<V> fv)
			throws TeamRepositoryException {
		try {
			V value = fv.get();
			return value;
		} catch (ExecutionException e) {
			Throwable cause = e.getCause();
			try {
				// Rethrowing the cause and catching it by type lets TeamRepositoryException,
				// RuntimeException and Error pass through unchanged; any other checked throwable
				// is wrapped in UndeclaredThrowableException.
				throw cause;
			} catch (TeamRepositoryException ex) {
				throw ex;
			} catch (RuntimeException ex) {
				throw ex;
			} catch (Error ex) {
				throw ex;
			} catch (Throwable ex) {
				throw new UndeclaredThrowableException(ex);
			}						
		} catch (InterruptedException e) {
			// Interruption while waiting becomes an InternalRepositoryException wrapping the
			// InterruptedException.
			throw new InternalRepositoryException(e);
		}
	}

	public void invalidateGlobal(H handle)
		throws TeamRepositoryException {
		// Delegates invalidation of this handle's entry to the cache's invalidateGlobalValue.
		cache.invalidateGlobalValue(handle);
	}

}
