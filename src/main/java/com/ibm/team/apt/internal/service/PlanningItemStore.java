/*
 * Serves project areas, development lines and iterations from an in-memory cache in front of the
 * repository item service, fetching from the repository when a cached copy is missing, lacks the
 * requested properties, or has a different state id than the repository. Fetched items pass
 * through cache, which admits a development line only once its project area is set, and an
 * iteration only once its development line is cached. It also records development lines and
 * iterations under their project-area handle, so that invalidating a project area evicts them too.
 * Cache hits and fetches are reported to an ItemStoreProfiler, which exists only when debug
 * logging was on at construction. getProcessStore fetches a process area through the same path and
 * wraps its server process.
 */
package com.ibm.team.apt.internal.service;

import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemHashSet;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.common.util.ItemSet;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ProcessCommon;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.process.service.IServerProcess;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.utils.ItemFetchUtils;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.rtc.common.service.util.RepositoryItemUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IProgressMonitor;

public class PlanningItemStore implements IPlanningItemStore {

    /**
     * Adapts an IServerProcess to IPlanningProcessStore by forwarding each call to the process;
     * the progress monitors are not passed on.
     */
    public static class PlanningProcessStore implements IPlanningProcessStore {

        public IServerProcess fProcess;
        private final PlanningItemStore fPlanningItemStore;

        public PlanningProcessStore(PlanningItemStore planningItemStore, IServerProcess process) {
            fPlanningItemStore= planningItemStore;
            fProcess= process;
        }

        public IProjectArea getProjectArea() {
            return fProcess.getProjectArea();
        }

        /**
         * Looks the data point up in the project-level configuration of the wrapped process.
         */
        public IProcessConfigurationData findProcessConfiguration(String configurationDataPoint,
                IProgressMonitor monitor) throws TeamRepositoryException {
            return fProcess.getProjectConfigurationData(configurationDataPoint);
        }

        public boolean[] getPermittedActions(IProcessArea processArea, String operationId, String[] actions, IProgressMonitor monitor) throws TeamRepositoryException {
            return fProcess.getPermittedActions(processArea, operationId, actions);
        }

        public IPlanningItemStore getPlanningItemStore() {
            return fPlanningItemStore;
        }
    }

    private final static Log fgLogger= LogFactory.getLog(PlanningItemStore.class);

    /**
     * Being true, every cache hit is checked against the repository's state id before it is
     * returned.
     */
    private final static boolean CHECK_STATE= true;

    /**
     * Fetch profile that loads only the state id, used to test whether a cached copy is still
     * current.
     */
    private final static String[] STATEID_PROFILE= new String[] { IItem.STATE_ID_PROPERTY };

    /**
     * Marker for an unknown profile, recognised by identity in replaceCachedItem, so an empty
     * array built elsewhere is not treated the same way.
     */
    private final static String[] UNKNOWN_PROFILE= new String[0];

    private final IRepositoryItemService fRepository;
    /**
     * Handle-keyed cache of the items themselves; the CMode value is passed through unchanged to
     * the map.
     */
    private final ItemMap<IItemHandle, IItem> fCache;
    /**
     * Maps a project-area handle to the development lines and iterations cached under it, so
     * invalidate can evict them together.
     */
    private final ItemMap<IItemHandle, ItemSet<IItemHandle>> fDependendItems;
    private final IProcessServerService fProcessServerService;
    private ItemStoreProfiler fProfiler;

    public PlanningItemStore(IRepositoryItemService repository, IProcessServerService processServerService) {
        fRepository= repository;
        fProcessServerService = processServerService;
        fCache= new ItemHashMap<IItemHandle, IItem>(CMode.CURRENT_HANDLEONLY);
        fDependendItems= new ItemHashMap<IItemHandle, ItemSet<IItemHandle>>(CMode.CURRENT_HANDLEONLY);
        // The profiler is only created when debug logging is on at construction, so later code
        // checks it for null.
        if (fgLogger.isDebugEnabled()) {
            fProfiler= new ItemStoreProfiler();
        }
    }

