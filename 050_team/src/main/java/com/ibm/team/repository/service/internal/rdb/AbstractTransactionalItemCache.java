/*
 * Resolves item handles to item states through a transactional cache, fetching missing entries in
 * batches from mediator services and recording cache statistics. The nested helper is the policy
 * handed to TransactionalCache. It computes missing values by grouping handles by mediator
 * service, memoizes the mediator for each item type, and feeds hit, miss, added and size counters
 * to an optional counter service. The outer class wraps the cache. Single gets call getComplete,
 * while bulk gets repeat innerGet until no handle is left without a usable future, then return
 * items in input order. Subclasses supply the conversion from cached value to item, the handle
 * rebuilt from an item, and the actual fetch calls.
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
 * This class implements the ability to use a transactional cache for Item*Handle lookups.
 */
public abstract class AbstractTransactionalItemCache<H extends IItemHandle, InternalKey, I extends Item, V> {
    
    /**
     * Serves both as the cache policy and as the counter provider, so every counter callback from
     * the cache lands here and is forwarded to the counter service only when one was supplied.
     */
    protected abstract static class AbstractItemCacheHelper<H extends IItemHandle, InternalKey, I extends Item, V> implements TransactionalCache.Policy<H, InternalKey, V, IConnectionProvider, Long>, TransactionalCache.ICacheCounterServiceProvider<H> {
        private static final String SUMMARY_GROUP = "Item Cache Summary"; //$NON-NLS-1$
        static final String DETAILS = " Details"; //$NON-NLS-1$
        static final String ADDED = "added"; //$NON-NLS-1$
        static final String AUTOUPDATED = "autoUpdated"; //$NON-NLS-1$
        static final String MISSES = "misses"; //$NON-NLS-1$
        static final String HITS = "hits"; //$NON-NLS-1$
        static final String INVALIDATED = "invalidated"; //$NON-NLS-1$
        static final String ESTIMATED_SIZE = "estimated size"; //$NON-NLS-1$
        
        // used to map an item type to a mediator service
        private final IComponentMetadataProviderManagerService cmpms;
        /**
         * Memo of serviceFor keyed by item type. It is concurrent because lookups can run from
         * several threads. Two threads that miss on the same type at once each resolve it and put,
         * and the later put replaces the earlier with the value resolved the same way.
         */
        private final ConcurrentMap<IItemType, IMediatorService> mediators = new ConcurrentHashMap<IItemType, IMediatorService>(256);
        
        /**
         * The summary counters are created here, once. If counterService is null, every counter
         * stays null and every increment, decrement and update becomes a no-op.
         */
        public AbstractItemCacheHelper(IComponentMetadataProviderManagerService cmpms, ICounterService counterService, String cacheName) {
            this.cmpms = cmpms;
            this.cacheName = cacheName;
            // String.valueOf keeps a null cacheName from failing. For example, "Items" gives the
            // details group "Items Details" and null gives "null Details".
            this.DETAILS_GROUP = new StringBuilder(String.valueOf(cacheName)).append(DETAILS).toString();
            this.counterService = counterService;
            cacheAddedCounter = createScalarCounter(ADDED);
            cacheAutoUpdatedCounter = createScalarCounter(AUTOUPDATED);
            cacheHitCounter = createScalarCounter(HITS);
            cacheInvalidatedCounter = createScalarCounter(INVALIDATED);
            cacheMissCounter = createScalarCounter(MISSES);
        }

        /**
         * Summary counters live in the shared summary group, named by the cache name, with the
         * facet such as "hits" or "misses" as the third part.
         */
        @Override
        public IScalarCounter createScalarCounter(String facetName) {
            if (counterService == null) {
                return null;
            }
            IScalarCounter counter = counterService.createScalarCounter(SUMMARY_GROUP, this.cacheName, facetName);
            return counter;
        }

        /**
         * Per-type counters go in this cache's details group, named by the item type's name. They
         * are requested again on every hit or miss rather than held in a field.
         */
        @Override
        public IScalarCounter createScalarCounterForType(H key, String facetName) {
            if (counterService == null) {
                return null;
            }
            String name = key.getItemType().getName();
            
            IScalarCounter counter = counterService.createScalarCounter(DETAILS_GROUP, name, facetName);
            return counter;
        }
        
