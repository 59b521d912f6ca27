/*
 * Fetches item states (by StateId or StateLocator) and current items (by ItemId) from team
 * repositories, using either a full profile or a partial property profile. The multi-repository
 * fetch groups locators by repository, runs the per-server state fetch for each group and rebuilds
 * locator keys from the results. The per-server fetch splits states into auditable and unmanaged
 * types and sends them to the item manager or the SCM versionable manager. The single-item
 * variants wrap the request in a singleton list and use getItem to turn a missing result into
 * ItemNotFoundException. The WithLinks variants fetch the items first, then ask the versionable
 * manager for their external links and store those in the same FetchedItems.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IConfiguration;
import com.ibm.team.scm.client.IVersionableManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.FetchedItems;
import com.ibm.team.scm.common.internal.ItemWithLinks;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Utility class for fetching items from the repo.
 */
public class RepoFetcher {

	/**
	 * Fetch items. Since items can be from unmanaged non-SCM repos, or from SCM repositories, we have to split the task
	 * up per server.
	 * 
	 * @param states A collection of states.
	 * @param profile Profile to apply.
	 * @return a map from state locator to fetched item.
	 * @throws TeamRepositoryException 
	 */
    
    public static <T extends IItem> Map<StateLocator<T>,T> fetchItems( Collection<StateLocator<T>> states,
                                                               FetchProfile profile,  IProgressMonitor monitor) throws TeamRepositoryException {
    	// The total work is the number of locators; each repository group below asks for a child
    	// of that same size.
    	SubMonitor progress = SubMonitor.convert(monitor, states.size()); 
		Map<StateLocator<T>,T> result = NewCollection.hashMap();
		
		// Groups state ids by repository so each server gets one batched request; the hash map
		// gives the repositories no fixed processing order.
		Map<ITeamRepository,List<StateId<T>>> organisedByRepository = NewCollection.hashMap();
		for (StateLocator<T> next : states) {
			addToMapOfLists(organisedByRepository, next.getRepository(), next.getStateId());
		}
		for (Map.Entry<ITeamRepository, List<StateId<T>>> e : organisedByRepository.entrySet()) {
			ITeamRepository repo = e.getKey();
			Collection<StateId<T>> toFetch = e.getValue();
			// The per-server map holds only states that were actually fetched, so a requested
			// locator whose state was not returned has no entry in the result.
			Map<StateId<T>, T> fetched = fetchItems(repo, toFetch, profile, progress.newChild(states.size()));
			for (Map.Entry<StateId<T>, T> next : fetched.entrySet()) {
				StateId<T> nextKey = next.getKey();
				// The per-server map only carries StateId keys, so the locator is rebuilt from the
				// group's repository and the fetched key's type, item UUID and state UUID.
				result.put(new StateLocator<T>(repo, nextKey.getItemType(), nextKey.getItemUUID(), nextKey.getStateUUID()), next.getValue());
			}
		}
		
		return result;
    }

	/**
	 * Add the given value to the list of values associated with the key.
	 * If there is no list, create one.
	 * 
	 * @param map
	 * @param key
	 * @param value
	 */
	private static <K,V> void addToMapOfLists(Map<K,List<V>> map, K key, V value) {
		// A null lookup means this key has no list yet, so one is created and registered before
		// the value is appended.
		List<V> currentList = map.get(key);
		if (currentList == null) {
			currentList = NewCollection.arrayList();
			map.put(key, currentList);
		}
		currentList.add(value);
	}
    
