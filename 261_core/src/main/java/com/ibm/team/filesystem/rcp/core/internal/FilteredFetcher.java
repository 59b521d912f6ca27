/*
 * Filters the repository's item change events for registered listeners so that changes the client
 * already knows about are not reported. fetchCurrents marks the requested ids as pending while
 * RepoFetcher runs, then records each returned item's state in lastKnownState. Each client
 * listener is wrapped by convertListener into an item manager listener, and listenerMap lets the
 * remove methods find that wrapper again. The wrapper drops events for pending ids and events
 * whose after state equals the recorded state. All shared state is guarded by this object's
 * monitor, and no repository call or client callback is made while it is held.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.internal.ChangeListenerList;
import com.ibm.team.repository.rcp.core.internal.IChangeListener;
import com.ibm.team.repository.rcp.core.utils.NullUtil;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * RepoFetcher that filters all results based on the last state
 */
public class FilteredFetcher {

    private ITeamRepository repo;
    private ChangeListenerList<FilteredFetcher, ItemChangeEvent> listeners = new ChangeListenerList<FilteredFetcher, ItemChangeEvent>();
    /**
     * Ids currently being fetched by fetchCurrents; every event for one of these ids is dropped,
     * whatever its state.
     */
    private Set<ItemId<IItem>> pendingRequests = new HashSet<ItemId<IItem>>();
    /**
     * Keyed weakly by item, so an entry disappears once nothing else holds the item; it is written
     * only by fetchCurrents, never by incoming events.
     */
    private WeakHashMap<IItem, StateId<IItem>> lastKnownState = new WeakHashMap<IItem, StateId<IItem>>();
    /**
     * Maps each client listener to the wrapper registered with the item manager, so removal passes
     * the same wrapper object that was added.
     */
    private WeakHashMap<IChangeListener<FilteredFetcher, ItemChangeEvent>, ISharedItemChangeListener> listenerMap = new WeakHashMap<IChangeListener<FilteredFetcher, ItemChangeEvent>, ISharedItemChangeListener>();

    public FilteredFetcher(ITeamRepository repo) {
        this.repo = repo;
    }

    /**
     * Fetches the current states of the given items and remembers them, so that change events
     * reporting an already known state are filtered out
     * 
     * @param <T>
     * @param items
     * @param refresh
     * @param profile
     * @param monitor
     * @return
     * @throws TeamRepositoryException
     */
    public <T extends IItem> Map<ItemId<T>, T> fetchCurrents(Collection<ItemId<T>> items, boolean refresh, FetchProfile profile,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // The lock covers only the set update, so the repository round trip below runs without
        // holding this object's monitor.
        synchronized (this) {
            // don't bother broadcasting events when fetching data for lookup purposes
            for (ItemId<T> next : items) {
                ItemId<IItem> upcast = ItemId.upcast(next);
                pendingRequests.add(upcast);
            }
        }
        try {
            Map<ItemId<T>, T> result = RepoFetcher.fetchCurrents(repo, items, refresh, profile, monitor);
            synchronized (this) {
                for (Map.Entry<ItemId<T>, T> next : result.entrySet()) {
                    // For each fetched item its state id is upcast so items of any type share the
                    // one map.
                    StateId<IItem> upcast = StateId.upcast(StateId.forItem(next.getValue()));
                    lastKnownState.put(next.getValue(), upcast);
                }
            }
            return result;
        } finally {
            // Runs even when the fetch throws; without it the ids would stay pending and all later
            // events for those items would be dropped.
            synchronized (this) {
                for (ItemId<T> next : items) {
                    ItemId<IItem> upcast = ItemId.upcast(next);
                    pendingRequests.remove(upcast);
                }
            }
        }
    }

    /**
     * Add a filtered listener for a particular item type
     * 
     * @param itemType
     * @param toAdd
     */
    public void addListener(IItemType itemType, IChangeListener<FilteredFetcher, ItemChangeEvent> toAdd) {
        // Builds a new wrapper on every call and replaces any wrapper recorded earlier for the
        // same listener.
        ISharedItemChangeListener newListener = convertListener(toAdd);
        synchronized (this) {
            listenerMap.put(toAdd, newListener);
        }
        repo.itemManager().addItemChangeListener(itemType, newListener);
    }