        /**
         * One range counter per item type tracks the estimated size in bytes held for that type.
         * extraInfoChanged adds to it and subtracts from it.
         */
        @Override
        public IRangeCounter createRangeCounterForType(H key) {
            if (counterService == null) {
                return null;
            }
            String name = key.getItemType().getName();
            
            IRangeCounter counter = counterService.createRangeCounter(DETAILS_GROUP, name, ESTIMATED_SIZE);
            return counter;
        }
        
        private final String cacheName;

        /**
         * Additions, auto-updates and invalidations are counted only in the summary. Hits and
         * misses are counted both in the summary and per type.
         */
        @Override
        public void cacheAdded(H key) {
            incrementCounter(cacheAddedCounter, 1);
        }
        
        @Override
        public void cacheAutoUpdated(H key) {
            incrementCounter(cacheAutoUpdatedCounter, 1);
        }

        /**
         * Every hit increments two counters: the cache-wide hit count and the hit count for the
         * handle's item type.
         */
        @Override
        public void cacheHit(H key) {
            incrementCounter(cacheHitCounter, 1);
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
        
        private final String DETAILS_GROUP;
        
        private final ICounterService counterService;

        /**
         * These are summary counters
         */
        private final IScalarCounter cacheAddedCounter;
        
        private final IScalarCounter cacheAutoUpdatedCounter;
    
        private final IScalarCounter cacheHitCounter;
    
        private final IScalarCounter cacheInvalidatedCounter;
    
        private final IScalarCounter cacheMissCounter;

        /**
         * Both guards are needed, because a counter can be null even when the service exists if
         * the service itself returned null.
         */
        @Override
        public void incrementCounter(IScalarCounter counter, int count) {
            if (counterService == null) {
                return;
            }
            if (counter == null) {
                return;
            }
            counterService.incrementCounter(counter, count);
        }
        
        @Override
        public void updateCounter(IRangeCounter counter, double value) {
            if (counterService == null) {
                return;
            }
            if (counter == null) {
                return;
            }
            counterService.updateCounter(counter, value);
        }

        @Override
        public void decrementCounter(IScalarCounter counter, int count) {
            if (counterService == null) {
                return;
            }
            if (counter == null) {
                return;
            }
            counterService.decrementCounter(counter, count);
        }

        /**
         * The extra info kept with each cache entry is the value's estimated size from
         * ObjectSizer. A null value yields null, which extraInfoChanged treats as contributing
         * nothing to the size counter.
         */
        @Override
        public Long computeExtraInfo(H key, V value) {
            Long result;
            if (value == null) {
                result = null;
            } else {
                long size = ObjectSizer.getSize(value);
                result = Long.valueOf(size);
            }
            return result;
        }
        
        /**
         * Fetches all handles in as few round trips as possible. It groups handles by generic
         * mediator service, or by plain mediator service when none exists, and does one batched
         * fetch per group. Each item found is made immutable and reported through the callback.
         * Every handle not found is then reported with null, so the callback sees each requested
         * handle.
         */
        protected void computeItems(Collection<H> handles, final IConnectionProvider cp, final TransactionalCache.ComputeCallback<H, I> callback) throws TeamRepositoryException {
            /*
             * To fetch items efficiently, we split it up based on whether we are using GenericMediatorServices, and then
             * attempt to fetch the items to minimize db roundtrips.
             */
            final Map<IGenericMediatorService, List<H>> generic = new HashMap<IGenericMediatorService, List<H>>();
            final Map<IMediatorService, List<H>> nonGeneric = new HashMap<IMediatorService, List<H>>();
            // serviceFor throws when a type cannot be resolved, which aborts the whole batch
            // before any fetch is made.
            for (H handle : handles) {
                IMediatorService svc = serviceFor(handle);
                final IGenericMediatorService gSvc = svc.getGenericMediatorService();
                if (gSvc == null) {
                    List<H> list = nonGeneric.get(svc);
                    if (list == null) {
                        list = new ArrayList<H>();
                        nonGeneric.put(svc, list);
                    }
                    list.add(handle);
                } else {
                    List<H> list = generic.get(gSvc);
                    if (list == null) {
                        list = new ArrayList<H>();
                        generic.put(gSvc, list);
                    }
                    list.add(handle);
                }
            }
            // Records the internal keys of the items actually returned. The final pass uses this
            // set to tell which requested handles came back empty.
            Set<InternalKey> fetched = new HashSet<InternalKey>(handles.size());
            for (Map.Entry<IGenericMediatorService, List<H>> entry : generic.entrySet()) {
                final IGenericMediatorService gSvc = entry.getKey();
                final List<H> list = entry.getValue();
                // The returned list may contain nulls for items that do not exist. Those are
                // skipped here and reported in the final pass.
                final List<Item> itemStates = genericHandleFetch(gSvc, cp, list);
                for (@SuppressWarnings("unchecked") I item : (List<I>)(List<?>)itemStates) {
                    if (item == null) {
                        // Will have already been added as not present
                        continue;
                    }
                    // States are frozen before they reach the callback, so an item stored in the
                    // shared cache cannot be changed by any later reader.
                    makeImmutableAndProtect(item);
                    // The key reported to the callback is rebuilt from the fetched item, not taken
                    // from the requested handle. A match therefore relies on toInternalKey giving
                    // equal keys for both.
                    final H handle = convertToHandle(item);
                    callback.put(handle, item);
                    final InternalKey keyId = toInternalKey(handle);
                    fetched.add(keyId);
                }
            }
            for (Map.Entry<IMediatorService, List<H>> entry : nonGeneric.entrySet()) {
                final IMediatorService svc = entry.getKey();
                final List<H> list = entry.getValue();
                final Item[] itemStates = nonGenericHandleFetch(svc, cp, list);
                for (int i = 0; i < itemStates.length; ++i) {
                    @SuppressWarnings("unchecked")
                    final I item = (I) itemStates[i];
                    if (item == null) {
                        // Will have already been added as not present
                        continue;
                    }
                    makeImmutableAndProtect(item);
                    final H handle = convertToHandle(item);
                    callback.put(handle, item);
                    final InternalKey keyId = toInternalKey(handle);
                    fetched.add(keyId);
                }
            }
            // Handles requires that every handle appear in the map, so for items not found go ahead and put null
            for (H handle : handles) {
                InternalKey keyId = toInternalKey(handle);
                if (fetched.contains(keyId)) {
                    // Already found
                    continue;
                }
                callback.put(handle, null);
            }
        }

        /**
         * Subclasses perform the actual batched fetch for one service group. The generic form
         * returns a list and the other form returns an array; either may hold null entries.
         */
        protected abstract List<Item> genericHandleFetch(IGenericMediatorService gSvc, IConnectionProvider cp, List<H> list) throws TeamRepositoryException;
        protected abstract Item[] nonGenericHandleFetch(IMediatorService svc, IConnectionProvider cp, List<H> list) throws TeamRepositoryException;

        /**
         * Moves the per-type size counter by the change in estimated size. For example, old 400
         * and new 520 apply -400 then +520, a net +120. A null old value counts as a new entry and
         * a null new value as a removal.
         */
        @Override
        public void extraInfoChanged(H key, Long oldExtraInfo, Long newExtraInfo) {
            IRangeCounter cacheCounter = createRangeCounterForType(key);
            
            // A non-null range counter implies counterService is non-null, because
            // createRangeCounterForType returns null without a service. That is why counterService
            // is used directly below.
            if (cacheCounter == null) {
                return;
            }
            
            if (oldExtraInfo != null) {
                long size = oldExtraInfo.longValue();
                counterService.updateCounter(cacheCounter, -size);
            }
            
            if (newExtraInfo != null) {
                long size = newExtraInfo.longValue();
                counterService.updateCounter(cacheCounter, size);
            }
            
        }

        /**
         * Method to determine which {@link IMediatorService} is responsible for performing a fetch for the type of
         * {@link IItemHandle} that is passed in. The result is cached keyed on the {@link IItemType}.
         * 
         * @param handle the handle to find a service for
         * 
         * @return a mediator for the handle
         * @throws InternalRepositoryException when a mediator could not be found for the handle
         */
        protected IMediatorService serviceFor(IItemHandle handle) throws InternalRepositoryException {
            // Resolution can fail in three places: a handle with no item type, a type that cannot
            // adapt to an EClass, and an EClass with no mediator service. Each throws with its own
            // message.
            IItemType type = handle.getItemType();
    
            if (type == null) {
                throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_MSG, handle));
            }
            
