/*
 * Keeps a client-side cache of versionable states and fetches missing ones from the SCM service.
 * The public fetch methods check their handles and pass them to the inner Store, which is an
 * ItemStore. Store reads its entries under the acquire/release lock inherited from EventSource,
 * counts each lookup as a hit, miss or refresh in the repository statistics, and releases the lock
 * before any server call. On a miss it goes through retrieveItem(s) to internalFetchState(s), then
 * stores the result back under the lock. The batch path drops duplicate state ids, requests at
 * most 2048 states per server call, and expands the results back to the caller's order.
 * applyItemStates puts states the caller already has into the same cache as immutable copies.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemStore;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ItemType;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.ItemWithLinks;
import com.ibm.team.scm.common.internal.dto.ExternalLinkEntries;
import com.ibm.team.scm.common.internal.gc.ExternalLinkOptions;
import com.ibm.team.scm.common.internal.gc.ExternalLinksDTOUtils;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.util.EcoreUtil;

/**
 * Every cached read goes through stateStore, so cache access is always serialized by this
 * manager's acquire/release, while server calls run outside that lock.
 */
public class VersionableManager extends EventSource implements IVersionableManager {

    /**
     * Supplies the team repository, which owns the statistics and marks items immutable, and the
     * IScmService used for every server fetch.
     */
    private final WorkspaceManager workspaceManager;

    /**
     * Cache of fetched states, keyed by handle, that also records the property set each entry was
     * fetched with; Store compares that set with later requests.
     */
    private final Store stateStore;

    /**
     * Creates a new instance. The WorkspaceManager provides the connection to the team repository.
     *
     * @param workspaceManager the workspace manager to use; must not be null
     */
    VersionableManager(WorkspaceManager workspaceManager) {
        this.stateStore = new Store();
        if (workspaceManager == null) {
            throw new IllegalArgumentException();
        }
        this.workspaceManager = workspaceManager;
    }

    @Override
    public ITeamRepository teamRepository() {
        // Store's statistics and applyItemStates' origin checks both reach the repository through
        // this method.
        return workspaceManager.teamRepository();
    }

    @Override
    public IVersionable fetchCompleteState(IVersionableHandle itemHandle, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (itemHandle == null) {
            throw new IllegalArgumentException();
        }
        // With refresh false a cached state can be returned. A null property set is passed down to
        // getMinimalProperties, which then sends null to the service as the property list.
        return (IVersionable) stateStore.fetchItem(itemHandle, false, (Set) null, monitor);
    }

    @Override
    public List fetchCompleteStates(List itemHandles, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (itemHandles == null) {
            throw new IllegalArgumentException();
        }
        // Every element is checked before any lookup, so one bad element fails the whole call
        // without touching the cache or the statistics.
        for (Iterator i = itemHandles.iterator(); i.hasNext();) {
            Object element = i.next();
            if (element == null) throw new IllegalArgumentException();
            if (!(element instanceof IVersionableHandle)) throw new IllegalArgumentException();
        }

        // Store.fetchItems returns a list with the same size and order as itemHandles; each slot
        // holds the cached or freshly fetched state, or null when the server returned none for it.
        return stateStore.fetchItems(itemHandles, false, (Set) null, monitor);
    }

    /**
     * Behaves like {@link #fetchCompleteStates(List, IProgressMonitor)} but also returns external link entries.
     */
    public List<ItemWithLinks<IVersionable>> fetchCompleteStatesWithExternalLinks(List<? extends IVersionableHandle> itemHandles, IProgressMonitor monitor)
        throws TeamRepositoryException {
    	// Two equal units of work: the first child covers the state fetch, the second covers the
    	// link request.
    	SubMonitor progress = SubMonitor.convert(monitor, 2);
        final List<IVersionable> completeStates = fetchCompleteStates(itemHandles, progress.newChild(1));
        final List<ItemWithLinks<IVersionable>> result = NewCollection.arrayList(completeStates.size());

        // go fetch the external links
        final IScmService scmService = workspaceManager.getServerConfigurationService();
        // The fetched states are passed as handles, since an IVersionable is also an
        // IVersionableHandle. Entries are paired with states by position in the loop below.
        ExternalLinkEntries[] entries = scmService.getLinksInternal(completeStates.toArray(new IVersionableHandle[completeStates.size()]), ExternalLinkOptions.DEFAULT, IRepositoryProgressMonitor.ITEM_FACTORY.createItem(progress.newChild(1)));

        // merge our entries into the resulting array
        int i = 0;
        // i walks completeStates in step with entries, so entry k is attached to state k and the
        // result keeps the order of itemHandles.
        for (ExternalLinkEntries e : entries) {
            IVersionable v = completeStates.get(i++);
            // create the item with link object
            ItemWithLinks<IVersionable> item = ItemWithLinks.create(v, ExternalLinksDTOUtils.create(e));
            result.add(item);
        }

        return result;
    }

