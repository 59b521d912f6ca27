/*
 * Session-level cache in front of another IPlanningItemStore. Fetches first check an in-memory map
 * keyed by item handle and go to the wrapped store only on a miss, then cache what comes back.
 * cache writes to both layers, cacheInSession writes only to the map, and invalidate drops the
 * item from both. Process stores are cached per process-area handle and wrapped in
 * SessionPlanningProcessStore. That wrapper forwards process queries but hands back this session
 * store as its item store, so item fetches made through it still use the session cache.
 */
package com.ibm.team.apt.internal.service.tools;

import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.util.CMode;
import com.ibm.team.apt.internal.common.util.ItemHashMap;
import com.ibm.team.apt.internal.common.util.ItemMap;
import com.ibm.team.apt.internal.service.ItemStoreProfiler;
import com.ibm.team.apt.internal.service.rest.PerfMeter;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProcessConfigurationData;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.eclipse.core.runtime.IProgressMonitor;

public class SessionItemStore implements IPlanningItemStore {
	
	public static class SessionPlanningProcessStore implements IPlanningProcessStore {
		
		public final IPlanningItemStore fItemStore;
		private final IPlanningProcessStore fPlanningItemStore;

		public SessionPlanningProcessStore(IPlanningProcessStore planningItemStore, IPlanningItemStore itemStore) {
			fPlanningItemStore = planningItemStore;
			fItemStore= itemStore;
		}

		@Override
		public IProjectArea getProjectArea() {
			return fPlanningItemStore.getProjectArea();
		}

		@Override
		public IProcessConfigurationData findProcessConfiguration(String configurationDataPoint, IProgressMonitor monitor) throws TeamRepositoryException {
			return fPlanningItemStore.findProcessConfiguration(configurationDataPoint, monitor);
		}

		@Override
		public boolean[] getPermittedActions(IProcessArea processArea,
				String operationId, String[] actions, IProgressMonitor monitor)
				throws TeamRepositoryException {
			return fPlanningItemStore.getPermittedActions(processArea, operationId, actions, monitor);
		}

		/**
		 * Returns the session store given at construction, not the wrapped store's item store.
		 */
		public IPlanningItemStore getPlanningItemStore() {
			return fItemStore;
		}
	}

	private final ItemMap<IItemHandle, IItem> fItemCache = new ItemHashMap<IItemHandle, IItem>(CMode.CURRENT_HANDLEONLY);
	private final ItemMap<IItemHandle, IPlanningProcessStore> fCachedProcessStores = new ItemHashMap<IItemHandle, IPlanningProcessStore>(CMode.CURRENT_HANDLEONLY);
	private final IPlanningItemStore fStore;
	/**
	 * Null when no PerfMeter is given; every profiler call below is guarded against that.
	 */
	private ItemStoreProfiler fProfiler;
	
	public SessionItemStore(IPlanningItemStore resolvingStore, PerfMeter perfMeter) {
		fStore = resolvingStore;
		if (perfMeter != null) {
			fProfiler = perfMeter.getItemStoreProfiler();
		}
	}
	
	public void invalidate(IItemHandle handle) {
		fItemCache.remove(handle);
		fStore.invalidate(handle);
	}
	
	/**
	 * Goes through getFromCache, so a handle that is itself a loaded item with the requested
	 * properties gets cached in both layers as a side effect.
	 */
	public boolean hasCached(IItemHandle handle, String[] properties)
			throws TeamRepositoryException {
		if (getFromCache(handle, properties) != null) {
			return true;
		}
		return false;
	}

	/**
	 * Writes to the session map first, then to the wrapped store, and always returns true.
	 */
	public boolean cache(IItem item) {
		cacheInSession(item);
		fStore.cache(item);
		return true;
	}

	public void cacheInSession(IItem item) {
		// A complete cached copy is never replaced; a partial one is overwritten by whatever
		// arrives, even another partial item.
		IItem cached= fItemCache.get(item);
		if (cached != null && cached.isComplete()) {
			return;
		}
		fItemCache.put(item.getItemHandle(), item);
	}

	
	/**
	 * Determines whether the cached item has all the properties set
	 * @param cached the {@link IItem}
	 * @param properties the properties to be checked or <code>null</code> if all properties are checked.
	 * @return true if the properties are set, false otherwise
	 */
	private boolean hasPropertiesSet(IItem cached, String[] properties) {
		// A null array asks for a complete item, while an empty array passes for any item.
		if (properties == null) {
			return cached.isComplete();
		}
		for (int i = 0; i < properties.length; i++) {
			if (!cached.isPropertySet(properties[i])) {
				return false;
			}
		}
		return true;
	}