    /**
     * Add a filtered listener for a particular item
     * 
     * @param item
     * @param toAdd
     */
    public void addListener(IItem item, IChangeListener<FilteredFetcher, ItemChangeEvent> toAdd) {
        ISharedItemChangeListener newListener;
        synchronized (this) {
            // Reuses a wrapper already recorded for this listener, so one wrapper can serve
            // several items and types and removal finds it.
            newListener = listenerMap.get(toAdd);
            if (newListener == null) {
                newListener = convertListener(toAdd);
                listenerMap.put(toAdd, newListener);
            }
        }
        repo.itemManager().addItemChangeListener(item, newListener);
    }

    /**
     * Remove an item type listener
     * 
     * @param itemType
     * @param toAdd
     */
    public void removeListener(IItemType itemType, IChangeListener<FilteredFetcher, ItemChangeEvent> toAdd) {
        ISharedItemChangeListener newListener;
        synchronized (this) {
            newListener = listenerMap.get(toAdd);
        }
        // Nothing is removed for a listener that was never added; the mapping is kept so the same
        // wrapper can still be removed from other items or types.
        if (newListener != null) {
            repo.itemManager().removeItemChangeListener(itemType, newListener);
        }
    }

    /**
     * Remove an item listener
     * 
     * @param item
     * @param toAdd
     */
    public void removeListener(IItem item, IChangeListener<FilteredFetcher, ItemChangeEvent> toAdd) {
        ISharedItemChangeListener newListener;
        synchronized (this) {
            newListener = listenerMap.get(toAdd);
        }
        if (newListener != null) {
            repo.itemManager().removeItemChangeListener(item, newListener);
        }
    }

    private ISharedItemChangeListener convertListener(final IChangeListener<FilteredFetcher, ItemChangeEvent> toAdd) {
        ISharedItemChangeListener newListener = new ISharedItemChangeListener() {

            public void itemsChanged(List events) {
                List<ItemChangeEvent> convertedEvents = new ArrayList<ItemChangeEvent>();
                // Filtering reads pendingRequests and lastKnownState under the fetcher's lock, the
                // same lock fetchCurrents uses when writing them.
                synchronized (FilteredFetcher.this) {
                    for (Object nextObj : events) {
                        if (nextObj instanceof ISharedItemChangeEvent) {
                            ISharedItemChangeEvent changeEvent = (ISharedItemChangeEvent) nextObj;
                            ItemId itemId = ItemId.forItem(changeEvent.getSharedItem());
                            // Events for items being fetched right now are skipped, since the
                            // fetch itself yields their current state.
                            if (!pendingRequests.contains(itemId)) {
                                IItem afterState = changeEvent.getAfterState();
                                if (afterState != null) {
                                    // check to see if the new state is the same as the last one
                                    StateId stateId = StateId.forItem(afterState);
                                    StateId lastKnownStateId = lastKnownState.get(changeEvent.getSharedItem());
                                    // Example: after a fetch records state S1 for an item, an
                                    // event with after state S1 is dropped and one with S2 is
                                    // delivered; an item never fetched has no entry, so every
                                    // state passes.
                                    if (!NullUtil.equals(stateId, lastKnownStateId)) {
                                        convertedEvents.add(ItemChangeEvent.create(changeEvent));
                                    }
                                } else {
                                    // An event without an after state cannot be compared, so it is
                                    // always passed on.
                                    convertedEvents.add(ItemChangeEvent.create(changeEvent));
                                }
                            }
                        }
                    }
                }
                // Called outside the lock, and called even when every event was filtered and the
                // list is empty.
                toAdd.changed(FilteredFetcher.this, convertedEvents);
            }
        };
        return newListener;
    }

    /**
     * Remove a listener
     * 
     * @param toRemove
     */
    public void removeListener(IChangeListener<FilteredFetcher, ItemChangeEvent> toRemove) {
        listeners.remove(toRemove);
    }

    /**
     * Utility to fetch current based on a default profile
     * 
     * @throws TeamRepositoryException
     * @see RepoFetcher#fetchCurrents
     */
    public <T extends IItem> Map<ItemId<T>, T> fetchCurrents(Collection<ItemId<T>> items, boolean refresh, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Same as the four-argument form, using a full fetch profile.
        return fetchCurrents(items, refresh, FetchProfile.createFullProfile(), monitor);
    }
}