    public boolean hasCached(IItemHandle handle, String[] properties) throws TeamRepositoryException {
        if (getFromCache(handle, properties) != null) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.apt.internal.common.rcp.IPlanningItemStore#fetchItem(com.ibm.team.repository.common.IItemHandle, java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
     */
    public IItem fetchItem(IItemHandle handle, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException {
        long time= System.currentTimeMillis();
        // Returns the cached item only if it has the requested properties and its state id matches
        // the repository. A stale copy is invalidated there, so the repository fetch below
        // replaces it.
        IItem result= CHECK_STATE ? checkCachedState(handle, properties) : getFromCache(handle, properties);
        if (result == null) {
            result= fRepository.fetchItem(handle, properties);
            // Only some item types are admitted, so gotCached tells the profiler whether the
            // fetched item was kept.
            boolean gotCached= cache(result);
            if (fProfiler != null) {
                fProfiler.addFetch(handle, properties, gotCached, false, System.currentTimeMillis() - time);
            }
        } else if (fProfiler != null) {
            fProfiler.addCacheHit(handle, properties, false);
        }
        return result;
    }

    public boolean cache(IItem item) {
        return cache(item, UNKNOWN_PROFILE);
    }

    /**
     * Returns <code>true</code> if the item was cached, else <code>false</code>.
     */
    private boolean cache(IItem item, String[] properties) {
        // Items of other types are returned uncached with false.
        if (isCachable(item)) {
            synchronized (this) {
                IItem existing= fCache.get(item);
                if (existing != null) {
                    // A complete cached copy already covers any profile, so it is kept and the new
                    // item is dropped.
                    if (existing.isComplete()) {
                        return true;
                    }
                    replaceCachedItem(existing, item, properties);
                }
                // For an iteration, cacheDependend returns false if its development line is no
                // longer cached, and the item is then not stored. The method still reports true.
                if (cacheDependend(item)) {
                    fCache.put(item.getItemHandle(), item);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Only logs the replacement; the caller stores the new item.
     */
    private void replaceCachedItem(IItem existing, IItem target, String[] itemProperties) {
        // The public cache(IItem) passes the unknown profile, so the profile is read from the new
        // item instead.
        if (itemProperties == UNKNOWN_PROFILE) {
            itemProperties= ItemFetchUtils.getFetchItemProperties(target);
        }
        if (itemProperties == null) {
            return;
        }
        String[] properties= ItemFetchUtils.getFetchItemProperties(existing);
        if (properties == null) {
            return;
        }
        fgLogger.debug("Replace " + existing.getItemType().getName() + " (" + ItemStoreProfiler.propertiesToString(properties) + ") with (" + ItemStoreProfiler.propertiesToString(itemProperties));
    }

    /**
     * Finds the project area that owns the item: a development line names it directly, while an
     * iteration is first mapped to its cached development line. The item is then added to that
     * project area's dependent set. Project areas have no owner and are only confirmed as
     * cachable.
     */
    private boolean cacheDependend(IItem itemToCache) {
        IItemHandle key= null;
        IItem item= itemToCache;
        if (item instanceof IIteration) {
            item= (IItem) fCache.get(((IIteration) item).getDevelopmentLine());
            if (item == null) {
                return false;
            }
        }
        if (item instanceof IDevelopmentLine) {
            key= ((IDevelopmentLine) item).getProjectArea();
        }
        if (key != null) {
            ItemSet<IItemHandle> dependents= fDependendItems.get(key);
            if (dependents == null) {
                dependents= new ItemHashSet<IItemHandle>(CMode.CURRENT_HANDLEONLY);
                fDependendItems.put(key, dependents);
            }
            dependents.add(itemToCache);
        }
        return true;
    }

    private final static String DEVLINE_PROJECTAREA_PROPERTY= ProcessCommon.getPropertyName(IDevelopmentLine.class, "projectArea");
    private final static String ITERATION_DEVLINE_PROPERTY= ProcessCommon.getPropertyName(IIteration.class, "developmentLine");


    /**
     * Admits project areas always, development lines only when their project area is loaded and
     * not null, and iterations only when their development line is loaded and already in the
     * cache. As a result, an iteration cannot be cached before its development line.
     */
    private boolean isCachable(IItem result) {
        if (result instanceof IProjectArea) {
            return true;
        }
        if (result instanceof IDevelopmentLine) {
            IDevelopmentLine developmentLine= (IDevelopmentLine) result;
            if (developmentLine.isPropertySet(DEVLINE_PROJECTAREA_PROPERTY) && developmentLine.getProjectArea() != null) {
                return true;
            }
            return false;
        }
        if (result instanceof IIteration) {
            IIteration iteration= (IIteration) result;
            if (iteration.isPropertySet(ITERATION_DEVLINE_PROPERTY) && fCache.containsKey(iteration.getDevelopmentLine())) {
                return true;
            }
            return false;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.apt.internal.common.rcp.IPlanningItemStore#fetchCompleteItem(com.ibm.team.repository.common.IItemHandle, org.eclipse.core.runtime.IProgressMonitor)
     */
    public IItem fetchCompleteItem(IItemHandle handle, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetchItem(handle, IRepositoryItemService.COMPLETE, null);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.apt.internal.common.rcp.IPlanningItemStore#fetchItems(java.util.Collection, java.lang.String[], org.eclipse.core.runtime.IProgressMonitor)
     */
    @SuppressWarnings("unchecked")
    public <T extends IItem> List<T> fetchItems(Collection<? extends IItemHandle> handles, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException {
        // The result keeps the order of handles, with null placeholders where no usable cached
        // copy exists. toFetch starts with every handle and loses each one whose cached copy is
        // confirmed current.
        List<T> result= new ArrayList<T>(handles.size());
        List<IItem> toCheck= new LinkedList<IItem>();
        List<IItemHandle> toFetch= new LinkedList<IItemHandle>();
        for (IItemHandle handle : handles) {
            IItem cached= getFromCache(handle, properties);
            if (cached != null) {
                result.add((T) cached);
                toCheck.add(cached);
            } else {
                result.add(null);
            }
            toFetch.add(handle);
        }
        long time= System.currentTimeMillis();
        if (CHECK_STATE && !toCheck.isEmpty()) {
            IItemHandle[] itemHandles= toCheck.toArray(new IItemHandle[toCheck.size()]);
            // A single repository call loads only state ids for all cached candidates, in the same
            // order as toCheck.
            IItem[] repositoryState= RepositoryItemUtil.fetchItems(itemHandles, STATEID_PROFILE, fRepository);
            // walk backwards so removing by index keeps toFetch aligned with result
            int repositoryIdx= repositoryState.length-1;
            // For example, with handles A, B, C where A and C are cached, C is checked against the
            // second state and A against the first. If C is current and A is stale, result becomes
            // null, null, C and toFetch becomes A, B.
            for (int idx= result.size() - 1; idx >= 0; idx--) {
                T cached= result.get(idx);
                if (cached != null) {
                    if (cached.sameStateId(repositoryState[repositoryIdx--])) {
                        toFetch.remove(idx);
                    } else {
                        // A stale entry goes back to null so the fill loop below replaces it with
                        // the fetched copy.
                        result.set(idx, null);
                    }
                }
            }
        }
        if (fgLogger.isDebugEnabled()) {
            for (T curr : result) {
                if (curr != null && fProfiler != null) {
                    fProfiler.addCacheHit(curr, properties, true);
                }
            }
        }
        if (!toFetch.isEmpty()) {
            IItemHandle[] itemHandles= toFetch.toArray(new IItemHandle[toFetch.size()]);
            IItem[] fetched= RepositoryItemUtil.fetchItems(itemHandles, properties, fRepository);
            // The elapsed time is spread evenly over the fetched items with integer division; for
            // example, 90 ms for 3 items gives 30 each.
            long timeSpent= (System.currentTimeMillis() - time)/toFetch.size();
            int fetchedIdx= 0;
            // Fetched items are handed out in order to the null slots, which relies on the
            // remaining toFetch entries lining up one-to-one with those slots.
            for (int idx= 0; idx < result.size(); idx++) {
                if (result.get(idx) == null) {
                    T element= (T) fetched[fetchedIdx++];
                    result.set(idx, element);
                    boolean gotCached= cache(element);
                    if (fProfiler != null) {
                        fProfiler.addFetch(element, properties, gotCached, true, timeSpent);
                    }
                }
            }
            return result;
        }
        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.apt.internal.common.rcp.IPlanningItemStore#fetchCompleteItems(java.util.Collection, org.eclipse.core.runtime.IProgressMonitor)
     */
    public <T extends IItem> List<T> fetchCompleteItems(Collection<? extends IItemHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
        return fetchItems(handles, IRepositoryItemService.COMPLETE, null);
    }

    /**
     * Invalidates an item. This invalidates all dependent items as well.
     * @param handle the handle of the item to invalidate
     */
    public void invalidate(IItemHandle handle) {
        // A null handle fails early.
        if (handle == null) {
            throw new IllegalArgumentException();
        }
        synchronized (this) {
            // Removing the handle evicts the item itself. Only a project-area handle has a
            // dependent set, so only a project area also evicts its development lines and
            // iterations.
            fCache.remove(handle);
            ItemSet<IItemHandle> dependents= fDependendItems.get(handle);
            if (dependents != null) {
                for (IItemHandle dep : dependents) {
                    fCache.remove(dep);
                }
                // The set is emptied but stays in the map, to be refilled as items are cached
                // again.
                dependents.clear();
            }
        }
    }

    private IItem getFromCache(IItemHandle handle, String[] properties) {
        if (handle == null || handle.getItemId() == null) {
            throw new IllegalArgumentException();
        }
        IItem cached= fCache.get(handle);
        // A cached copy that lacks requested properties counts as a miss, so the caller refetches
        // with the fuller profile.
        if (cached != null &&  hasProfile(cached, properties)) {
            return cached;
        }
        return null;
    }

    /**
     * return <code>true</code> if target contains the specified properties.
     */
    private boolean hasProfile(IItem target, String[] properties) {
        // A null array asks for the complete item. An empty array, such as the unknown profile, is
        // met by any cached item.
        if (properties == null) {
            return target.isComplete();
        }
        for (String property : properties) {
            if (!target.isPropertySet(property)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each cache hit costs one state-id fetch from the repository. On a mismatch the item and any
     * dependents are dropped, and null tells the caller to fetch.
     */
    private IItem checkCachedState(IItemHandle handle, String[] properties) throws TeamRepositoryException {
        IItem cached= getFromCache(handle, properties);
        if (cached != null) {
            IItem repositoryState= fRepository.fetchItem(handle, STATEID_PROFILE);
            if (repositoryState.sameStateId(cached)) {
                return cached;
            }
            invalidate(handle); // invalidate also dependents
        }
        return null;
    }

    public IPlanningProcessStore getProcessStore(IProcessAreaHandle processAreaHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        // Only the project-area property of the process area is requested, which is enough to
        // resolve its server process.
        String[] profile= new String[] { ProcessCommon.getPropertyName(IProcessArea.class, "projectArea") };
        IProcessArea area= (IProcessArea) fetchItem(processAreaHandle, profile, null);
        return new PlanningProcessStore(this, fProcessServerService.getServerProcess(area));
    }

}