	protected IItem getFromCache(IItemHandle handle, String[] properties) {
		// A null handle or item id throws IllegalArgumentException instead of counting as a miss.
		if (handle == null || (handle.getItemId() == null)) {
			throw new IllegalArgumentException();
		}
		IItem cached= fItemCache.get(handle);
		if (cached != null && hasPropertiesSet(cached, properties)) {
			return cached;
		}
		// A handle that is already a loaded item with the needed properties is served as is and
		// cached in both layers, so no store fetch is needed.
		if (handle instanceof IItem) {
			if (hasPropertiesSet((IItem) handle, properties)) {
				cache((IItem) handle);
				return (IItem) handle;
			}
		}
		return null;
	}

	public IItem fetchItem(IItemHandle itemHandle, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException  {
		long time= System.nanoTime();
		IItem item = getFromCache(itemHandle, properties);
		if (item != null) {
			if (fProfiler != null) {
				fProfiler.addCacheHit(itemHandle, properties, false);
			}
			return item;
		}
		// On a miss the fetched item is cached in the session only, not passed back to the wrapped
		// store.
		item = fStore.fetchItem(itemHandle, properties, monitor);
		cacheInSession(item);
		if (fProfiler != null) {
			fProfiler.addFetch(itemHandle, properties, true, false, System.nanoTime() - time);
		}
		return item;
	}
	
	public IItem fetchCompleteItem(IItemHandle itemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchItem(itemHandle, null, monitor);
	}
	
	/**
	 * Returns items in the order of handles. A cache hit fills its slot and is removed from the
	 * working list, while index advances for every original handle so slots stay aligned with the
	 * input.
	 */
	public <T extends IItem> List<T> fetchItems(Collection<? extends IItemHandle> handles, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException {
		long time= System.nanoTime();
		List<IItemHandle> itemHandles= new ArrayList<IItemHandle>(handles);
		int len= itemHandles.size();
		IItem[] result= new IItem[len];
		int total= len;
		if (len > 0) {
			ListIterator<IItemHandle> iter= itemHandles.listIterator();
			int index= 0;
			while (iter.hasNext()) {
				IItemHandle handle= iter.next();
				IItem item= getFromCache(handle, properties);
				if (item != null) {
					result[index]= item;
					iter.remove();
					if (fProfiler != null) {
						fProfiler.addCacheHit(handle, properties, true);
					}
					total--;
				}
				index++;
			}
			// The remaining handles go to the wrapped store in one call, which is made even when
			// every handle was a hit.
			List<IItem> missingItems= fStore.fetchItems(itemHandles, properties, monitor);
			if (!missingItems.isEmpty()) {
				Iterator<IItem> iter2= missingItems.iterator();
				// Returned items fill the empty slots in order. For handles a, b, c with only b
				// cached, a and c are fetched and land in slots 0 and 2.
				for (int i= 0; i < len && iter2.hasNext(); i++) {
					if (result[i] == null) {
						IItem item= iter2.next();
						result[i]= item;
						if (item != null) {
							cacheInSession(item);
						}
						if (fProfiler != null) {
							// Elapsed time is split evenly across the misses; total is at least
							// one here because a slot that was not a hit exists.
							fProfiler.addFetch(item, properties, true, true, (System.nanoTime() - time) / total);
						}
					}
				}
			}
		}
		// Arrays.asList gives a fixed-size list backed by the array. With no handles it is empty
		// and the wrapped store is never called.
		return (List<T>) Arrays.asList(result);
	}
	
	public <T extends IItem> List<T> fetchCompleteItems(Collection<? extends IItemHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchItems(handles, null, monitor);
	}

	public IPlanningProcessStore getProcessStore(IProcessAreaHandle processAreaHandle, IProgressMonitor monitor)	throws TeamRepositoryException {
		// One wrapper per process-area handle for the life of this store; the wrapped store is
		// asked only on the first request for that handle.
		IPlanningProcessStore process= fCachedProcessStores.get(processAreaHandle);
		if (process == null) {
	    	process= new SessionPlanningProcessStore(fStore.getProcessStore(processAreaHandle, monitor), this);
	    	fCachedProcessStores.put(processAreaHandle, process);
		}
		return process;
	}

	public String getProfileInfo() {
		if (fProfiler != null) {
			return fProfiler.toString();
		}
		return "";
	}
}