    @Override
    public IVersionable fetchPartialState(IVersionableHandle itemHandle,
            Collection requiredProperties, IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (itemHandle == null) {
            throw new IllegalArgumentException();
        }
        if (requiredProperties == null) {
            // A null collection becomes empty. getMinimalProperties then turns the empty set into
            // just the minimal property names of the item type.
            requiredProperties = Collections.EMPTY_LIST;
        }
        // The properties are copied into a HashSet so the store can compare and merge them without
        // touching the caller's collection.
        return (IVersionable) stateStore.fetchItem(itemHandle, false, new HashSet(requiredProperties), monitor);
    }

    @Override
    public List fetchPartialStates(List itemHandles, Collection requiredProperties,
                                   IProgressMonitor monitor)
            throws TeamRepositoryException {
        if (itemHandles == null) {
            throw new IllegalArgumentException();
        }
        // Same null rule as fetchPartialState: null means only the minimal properties.
        if (requiredProperties == null) {
            requiredProperties = Collections.EMPTY_LIST;
        }
        for (Iterator i = itemHandles.iterator(); i.hasNext();) {
            Object element = i.next();
            if (element == null) throw new IllegalArgumentException();
            if (!(element instanceof IVersionableHandle)) throw new IllegalArgumentException();
        }

        // One property set is used for the whole batch. On a miss, internalFetchStates requires
        // every handle to share an item type when that set is non-empty.
        return stateStore.fetchItems(itemHandles, false, new HashSet(requiredProperties), monitor);
    }

    /**
     * Returns a list parallel to itemStates in which null entries stay null. Each other entry is
     * replaced by a copy of its cached immutable form when ItemStore has one, or else by a copy of
     * the given element. If any state belongs to another repository the call throws before
     * putItems runs, so nothing from the list is stored.
     */
    public List applyItemStates(List itemStates) {
        if (itemStates == null) {
            throw new IllegalArgumentException();
        }
        List newItemStates = new ArrayList(itemStates.size());
        for (Iterator i = itemStates.iterator(); i.hasNext();) {
            Object element = i.next();
            if (element == null) {
                newItemStates.add(null);
                continue;
            }
            if (!(element instanceof IVersionable)) {
                throw new IllegalArgumentException();
            }
            // getImmutableItem is a static ItemStore lookup; a null result means no immutable form
            // is known, and the caller's element is used instead.
            IVersionable item = (IVersionable) Store.getImmutableItem((IVersionable) element);
            if (item == null) {
                item = (IVersionable) element;
            }
            // The state placed in the store is always a fresh EMF copy, never the caller's object
            // or the existing cached instance.
            item = (IVersionable) EcoreUtil.copy((EObject) item);
            newItemStates.add(item);

            // Items from another repository are rejected; unowned items are made immutable here.
            Object oldOrigin = item.getOrigin();
            if (oldOrigin != null && oldOrigin != teamRepository()) {
                throw new IllegalArgumentException();
            }
            // Copies with no origin are tied to this manager's repository and made immutable
            // before they are cached.
            if (oldOrigin == null) {
                SCMClientUtil.makeImmutable(teamRepository(), item);
            }
        }
        try {
            acquire();
            // The list returned is what putItems gives back for the copies, not newItemStates
            // itself.
            return stateStore.putItems(newItemStates, true);
        } finally {
            release();
        }
    }