    /**
     * Note: only the states that have been fetched are returned. A state that has not been
     * fetched has no entry in the result.
     * <p>
     * Handles both auditable and borgs.
     * 
     * @param server repository server
     * @param states states to fetch
     * @param profile fetch profile
     * @param monitor progress monitor
     * @return state id -> item map of fetched items
     * @throws TeamRepositoryException
     */
    public static <T extends IItem> Map<StateId<T>,T> fetchItems( ITeamRepository server, 
                                                                  Collection<StateId<T>> states, 
                                                                  FetchProfile profile, 
                                                                  IProgressMonitor monitor) 
    throws TeamRepositoryException {
    	// The 100 ticks are provisional; they are replaced below once the two batch sizes are
    	// known.
    	SubMonitor progress = SubMonitor.convert(monitor, 100);
        checkCanceled(progress);
        // Raw StateId collections let ItemLists.statesToHandles accept them; a type that is
        // neither auditable nor unmanaged lands in neither list, is not fetched and gets no entry
        // in the result.
        Collection<StateId> auditables = NewCollection.arrayList();
        Collection<StateId> versionables = NewCollection.arrayList();
        Iterator iter = states.iterator();
        while (iter.hasNext()) {
            StateId next = (StateId)iter.next();
            IItemType nextType = next.getItemType();
            // Auditable is tested first, so a type reporting both kinds goes to the item manager.
            if (nextType.isAuditable()) {
                auditables.add(next);
            }
            else if (nextType.isUnmanaged()) {
                versionables.add(next);
            }
        }

        List<T> result = NewCollection.arrayList();
        
        List<IItemHandle> auditableHandlesToFetch = ItemLists.statesToHandles(auditables);
        List<IItemHandle> versionableHandlesToFetch = ItemLists.statesToHandles(versionables);
        
        // Example: 3 auditable and 2 unmanaged states give 5 ticks, with a 3-tick child for the
        // first batch and a 2-tick child for the second.
        progress.setWorkRemaining(auditableHandlesToFetch.size() + versionableHandlesToFetch.size());
        
        if (!auditableHandlesToFetch.isEmpty()) {
        	SubMonitor fetchProgress = progress.newChild(auditables.size());
        	checkCanceled(fetchProgress);
        	IItemManager itemManager = server.itemManager();
            List<T> fetchedAuditables;
            // A full profile fetches complete states; otherwise only the properties named by the
            // profile are loaded.
            if (profile.isFull()) {
                fetchedAuditables = itemManager.fetchCompleteStates(auditableHandlesToFetch, fetchProgress);
            } else {
                fetchedAuditables = itemManager.fetchPartialStates(auditableHandlesToFetch, profile.getProperties(), fetchProgress); 
            }
            result.addAll(fetchedAuditables);
        }
        
        if (!versionableHandlesToFetch.isEmpty()) {
        	// Unmanaged items are fetched through this server's SCM workspace manager rather than
        	// the plain item manager.
        	IVersionableManager versionableManager = SCMPlatform.getWorkspaceManager(server).versionableManager();
        	SubMonitor fetchProgress = progress.newChild(versionables.size());
            checkCanceled(fetchProgress);
            List<T> fetchedVersionables;
            if (profile.isFull()) {
                fetchedVersionables = versionableManager.fetchCompleteStates(versionableHandlesToFetch, fetchProgress);
            } else {
                fetchedVersionables = versionableManager.fetchPartialStates(versionableHandlesToFetch, profile.getProperties(), fetchProgress);
            }
            result.addAll(fetchedVersionables);
        }
        
        // Null entries in the fetched lists are skipped, and each key is derived from the fetched
        // item via StateId.forItem, not taken from the requested StateId.
        Map<StateId<T>,T> resultMap = NewCollection.hashMap();
        for (T next : result) {
            if (next != null) {
                resultMap.put(StateId.forItem(next), next);
            }
        }
        
        return resultMap;
    }
    
    public static <T extends IItem> Map<StateId<T>,T> fetchItems(ITeamRepository server, 
                                                          Collection<StateId<T>> states, 
                                                          IProgressMonitor monitor) throws TeamRepositoryException {
        // Convenience overload that fetches complete states.
        return fetchItems(server, states, FetchProfile.createFullProfile(), monitor);
    }

	public static <T extends IVersionable> FetchedItems<T> fetchItemsWithLinks(ITeamRepository server, 
			Collection<StateId<T>> states, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Two ticks: one for fetching the states and one for fetching their links.
    	SubMonitor progress = SubMonitor.convert(monitor, 2);
		// The state map is wrapped in FetchedItems first; fetchExternalLinks then adds links to
		// that same object in place.
		FetchedItems<T> result = FetchedItems.createFromStateMap(fetchItems(server, states, progress.newChild(1)));
		fetchExternalLinks(server, result, progress.newChild(1));
		return result;
	}