            // Fast path. Once a type has been resolved, later handles of that type skip the
            // adapter lookup and the metadata service.
            IMediatorService svc = mediators.get(type);
            if (svc != null) {
                return svc;
            }
            
            // The mediator is found through the EMF class of the item type, obtained by adapting
            // the type.
            EClass cls = (EClass) type.getAdapter(EClass.class);
            
            if (cls == null) {
                throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_ECLASS_MSG, handle));
            }
    
            svc = cmpms.getMediatorService(cls);
            if (svc == null) {
                throw new InternalRepositoryException(NLS.bind(UNABLE_TO_FIND_SERVICE_MSG, handle));
            }
            // cache the result
            mediators.put(type, svc);
            
            return svc;
        }
        
        /**
         * A null item is ignored, so callers may pass fetch results that have not been checked.
         */
        protected void makeImmutableAndProtect(Item item) {
            if (item == null) {
                return;
            }
            
            // call make immutable on returned item.
            
            item.makeImmutable();
            item.protect();
        }
        
        /**
         * Used both when storing fetched items and when turning a full-state handle into the plain
         * handle used as the cache key.
         */
        protected abstract H convertToHandle(I item);
        
        @Override
        public ICounterService getCounterService() {
            return counterService;
        }

    }

    /**
     * The message texts are looked up once, when the class is loaded, and shared by every instance
     * and the helper.
     */
    static final String EXPECTED_STATE_MSG = Messages.getServerString("AbstractTransactionalItemCache.expectedSameState"); //$NON-NLS-1$
    static final String TOO_MANY_HANDLES_MSG = Messages.getServerString("AbstractTransactionalItemCache.tooManyHandles"); //$NON-NLS-1$
    static final String TOO_FEW_HANDELS_MSG = Messages.getServerString("AbstractTransactionalItemCache.tooFewHandles"); //$NON-NLS-1$
    static final String EXPECTED_SAME_ITEM_MSG = Messages.getServerString("AbstractTransactionalItemCache.expectedSameItemId"); //$NON-NLS-1$
    static final String UNABLE_TO_FIND_MSG = Messages.getServerString("AbstractTransactionalItemCache.unableToFindType"); //$NON-NLS-1$
    static final String UNABLE_TO_FIND_ECLASS_MSG = Messages.getServerString("AbstractTransactionalItemCache.uanbleToFindEClass"); //$NON-NLS-1$
    static final String UNABLE_TO_FIND_SERVICE_MSG = Messages.getServerString("AbstractTransactionalItemCache.unableToFindMediatorService"); //$NON-NLS-1$
    
    /**
     * The same helper object is also the cache's policy, so it must be fully built before this
     * constructor passes it on.
     */
    protected final AbstractItemCacheHelper<H, InternalKey, I, V> helper;
    
    protected final ITransactionalCache<H, V, IConnectionProvider> cache;

    // default to false, enabling this will cause extra overhead to each Item get.
    protected final boolean useStrictItemTypeChecking = Boolean.getBoolean("com.ibm.team.repository.service.internal.rdb.cache.useStrictItemTypeChecking"); //$NON-NLS-1$
    
    /**
     * Builds the transactional cache with the helper as its policy and counter provider, together
     * with the key and value serializers and the remote invalidator used for distributed
     * operation.
     */
    protected AbstractTransactionalItemCache(AbstractItemCacheHelper<H, InternalKey, I, V> helper, IDistributedOperationService distributedOperationService, String cacheName, IDistributedMap.Serializer<InternalKey, String> internalKeySerializer, IDistributedMap.Serializer<V, byte[]> serializer, RemoteInvalidator<H> remoteInvalidator) throws TeamRepositoryException {
        this.helper = helper;
        this.cache = new TransactionalCache<>(helper, distributedOperationService, cacheName, internalKeySerializer, serializer, remoteInvalidator);
    }
    
    /**
     * A handle that carries a full state is first replaced by a handle rebuilt from that state, so
     * the cache is always keyed the same way. getComplete then supplies the value, fetching it if
     * needed, and the subclass turns it into an item.
     */
    public I get(H handle, IConnectionProvider cp, ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {
        if (handle.hasFullState()) {
            @SuppressWarnings("unchecked")
            I item = (I) handle.getFullState();
            handle = helper.convertToHandle(item);
        }
        final V value = cache.getComplete(handle, cp, curTxnStatus);
        return getItemFromHandleAndValue(handle, value, cp, curTxnStatus, makeCopy);
    }
    
    /**
     * Same as the other single get, except the requested property names are passed on to the
     * subclass conversion.
     */
    public I get(H handle, IConnectionProvider cp, ITransactionStatus curTxnStatus, boolean makeCopy, String[] properties) throws TeamRepositoryException {
        if (handle.hasFullState()) {
            @SuppressWarnings("unchecked")
            I item = (I) handle.getFullState();
            handle = helper.convertToHandle(item);
        }
        final V value = cache.getComplete(handle, cp, curTxnStatus);
        return getItemFromHandleAndValue(handle, value, cp, curTxnStatus, makeCopy, properties);
    }

    protected abstract I getItemFromHandleAndValue(H handle, V value, IConnectionProvider cp, ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException;
    protected abstract I getItemFromHandleAndValue(H handle, V value, IConnectionProvider cp, ITransactionStatus curTxnStatus, boolean makeCopy, String[] properties) throws TeamRepositoryException;

    /**
     * Never triggers a fetch. It returns null when the entry is absent, still being computed, or
     * cancelled. Because only finished futures reach getValue, the call does not block, though it
     * can still throw if the computation failed.
     */
    public I getIfPresent(H handle, ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {
        if (handle.hasFullState()) {
            @SuppressWarnings("unchecked")
            final I item = (I) handle.getFullState();
            handle = helper.convertToHandle(item);
        }
        final Future<V> fV = cache.getIfPresent(handle, curTxnStatus);
        if (fV == null || !fV.isDone() || fV.isCancelled()) {
            // Not in the cache yet
            return null;
        }
        final V value;
        try {
            // Cancellation can still surface here if it happens between the isDone check and get.
            // It is treated as not fetched.
            value = getValue(fV);
        } catch (CancellationException e) {
            // Fetching was cancelled, so assume it has not been fetched
            return null;
        }
        // No connection is available on this path, so the subclass must build the item without
        // one.
        return getItemFromHandleAndValueWithoutContext(handle, value, curTxnStatus, makeCopy);
    }

    /**
     * Same as the getIfPresent above, with property names passed on to the conversion.
     */
    public I getIfPresent(H handle, ITransactionStatus curTxnStatus, boolean makeCopy, String[] properties) throws TeamRepositoryException {
        if (handle.hasFullState()) {
            @SuppressWarnings("unchecked")
            final I item = (I) handle.getFullState();
            handle = helper.convertToHandle(item);
        }
        final Future<V> fV = cache.getIfPresent(handle, curTxnStatus);
        if (fV == null || !fV.isDone() || fV.isCancelled()) {
            // Not in the cache yet
            return null;
        }
        final V value;
        try {
            value = getValue(fV);
        } catch (CancellationException e) {
            // Fetching was cancelled, so assume it has not been fetched
            return null;
        }
        return getItemFromHandleAndValueWithoutContext(handle, value, curTxnStatus, makeCopy, properties);
    }

    protected abstract I getItemFromHandleAndValueWithoutContext(H handle, V value, ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException;
    protected abstract I getItemFromHandleAndValueWithoutContext(H handle, V value, ITransactionStatus curTxnStatus, boolean makeCopy, String[] properties) throws TeamRepositoryException;

    /**
     * Returns one entry per input handle, in input order, with null where no item exists. An empty
     * or null collection gives an empty list, and a single handle goes through the single get.
     */
    public ArrayList<I> get(Collection<? extends H> handles, IConnectionProvider cp, ITransactionStatus curTxnStatus, boolean makeCopy) throws TeamRepositoryException {
        final ArrayList<I> results = new ArrayList<I>();
        if (handles == null || handles.isEmpty()) {
            return results;
        }
        results.ensureCapacity(handles.size());
        if (handles.size() == 1) {
            final H handle = handles.iterator().next();
            final I item = get(handle, cp, curTxnStatus, makeCopy);
            results.add(item);
            return results;
        }
        // Full-state handles are normalized up front so that every cache lookup uses a plain
        // handle.
        List<H> stillNeeded = new ArrayList<H>(handles.size());
        for (H handle : handles) {
            if (handle.hasFullState()) {
                @SuppressWarnings("unchecked")
                final I item = (I) handle.getFullState();
                handle = helper.convertToHandle(item);
            }
            stillNeeded.add(handle);
        }
        
        final Map<InternalKey, I> items = new HashMap<InternalKey, I>();
        // Each pass resolves every handle whose future is available and returns the handles whose
        // future was null or cancelled. Passes repeat until innerGet returns null or an empty
        // list, so a handle that keeps getting cancelled keeps the loop running.
        do {
            stillNeeded = innerGet(stillNeeded, cp, curTxnStatus, items, makeCopy);
        } while (stillNeeded != null && !stillNeeded.isEmpty());
        // Results are rebuilt from the original collection, so duplicates in the input each
        // receive the same item and the order matches the caller's.
        for (H handle : handles) {
            final InternalKey keyId = helper.toInternalKey(handle);
            final I item = items.get(keyId);
            results.add(item);
        }
        return results;
    }
    
    /**
     * Same as the bulk get above, with property names passed to each conversion.
     */
    public ArrayList<I> get(Collection<? extends H> handles, IConnectionProvider cp, ITransactionStatus curTxnStatus, boolean makeCopy, String[] properties) throws TeamRepositoryException {
        final ArrayList<I> results = new ArrayList<I>();
        if (handles == null || handles.isEmpty()) {
            return results;
        }
        results.ensureCapacity(handles.size());
        if (handles.size() == 1) {
            final H handle = handles.iterator().next();
            final I item = get(handle, cp, curTxnStatus, makeCopy, properties);
            results.add(item);
            return results;
        }
        List<H> stillNeeded = new ArrayList<H>(handles.size());
        for (H handle : handles) {
            if (handle.hasFullState()) {
                @SuppressWarnings("unchecked")
                final I item = (I) handle.getFullState();
                handle = helper.convertToHandle(item);
            }
            stillNeeded.add(handle);
        }
        
        final Map<InternalKey, I> items = new HashMap<InternalKey, I>();
        do {
            stillNeeded = innerGet(stillNeeded, cp, curTxnStatus, items, makeCopy, properties);
        } while (stillNeeded != null && !stillNeeded.isEmpty());
        for (H handle : handles) {
            final InternalKey keyId = helper.toInternalKey(handle);
            final I item = items.get(keyId);
            results.add(item);
        }
        return results;
    }
    
    /**
     * cache.get returns futures in the same order as the handles, so the two iterators are walked
     * in step. Keys already in itemStates are skipped, which resolves duplicates once. The method
     * returns null, not an empty list, when every handle was resolved.
     */
    protected List<H> innerGet(Collection<? extends H> handles, IConnectionProvider cp, ITransactionStatus curTxnStatus, Map<InternalKey, I> itemStates, boolean makeCopy) throws TeamRepositoryException {
        List<H> stillNeeded = null;
        final List<? extends Future<V>> futureValues = cache.get(handles, cp, curTxnStatus);
        Iterator<? extends H> handleItr = handles.iterator();
        Iterator<? extends Future<V>> futureItr = futureValues.iterator(); 
        while(handleItr.hasNext() && futureItr.hasNext()) {
            final H handle = handleItr.next();
            Future<V> future = futureItr.next();
            if (future != null) {
                try {
                    InternalKey keyId = helper.toInternalKey(handle);
                    // The key check means a repeated handle, or one resolved in an earlier pass,
                    // is not converted a second time.
                    if (!itemStates.containsKey(keyId)) {
                        final V value = getValue(future);
                        // legacyThrowException is passed as true, so with the default setting a
                        // type mismatch throws rather than yielding null.
                        final I itemState = validateFetchedState(handle, getItemFromHandleAndValue(handle, value, cp, curTxnStatus, makeCopy), true);
                        itemStates.put(keyId, itemState);
                    }
                    continue;
                } catch (CancellationException ex) {
                    // Fetching was cancelled, so assume it has not been fetched
                    future = null;
                }
            }
            if (stillNeeded == null) {
                stillNeeded = new ArrayList<H>();
            }
            stillNeeded.add(handle);
        }
        // The handle and future lists must be the same length. Leftover handles and leftover
        // futures each throw with their own message.
        if (handleItr.hasNext()) {
            throw new InternalRepositoryException(TOO_MANY_HANDLES_MSG);
        }
        if (futureItr.hasNext()) {
            throw new InternalRepositoryException(TOO_FEW_HANDELS_MSG);
        }
        return stillNeeded;
    }

    /**
     * Same pass as the innerGet above, with property names passed to the conversion.
     */
    protected List<H> innerGet(Collection<? extends H> handles, IConnectionProvider cp, ITransactionStatus curTxnStatus, Map<InternalKey, I> itemStates, boolean makeCopy, String[] properties) throws TeamRepositoryException {
        List<H> stillNeeded = null;
        final List<? extends Future<V>> futureValues = cache.get(handles, cp, curTxnStatus);
        Iterator<? extends H> handleItr = handles.iterator();
        Iterator<? extends Future<V>> futureItr = futureValues.iterator(); 
        while(handleItr.hasNext() && futureItr.hasNext()) {
            final H handle = handleItr.next();
            Future<V> future = futureItr.next();
            if (future != null) {
                try {
                    InternalKey keyId = helper.toInternalKey(handle);
                    if (!itemStates.containsKey(keyId)) {
                        final V value = getValue(future);
                        final I itemState = validateFetchedState(handle, getItemFromHandleAndValue(handle, value, cp, curTxnStatus, makeCopy, properties), true);
                        itemStates.put(keyId, itemState);
                    }
                    continue;
                } catch (CancellationException ex) {
                    // Fetching was cancelled, so assume it has not been fetched
                    future = null;
                }
            }
            if (stillNeeded == null) {
                stillNeeded = new ArrayList<H>();
            }
            stillNeeded.add(handle);
        }
        if (handleItr.hasNext()) {
            throw new InternalRepositoryException(TOO_MANY_HANDLES_MSG);
        }
        if (futureItr.hasNext()) {
            throw new InternalRepositoryException(TOO_FEW_HANDELS_MSG);
        }
        return stillNeeded;
    }
    
    /**
     * A null state passes through unchanged, and a state with a different item id always throws.
     * The type check runs when either flag is set. An item of the handle's class or a subclass is
     * accepted. On a mismatch, strict checking off with legacy on throws, while strict checking on
     * returns null instead. Strict checking is read from a system property when the cache is
     * built.
     */
    protected I validateFetchedState(H handle, I itemState, boolean legacyThrowException) throws InternalRepositoryException {
        if (itemState != null) {
            if (!itemState.sameItemId(handle)) {
                throw new InternalRepositoryException(NLS.bind(EXPECTED_SAME_ITEM_MSG, handle, itemState));
            }
            
            if(useStrictItemTypeChecking || legacyThrowException) {
            	// The type comparison only applies when both objects are EMF objects. Otherwise
            	// only the id check is made.
            	if (handle instanceof EObject && itemState instanceof EObject) {
            		final EClass hClass = ((EObject)handle).eClass();
            		final EClass iClass = ((EObject)itemState).eClass();
            		if (!hClass.isSuperTypeOf(iClass)) {
            			if(!useStrictItemTypeChecking && legacyThrowException) {
            				throw new InternalRepositoryException("Item types don't match " + handle.getItemType() + " and " + itemState.getItemType());
            			} else {
            				itemState = null;
            			}
            		}
            	}
            }
        }
        return itemState;
    }

    /**
     * Unwraps a failed computation so callers see the original exception. TeamRepositoryException,
     * runtime exceptions and errors are rethrown as they are, and any other checked cause is
     * wrapped in UndeclaredThrowableException. CancellationException is unchecked and not caught
     * here, so it reaches the callers that handle it.
     */
    protected V getValue(Future<V> fv) throws TeamRepositoryException {
        try {
           V value = fv.get();
           return value;
        } catch (ExecutionException e) {
            Throwable cause = e.getCause();
            try {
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
            // An interrupted wait is reported as an internal repository failure carrying the
            // interruption as its cause.
            throw new InternalRepositoryException(e);
        }
    }

    /**
     * Invalidates a handle in this cache globally.
     */
    public void invalidateGlobal(H handle) throws TeamRepositoryException {
        // Delegates to the transactional cache, which removes the entry everywhere the cache is
        // shared, not only in this transaction.
        cache.invalidateGlobalValue(handle);
    }

    /**
     * Disconnects the cache.
     */
    public void disconnect() {
        // Delegates to the transactional cache. After this, the shared cache is no longer reached
        // through this instance.
        cache.disconnect();
    }

}