    /**
     * Makes one server round trip for one state, without touching the cache. Store.retrieveItem
     * caches or removes the result. The monitor gets 100 units and is always finished in the
     * finally block.
     */
    private IVersionable internalFetchState(IVersionableHandle itemHandle, Set properties,
                                            IProgressMonitor monitor)
            throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {

        IVersionableHandle itemHandleToFetch = null;
        // For a full versionable, the request uses its state handle instead of the object itself.
        if (itemHandle instanceof IVersionable) {
            itemHandleToFetch = (IVersionableHandle) ((IVersionable) itemHandle).getStateHandle();
        } else {
            itemHandleToFetch = itemHandle;
        }

        // A null property set stays null; otherwise the requested names plus the type's minimal
        // names are sent.
        return workspaceManager.getServerConfigurationService().fetchState(itemHandleToFetch,
                getMinimalProperties(itemHandleToFetch.getItemType(), properties),
                IRepositoryProgressMonitor.ITEM_FACTORY.createItem(monitor));
        } finally {
            monitor.done();
        }
    }

    /**
     * Returns one entry per element of itemHandles, in the same order, with null for null handles
     * and for states the server did not return. The list is unmodifiable.
     */
    private List internalFetchStates(List itemHandles, Set properties,
                                     IProgressMonitor monitor)
            throws TeamRepositoryException {
        monitor = SCMClientUtil.getMonitor(monitor, 100);
        try {
        // Nulls and repeated state ids are dropped, so each state is requested once. For example,
        // [A, null, A, B] becomes [A, B].
        List cleanedupItemHandles = removeDuplicates(itemHandles);

        /*
         * Way too much cleanup of the input state: 1. clean up duplicates 2. clean up NULL 3.
         * remark if the same type
         */
        List itemHandlesToFetch = new ArrayList(cleanedupItemHandles.size());
        IItemType commonItemType = null;
        for (Iterator i = cleanedupItemHandles.iterator(); i.hasNext();) {
            Object object = i.next();
            if (!(object instanceof IVersionableHandle)) {
                throw new IllegalArgumentException();
            }
            IVersionableHandle itemHandle = (IVersionableHandle) object;
            // Only handles that carry a state id are accepted, since deduplication and the later
            // re-expansion both key on it.
            if (!itemHandle.hasStateId()) {
                throw new IllegalArgumentException();
            }
            IItemType itemType = itemHandle.getItemType();
            // The first handle's type becomes the common type. When a non-empty property set is
            // given, every handle must have that type, because a single property array built from
            // commonItemType is sent with every chunk.
            if (commonItemType == null) {
                commonItemType = itemType;
            }
            if (properties != null && !properties.isEmpty()) {
                if (itemType != commonItemType) {
                    throw new IllegalArgumentException();
                }
            }
            if (itemHandle instanceof IVersionable) {
                itemHandlesToFetch.add(((IVersionable) itemHandle).getStateHandle());
            } else {
                itemHandlesToFetch.add(itemHandle);
            }
        }

        // Fetch the items and add them to the cleanedup list:

        List states = new ArrayList(itemHandlesToFetch.size());
        // Splits the request into chunks of at most 2048. For 5000 handles, chunks start at 0,
        // 2048 and 4096 with sizes 2048, 2048 and 904, and left goes 5000, 2952, 904, 0. An empty
        // list makes no call.
        for (int left = itemHandlesToFetch.size(), i = 0; left > 0; i++) {
            // Broke up the request into chunks sized at 2048 each.
            final int from = i * 2048;
            final int size = Math.min(2048, left);

            List result = Arrays.asList(workspaceManager.getServerConfigurationService()
                    .fetchStates(
                            (IVersionableHandle[]) itemHandlesToFetch.subList(from, from + size)
                                    .toArray(new IVersionableHandle[size]),
                            getMinimalProperties(commonItemType, properties),
                            SCMClientUtil.monitorFor(monitor)));

            // Results are only appended here; addDuplicates matches them to handles by state id,
            // not by position.
            states.addAll(result);

            left -= size;
        }

        // Expands back to the input shape. Handles [A, null, A, B] with states [a, b] give [a,
        // null, a, b].
        return Collections.unmodifiableList(addDuplicates(itemHandles, states));
        } finally {
            monitor.done();
        }
    }

    /**
     * Keeps the first occurrence of each state id and the original order, and skips null handles.
     */
    private List removeDuplicates(List duplicateHandles) {
        List cleanedupHandles = new ArrayList(duplicateHandles.size());
        Set visited = new HashSet();
        for (Iterator i = duplicateHandles.iterator(); i.hasNext();) {
            IItemHandle itemHandle = (IItemHandle) i.next();
            if (itemHandle == null) continue;
            UUID key = ((IVersionableHandle) itemHandle).getStateId();
            if (visited.contains(key)) continue;
            visited.add(key);
            cleanedupHandles.add(itemHandle);
        }
        return cleanedupHandles;
    }

    /**
     * Builds a state id to state map from the fetched states, ignoring nulls, then looks up each
     * handle. A null handle, or a handle whose state is missing from the result, yields null in
     * its slot.
     */
    private List addDuplicates(List<IVersionableHandle> duplicateHandles, List<IVersionable> cleanedupItems) {
        List<IVersionable> duplicateItems = new ArrayList(duplicateHandles.size());
        Map<UUID, IVersionable> visited = new HashMap();
        for (IVersionable item : cleanedupItems) {
            if (item != null) {
                UUID key = item.getStateId();
                visited.put(key, item);
            }
        }
        for (IVersionableHandle itemHandle : duplicateHandles) {
            if (itemHandle == null) {
                duplicateItems.add(null);
                continue;
            }
            UUID key = itemHandle.getStateId();
            duplicateItems.add(visited.get(key));
        }
        return duplicateItems;
    }

    /**
     * Null means no restriction and is passed through as null. If the request already contains
     * every minimal name, it is sent unchanged. Otherwise the union is sent; for example {p} with
     * minimal names {m1, m2} gives {p, m1, m2}, in HashSet order.
     */
    @SuppressWarnings("unchecked")
    private String[] getMinimalProperties(IItemType itemType, Set properties) {
        if (properties == null) {
            return null;
        }
        List minimalProperties = ItemUtil.getMinimalPropertyNames((ItemType) itemType);
        if (properties.containsAll(minimalProperties)) {
            return (String[]) properties.toArray(new String[properties.size()]);
        }
        Set actualProperties = new HashSet(properties);
        actualProperties.addAll(minimalProperties);
        return (String[]) actualProperties.toArray(new String[actualProperties.size()]);
    }

    /**
     * ItemStore subclass whose misses are fetched through the enclosing manager and whose size,
     * count, hit, miss and refresh events feed the repository statistics.
     */
    private class Store extends ItemStore {

        public Store() {
            super(false, true);
        }

        /**
         * A hit needs refresh to be false, an entry that passes getItem's identity check, and
         * stored properties that contain the requested ones. Otherwise the state is fetched again.
         * The lock is held only while reading the entry, and retrieveItem takes it again to store
         * the result.
         */
        @SuppressWarnings("unchecked")
        public IItem fetchItem(IItemHandle itemHandle, boolean refresh, Set properties,
                               IProgressMonitor monitor)
                throws TeamRepositoryException {
            monitor = SCMClientUtil.getMonitor(monitor, 100);
            try {
                IItem storedItem = null;
                Set storedProperties = null;
                try {
                    VersionableManager.this.acquire();
                    storedItem = getItem(itemHandle);
                    storedProperties = getProperties(itemHandle);
                } finally {
                    VersionableManager.this.release();
                }
                if (!refresh && storedItem != null && contains(storedProperties, properties)) {
                    notifyItemHit(itemHandle);
                    return storedItem;
                }
                if (refresh) {
                    notifyItemRefresh(itemHandle);
                } else {
                    notifyItemMiss(itemHandle);
                }
                // When an entry already exists, the new fetch asks for its stored properties plus
                // the requested ones, so the replacement entry keeps every property the old one
                // had.
                IItem item = retrieveItem(itemHandle, storedItem == null ? properties
                        : addAll(storedProperties, properties), new SubProgressMonitor(monitor, 90));
                return item;
            } finally {
                monitor.done();
            }
        }

        /**
         * Every slot starts with a copy of its handle, then is set to either the cached state or
         * null under the lock. A single retrieveItems call then fetches every null slot.
         */
        public List fetchItems(List itemHandles, boolean refresh, Set properties,
                               IProgressMonitor monitor)
                throws TeamRepositoryException {
            monitor = SCMClientUtil.getMonitor(monitor, 100);
            try {
                List items = new ArrayList(itemHandles);
                List storedItemHandles = new ArrayList(itemHandles.size());
                List nonStoredItemHandles = new ArrayList(itemHandles.size());
                Set allProperties = properties;
                try {
                    VersionableManager.this.acquire();
                    int index = 0;
                    for (Iterator i = itemHandles.iterator(); i.hasNext(); index++) {
                        IItemHandle itemHandle = (IItemHandle) i.next();
                        IItem storedItem = getItem(itemHandle);
                        Set storedProperties = getProperties(itemHandle);
                        if (!refresh && storedItem != null &&
                                contains(storedProperties, properties)) {
                            storedItemHandles.add(itemHandle);
                            items.set(index, storedItem);
                        } else {
                            items.set(index, null);
                            nonStoredItemHandles.add(itemHandle);
                            if (storedItem != null) {
                                // The stored properties of each stale entry are merged into one
                                // set for the whole batch, so no replaced entry loses a property
                                // it had.
                                allProperties = addAll(allProperties, storedProperties);
                            }
                        }
                    }
                } finally {
                    VersionableManager.this.release();
                }

                // Statistics are recorded only after the lock is released, once per handle in each
                // group.
                if (! storedItemHandles.isEmpty()) {
                    notifyItemHits(storedItemHandles);
                }
                if (! nonStoredItemHandles.isEmpty()) {
                    if (refresh) {
                        notifyItemRefreshes(nonStoredItemHandles);
                    } else {
                        notifyItemMisses(nonStoredItemHandles);
                    }
                    List nonStoredItems = retrieveItems(nonStoredItemHandles, allProperties,
                            new SubProgressMonitor(monitor, 90));
                    // Fill the empty slots, in order, with the freshly retrieved items.
                    Iterator itemIterator = nonStoredItems.iterator();
                    // retrieveItems returns one entry per missing handle, in order, and the null
                    // slots are exactly those handles' positions. So items [x, null, y, null] with
                    // retrieved [p, q] become [x, p, y, q]. A null in the retrieved list simply
                    // leaves that slot null.
                    int count = items.size();
                    for (int i = 0; i < count && itemIterator.hasNext(); i++) {
                        IItem item = (IItem) items.get(i);
                        if (item == null) {
                            items.set(i, itemIterator.next());
                        }
                    }
                }
                return items;
            } finally {
                monitor.done();
            }
        }

        /**
         * Only an entry that is already cached is re-fetched, with the properties it was stored
         * with; an uncached handle does nothing. The fetched state is not returned; its effect is
         * the updated or removed store entry.
         */
        public void refreshItem(IItemHandle itemHandle, IProgressMonitor monitor)
                throws TeamRepositoryException {
            monitor = SCMClientUtil.getMonitor(monitor, 100);
            try {
                IItem storedItem = null;
                Set storedProperties = null;
                try {
                    VersionableManager.this.acquire();
                    storedItem = getItem(itemHandle);
                    storedProperties = getProperties(itemHandle);
                } finally {
                    VersionableManager.this.release();
                }
                if (storedItem != null) {
                    notifyItemRefresh(itemHandle);
                    retrieveItem(itemHandle, storedProperties, new SubProgressMonitor(monitor, 90));
                }
            } finally {
                monitor.done();
            }
        }

        /**
         * Collects the cached entries and one union of their stored properties, then re-fetches
         * them all in one batch. The cached items themselves serve as the handles.
         */
        public void refreshItems(List itemHandles, IProgressMonitor monitor)
                throws TeamRepositoryException {
            monitor = SCMClientUtil.getMonitor(monitor, 100);
            try {
                List storedItems = new ArrayList(itemHandles.size());
                Set allProperties = new HashSet();
                try {
                    VersionableManager.this.acquire();
                    for (Iterator i = itemHandles.iterator(); i.hasNext();) {
                        IItemHandle itemHandle = (IItemHandle) i.next();
                        IItem storedItem = getItem(itemHandle);
                        if (storedItem != null) {
                            Set storedProperties = getProperties(itemHandle);
                            storedItems.add(storedItem);
                            allProperties = addAll(allProperties, storedProperties);
                        }
                    }
                } finally {
                    VersionableManager.this.release();
                }
                if (! storedItems.isEmpty()) {
                    notifyItemRefreshes(storedItems);
                    retrieveItems(storedItems, allProperties, new SubProgressMonitor(monitor, 90));
                }
            } finally {
                monitor.done();
            }
        }

        /**
         * ItemStore change hook; this store does nothing on change.
         */
        protected void notifyItemChanged(IItem item, IItem beforeState, IItem afterState) {
            // Nothing to do.
        }

        /**
         * Adds the size and count deltas both to the item type's counters and to the
         * repository-wide totals.
         */
        protected void notifyIncrease(IItemType itemType, long size, long count) {
            VersionableManager.this
                    .teamRepository()
                    .statistics()
                    .incStatisticValue("com.ibm.team.repository.statistics.itemType", itemType,
                            "itemTypeCacheSize", size);
            VersionableManager.this.teamRepository().statistics()
                    .incStatisticValue("com.ibm.team.repository.totalContext",
                            VersionableManager.this.teamRepository(), "totalCacheSize",
                            size);
            VersionableManager.this.teamRepository().statistics()
                    .incStatisticValue("com.ibm.team.repository.statistics.itemType", itemType,
                            "itemTypeCacheCount", count);
            VersionableManager.this.teamRepository().statistics()
                    .incStatisticValue("com.ibm.team.repository.totalContext",
                            VersionableManager.this.teamRepository(),
                            "totalCacheCount", count);
        }

        /**
         * Mirror of notifyIncrease: subtracts the same four values.
         */
        protected void notifyDecrease(IItemType itemType, long size, long count) {
            VersionableManager.this
                    .teamRepository()
                    .statistics()
                    .decStatisticValue("com.ibm.team.repository.statistics.itemType", itemType,
                            "itemTypeCacheSize", size);
            VersionableManager.this.teamRepository().statistics()
                    .decStatisticValue("com.ibm.team.repository.totalContext",
                            VersionableManager.this.teamRepository(), "totalCacheSize",
                            size);
            VersionableManager.this.teamRepository().statistics()
                    .decStatisticValue("com.ibm.team.repository.statistics.itemType", itemType,
                            "itemTypeCacheCount", count);
            VersionableManager.this.teamRepository().statistics()
                    .decStatisticValue("com.ibm.team.repository.totalContext",
                            VersionableManager.this.teamRepository(),
                            "totalCacheCount", count);
        }

        /**
         * ItemStore asks this to decide whether to report size and count changes; it follows the
         * repository's statistics switch.
         */
        protected boolean statisticsEnabled() {
            return VersionableManager.this.teamRepository().statistics().enabled();
        }

        /**
         * Fetches outside the lock, then updates the store under it. A null result removes any
         * stale entry, so later lookups miss. The returned item is the instance putItem stored.
         */
        private IItem retrieveItem(IItemHandle itemHandle, Set properties, IProgressMonitor monitor)
                throws TeamRepositoryException {
            IItem item = internalFetchState((IVersionableHandle) itemHandle, properties, monitor);
            try {
                VersionableManager.this.acquire();
                if (item != null) {
                    // Store item and its properties, if any.
                    item = putItem(item, true);
                } else {
                    removeItem(itemHandle);
                }
            } finally {
                VersionableManager.this.release();
            }
            return item;
        }

        private List retrieveItems(List itemHandles, Set properties, IProgressMonitor monitor)
                throws TeamRepositoryException {
            // The copy makes the unmodifiable result writable, so each slot can be replaced by the
            // instance putItem stored. Its length equals itemHandles, so iterator i moves in step
            // with k.
            List items = new ArrayList(internalFetchStates(itemHandles, properties, monitor));
            try {
                VersionableManager.this.acquire();
                Iterator i = itemHandles.iterator();
                int count = items.size();
                for (int k = 0; k < count; k++) {
                    IItem item = (IItem) items.get(k);
                    IItemHandle itemHandle = (IItemHandle) i.next();
                    if (item != null) {
                        // Store item and its properties, if any.
                        items.set(k, putItem(item, true));
                    } else {
                        removeItem(itemHandle);
                    }
                }
            } finally {
                VersionableManager.this.release();
            }
            return items;
        }

        private void notifyItemHits(List itemHandles) {
            notifyItemStatistics(itemHandles, "itemTypeCacheHits",
                    "totalCacheHits");
        }

        private void notifyItemMisses(List itemHandles) {
            notifyItemStatistics(itemHandles, "itemTypeCacheMisses",
                    "totalCacheMisses");
        }

        private void notifyItemRefreshes(List itemHandles) {
            notifyItemStatistics(itemHandles, "itemTypeCacheRefreshes",
                    "totalCacheRefreshes");
        }

        /**
         * Null handles are skipped for both counters. For [A, null, B], the per-type counter goes
         * up once for A and once for B, and the total goes up by 2 in one call.
         */
        private void notifyItemStatistics(List itemHandles, String itemTypeStatistic,
                                          String totalStatistic) {
            long total = 0;
            for (Iterator i = itemHandles.iterator(); i.hasNext();) {
                IItemHandle itemHandle = (IItemHandle) i.next();
                if (itemHandle == null) continue;
                VersionableManager.this
                        .teamRepository()
                        .statistics()
                        .incStatisticValue("com.ibm.team.repository.statistics.itemType",
                                itemHandle.getItemType(), itemTypeStatistic, 1);
                total += 1;
            }
            VersionableManager.this.teamRepository().statistics()
                    .incStatisticValue("com.ibm.team.repository.totalContext",
                            VersionableManager.this.teamRepository(), totalStatistic, total);
        }

        private void notifyItemHit(IItemHandle itemHandle) {
            notifyItemStatistic(itemHandle, "itemTypeCacheHits",
                    "totalCacheHits");
        }

        private void notifyItemMiss(IItemHandle itemHandle) {
            notifyItemStatistic(itemHandle, "itemTypeCacheMisses",
                    "totalCacheMisses");
        }

        private void notifyItemRefresh(IItemHandle itemHandle) {
            notifyItemStatistic(itemHandle, "itemTypeCacheRefreshes",
                    "totalCacheRefreshes");
        }

        /**
         * Single-handle form: adds 1 to the item type's counter and 1 to the repository total.
         */
        private void notifyItemStatistic(IItemHandle itemHandle, String itemTypeStatistic,
                                         String totalStatistic) {
            VersionableManager.this
                    .teamRepository()
                    .statistics()
                    .incStatisticValue("com.ibm.team.repository.statistics.itemType",
                            itemHandle.getItemType(), itemTypeStatistic, 1);
            VersionableManager.this.teamRepository().statistics()
                    .incStatisticValue("com.ibm.team.repository.totalContext",
                            VersionableManager.this.teamRepository(), totalStatistic, 1);
        }

        /**
         * A stored entry counts only if it matches the handle; otherwise it is treated as absent,
         * and the caller records a miss and fetches again.
         */
        @Override
        public IItem getItem(IItemHandle itemHandle) {
            IItem result = super.getItem(itemHandle);
            if (result == null)
                return null;

            return isValidFetchedState(itemHandle, result) ? result : null;
        }

        /**
         * The entry must have the handle's item type and the same item id; a mismatch on either
         * rejects it.
         */
        private boolean isValidFetchedState(IItemHandle handle, IItem itemState) {
            if (handle.getItemType() != itemState.getItemType())
                return false;

            return itemState.sameItemId(handle);
        }

    }
}