    /**
     * Fetch one item. May throw if there is no such state.
     * @param server
     * @param state
     * @param rep
     * @return the fetched item
     * @throws TeamRepositoryException 
     */
    public static <T extends IItem> T fetchItem ( ITeamRepository server, StateId<T> state, IProgressMonitor rep ) 
    throws ItemNotFoundException, TeamRepositoryException {
        // The per-server fetch drops states it did not get, so getItem throws
        // ItemNotFoundException for this state in that case.
        return getItem(fetchItems( server, Collections.singletonList(state), rep ), state);
    }

    public static <T extends IItem> T fetchItem ( ITeamRepository server, StateId<T> state, FetchProfile profile, IProgressMonitor rep ) 
    throws TeamRepositoryException {
        return getItem(fetchItems( server, Collections.singletonList(state), profile, rep ), state);
    }
    
    
    /*
     * Fetch Currents
     */
    
    public static <T extends IItem> Map<ItemId<T>,T> fetchCurrents( ITeamRepository repo, Collection<ItemId<T>> items, 
    		boolean refresh, FetchProfile profile, IProgressMonitor monitor ) throws TeamRepositoryException {
        
        // An empty id collection returns an immutable empty map after the cancel check, without
        // contacting the server.
        List<IItemHandle> handles = ItemLists.idsToHandles(items);
        
        checkCanceled(monitor);
        if (handles.isEmpty()) {
            return Collections.emptyMap();
        }
        
        Map<ItemId<T>,T> result = NewCollection.hashMap();
        
        List<IItem> fetched;
        // The refresh argument selects IItemManager.REFRESH; otherwise DEFAULT is passed.
        int flags = (refresh ? IItemManager.REFRESH : IItemManager.DEFAULT);
    	if (profile.isFull()) {
            fetched = repo.itemManager().fetchCompleteItems(handles, flags, monitor);
        } else {
            fetched = repo.itemManager().fetchPartialItems(handles, flags, profile.getProperties(), monitor); 
        }
    
        for (IItem next : fetched) {
            if (next != null) {
                // The key is built from the fetched item itself, and the item is cast unchecked to
                // T.
                result.put(new ItemId<T>(next), (T)next);
            }
        }
        
        return result;
    }
    
    public static <T extends IItem> FetchedItems<T> fetchCurrentsWithLinks( ITeamRepository repo, Collection<ItemId<T>> items, boolean refresh, FetchProfile profile, IProgressMonitor monitor ) throws TeamRepositoryException {
    	SubMonitor progress = SubMonitor.convert(monitor, 2);
    	Map<ItemId<T>, T> currents = fetchCurrents(repo, items, refresh, profile, progress.newChild(1));
    	FetchedItems<T> result = FetchedItems.createFromItemIdMap(currents);
    	// Going through Object lets the compiler accept FetchedItems<T> as
    	// FetchedItems<IVersionable>, which fetchExternalLinks requires; links land in the same
    	// object that is returned.
    	Object o = result;
    	FetchedItems<IVersionable> vResult = (FetchedItems<IVersionable>) o;
    	fetchExternalLinks(repo, vResult, progress.newChild(1));
    	return result;
    }
    
    public static <T extends IItem> Map<ItemId<T>,T> fetchCurrents( ITeamRepository repo, Collection<ItemId<T>> items, boolean refresh, IProgressMonitor monitor ) throws TeamRepositoryException {
        // Keeps the caller's refresh choice and uses a full profile.
        return fetchCurrents(repo, items, refresh, FetchProfile.createFullProfile(), monitor);
    }
    
    public static <T extends IItem> Map<ItemId<T>,T> fetchCurrents( ITeamRepository repo, Collection<ItemId<T>> items, IProgressMonitor monitor ) throws TeamRepositoryException {
        // Goes through the profile overload, which passes refresh as false.
        return fetchCurrents(repo, items, FetchProfile.createFullProfile(), monitor);
    }

    public static <T extends IItem> Map<ItemId<T>,T> fetchCurrents( ITeamRepository repo, IProgressMonitor monitor, ItemId ... items ) throws TeamRepositoryException {
        // Copies the varargs ids into a typed collection sized to the argument count.
        Collection<ItemId<T>> toFetch = NewCollection.arrayList(items.length);
        for (ItemId next : items) {
            toFetch.add(next);
        }
        return fetchCurrents(repo, toFetch, monitor);
    }
    
    public static <T extends IItem> Map<ItemId<T>,T> fetchCurrents( ITeamRepository repo, Collection<ItemId<T>> items, FetchProfile profile,
    		IProgressMonitor monitor ) throws TeamRepositoryException {
        // Fetches without forcing a refresh.
        return fetchCurrents(repo, items, false, profile, monitor);
    }
    
    public static <T extends IItem> T fetchCurrent( ITeamRepository repo, ItemId<T> item, FetchProfile profile, IProgressMonitor monitor ) throws TeamRepositoryException {
        // getItem throws ItemNotFoundException if the current item was not returned.
        return getItem(fetchCurrents(repo, Collections.singletonList(item), profile, monitor), item);
    }
    
	public static <T extends IItem> T fetchCurrent(ITeamRepository repository, ItemId<T> toFetch, boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		// Unlike the profile overload above, this lets the caller force a refresh, with a full
		// profile.
		return getItem(fetchCurrents(repository, Collections.singletonList(toFetch), needsRefresh, FetchProfile.createFullProfile(), monitor), toFetch);
	}

    
    
    public static <T extends IItem> T fetchCurrent( ITeamRepository repo, ItemId<T> item, IProgressMonitor monitor ) throws TeamRepositoryException {
        return fetchCurrent(repo, item, FetchProfile.createFullProfile(), monitor);
    }
    
	/**
	 * Gets an item from a map, throwing ItemNotFoundException if it is not present.
	 * 
	 * @param map
	 * @param key
	 * @return the fetched item
	 * @throws ItemNotFoundException
	 */
    public static <K,V> V getItem(Map<K,V> map, K key) throws ItemNotFoundException {
    	// A key mapped to null is treated the same as a missing key.
    	V result = map.get(key);
    	if (result == null) {
            // The exception carries a handle when the key is a handle, ItemId or StateId; any
            // other key, including null, gives a message from String.valueOf, so a null key
            // reports "null".
            IItemHandle handle = null;
            if (key != null) {
                if (key instanceof IItemHandle) {
                    handle = (IItemHandle)key;
                } else if (key instanceof ItemId ){
                    ItemId itemId = (ItemId)key;
                    handle = itemId.toHandle();
                } else if (key instanceof StateId) {
                    StateId stateId = (StateId)key;
                    handle = stateId.toHandle();
                }
            }
            if (handle != null) {
                throw new ItemNotFoundException(handle);
            }
            throw new ItemNotFoundException(String.valueOf(key));
    	}
		return result;
	}

    public static <T extends IItem> ItemWithLinks<T> getItemWithLinks(FetchedItems<T> fetched, ItemId<T> itemId)  throws ItemNotFoundException {
        ItemWithLinks<T> item = fetched.getItemWithLinks(itemId);
        if (item == null) {
            IItemHandle handle = itemId.toHandle();
            // If the id yields no handle, the message falls back to the id's string form.
            if (handle != null) {
                throw new ItemNotFoundException(handle);
            }
            throw new ItemNotFoundException(String.valueOf(itemId));
        }
        return item;
	}

    /**
     * Check whether the progress monitor has been cancelled, and throw an exception if so.
     */
    private static void checkCanceled (  IProgressMonitor monitor ) throws OperationCanceledException {
        // A null monitor skips the cancellation check.
        if ( monitor != null ) {
            if (monitor.isCanceled()) {
                throw new OperationCanceledException( Messages.RepoFetcher_0 );
            }
        }
    } 

    /**
     * If we know we have this item in a configuration, fetch it from there.
     */
    public static <T extends IItem> Map<ItemId<T>,T> fetchCurrents(IConfiguration configuration, Collection<ItemId<T>> items, FetchProfile profile, boolean shouldRefresh, IProgressMonitor monitor ) throws TeamRepositoryException {
        // Empty input or a null configuration returns an immutable empty map without fetching.
        if (items.isEmpty() || configuration == null) {
            return Collections.emptyMap();
        }
        checkCanceled(monitor);
        List<IItemHandle> handles = ItemLists.idsToHandles(items);
        Map<ItemId<T>,T> result = NewCollection.hashMap();
        try {
            List<IItem> fetched;
            if (profile.isFull()) {
                // Items are read from the configuration itself rather than from the repository's
                // item manager.
                fetched = configuration.fetchCompleteItems(handles, monitor);
            } else {
                fetched = configuration.fetchPartialItems(handles, profile.getProperties(), monitor); 
            }
            for (IItem next : fetched) {
                if (next != null) {
                    result.put(new ItemId<T>(next), (T)next);
                }
            }
            
            return result;
        } catch (ItemNotFoundException e) {
            return Collections.emptyMap();
        }
    }

    public static <T extends IItem> Map<ItemId<T>, StateId<T>> fetchStateIds(IConfiguration configuration,
			Collection<ItemId<T>> itemIds, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Empty input returns before the monitor is converted or any fetch is made.
    	if (itemIds.isEmpty()) {
    		return Collections.emptyMap();
    	}    
    	SubMonitor rep = SubMonitor.convert(monitor, 2);
        checkCanceled(rep);
        // Uses the full-profile configuration overload for one of the two ticks.
        Map<ItemId<T>, T> itemMap = fetchCurrents(configuration, itemIds, shouldRefresh, rep.newChild(1));
        Map<ItemId<T>,StateId<T>> itemStates = NewCollection.hashMap();
        for (ItemId<T> itemId : itemIds) {
        	T item = itemMap.get(itemId);
        	// An id the configuration did not return is recorded with a STATE_DELETED state id; a
        	// returned item that is not an IVersionable gets no entry.
        	if (item == null) {
        		itemStates.put(itemId, new StateId<T>(itemId, StateId.STATE_DELETED));
        	} else if (item instanceof IVersionable) {
        		IVersionable v = (IVersionable)item;
        		itemStates.put(itemId, new StateId<T>(v));
        	}
        }
        return itemStates;
	}

	public static <T extends IItem> Map<ItemId<T>,T> fetchCurrents(IConfiguration configuration, Collection<ItemId<T>> items, boolean shouldRefresh, IProgressMonitor monitor ) throws TeamRepositoryException {
        return fetchCurrents(configuration, items, FetchProfile.createFullProfile(), shouldRefresh, monitor);
    }

	public static Map<StateLocator<IVersionable>, IVersionable> fetchItems(
			Set<StateLocator<IVersionable>> toFetch,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Fetches complete states for versionable locators.
		return fetchItems(toFetch, FetchProfile.createFullProfile(), monitor);
	}

	public static <T extends IVersionable> void fetchExternalLinks(
			ITeamRepository server, FetchedItems<T> fetchedItems, IProgressMonitor monitor) throws TeamRepositoryException {
        List<T> itemHandles = fetchedItems.items();
        // The manager is cast to VersionableManager to reach fetchCompleteStatesWithExternalLinks;
        // the already fetched items are passed as the handles.
        VersionableManager versionableManager = (VersionableManager)SCMPlatform.getWorkspaceManager(server).versionableManager();
        List<ItemWithLinks<IVersionable>> items = versionableManager.fetchCompleteStatesWithExternalLinks(itemHandles, monitor);
        for (ItemWithLinks<IVersionable> i : items) {
            // Each link list is keyed by the state id of the returned item, matching how
            // FetchedItems stores its states.
            StateId<T> state = new StateId<T>(i.getItem());
            fetchedItems.putLink(state, i.getLinks());
        }
	}

}
