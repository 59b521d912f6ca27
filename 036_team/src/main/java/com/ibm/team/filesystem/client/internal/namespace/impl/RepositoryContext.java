/*
 * Serves item state straight from a team repository, with no workspace connection, component or
 * change history behind it. getStates and the List-based fetchCurrents fetch through RepoFetcher
 * and pass the resulting states to the shared ItemListenerMap with touch. Observers register per
 * item through addListener. The first observer of an item type installs one ItemTypeEntry on the
 * repository's item manager, which turns shared-item change events into StateIds for the same map,
 * and the last removal uninstalls it. The refresh methods refetch observed items and feed their
 * states back into the map the same way.
 */
package com.ibm.team.filesystem.client.internal.namespace.impl;

import com.ibm.team.internal.filesystem.ui.configuration.ItemListenerMap;

import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.configuration.AbstractContext;
import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.namespace.IContextHistory;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.internal.filesystem.ui.queries.IQuery;
import com.ibm.team.internal.filesystem.ui.queries.QueryPool;
import com.ibm.team.repository.client.ISharedItemChangeEvent;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.utils.IChangeListener;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.FetchProfile;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

//TODO: does this noop when deactivated?
public class RepositoryContext extends AbstractContext {
	/**
	 * One instance per observed item type, shared by every listener on items of that type.
	 * listenerCount records how many successful addListener calls it covers, so removeListener
	 * knows when to unregister it.
	 */
	private class ItemTypeEntry implements ISharedItemChangeListener {
		int listenerCount;

		public ItemTypeEntry() {
			listenerCount = 0;
		}

		/**
		 * Builds a StateId from each event's after-state and adds it to the listener map. The
		 * versionable check comes first, so versionable handles use that constructor. Items of
		 * neither kind are skipped.
		 */
		public void itemsChanged(List events) {
			for (Iterator iter = events.iterator(); iter.hasNext();) {
				ISharedItemChangeEvent event = (ISharedItemChangeEvent) iter.next();
				IItem item = event.getAfterState();
				if (item instanceof IVersionableHandle) {
					listeners.addState(new StateId((IVersionableHandle) item));
				} else if (item instanceof IAuditableHandle) {
					listeners.addState(new StateId((IAuditableHandle) item));
				}
			}
		}
	}

	private ItemListenerMap listeners = new ItemListenerMap();

	private HashMap mapItemTypeOntoItemTypeEntry = new HashMap();

	public RepositoryContext(ITeamRepository repo) {
		super(RepositoryNamespace.create(repo)); // TODO: needs to be a more appropriate subclass of ContextNamespace); maybe ItemNamespace
	}

	/**
	 * No workspace connection backs a bare repository context, so callers get null.
	 */
	public IConnection getConnection() {
		return null;
	}

	public ItemId<IComponent> getComponent() {
		// There is no component in this context, so the null item of the component type is
		// returned.
		return ItemId.getNullItem(IComponent.ITEM_TYPE);
	}

	@Override
	public <T extends IItem> Map<ItemId<T>, T> fetchCurrents(Collection<ItemId<T>> itemIds,
			FetchProfile profile, boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
		return RepoFetcher.fetchCurrents(getRepository(), itemIds, shouldRefresh, profile, monitor);
	}

	@Override
	public <T extends IItem> Map<ItemId<T>, StateId<T>> getStates(Collection<ItemId<T>> itemIds,
			boolean shouldRefresh, IProgressMonitor rep) throws TeamRepositoryException {
		// An id with no fetched item is given a STATE_DELETED state rather than being dropped. The
		// result therefore has one entry for each distinct requested id. For example, ids A and B
		// where only A is found map to A's current state and to B deleted.
		Map<ItemId<T>, T> items = RepoFetcher.fetchCurrents(getRepository(), itemIds, rep);
		Map<ItemId<T>, StateId<T>> stateMap = NewCollection.hashMap();
		List<StateId<T>> allStates = NewCollection.arrayList();
		for (Iterator<ItemId<T>> iter = itemIds.iterator(); iter.hasNext();) {
			ItemId<T> next = iter.next();
			T item = items.get(next);
			StateId nextState;
			if (item == null) {
				nextState = new StateId(next, StateId.STATE_DELETED);
			} else {
				nextState = StateId.forItem(item);
			}
			stateMap.put(next, nextState);
			allStates.add(nextState);
		}
		// Every state built above, deleted ones included, goes to the listener map in one call.
		listeners.touch(allStates);
		return stateMap;
	}

	public <T extends IItem> Map<ItemId<T>, T> fetchCurrents(List<ItemId<T>> itemIds, FetchProfile profile, IProgressMonitor monitor)
			throws TeamRepositoryException {
		Map<ItemId<T>, T> result = RepoFetcher.fetchCurrents(getNamespace().getRepository(), itemIds, monitor);
		// Only items that came back are touched, so missing ids produce no state here, unlike
		// getStates.
		listeners.touch(ItemLists.itemsToStates(result.values()));
		return result;
	}

	public void addListener(ItemId toObserve, IChangeListener toAdd) {
		// The type entry is counted only when the map's addListener returns true, which keeps
		// listenerCount in step with the map.
		if (listeners.addListener(toObserve, toAdd)) {
			// The lookup, creation and registration run under one lock, so two threads cannot both
			// install an entry for the same type.
			synchronized (mapItemTypeOntoItemTypeEntry) {
				ItemTypeEntry entry = (ItemTypeEntry) mapItemTypeOntoItemTypeEntry.get(toObserve.getItemType());
				if (entry == null) {
					entry = new ItemTypeEntry();
					getRepository().itemManager().addItemChangeListener(toObserve.getItemType(), entry);
					mapItemTypeOntoItemTypeEntry.put(toObserve.getItemType(), entry);
				}
				entry.listenerCount++;
			}
		}
	}

	public void removeListener(ItemId toObserve, IChangeListener toRemove) {
		if (listeners.removeListener(toObserve, toRemove)) {
			synchronized (mapItemTypeOntoItemTypeEntry) {
				ItemTypeEntry entry = (ItemTypeEntry) mapItemTypeOntoItemTypeEntry.get(toObserve.getItemType());
				if (entry != null) {
					entry.listenerCount--;
					// When the count reaches zero, the entry is unregistered and dropped, and the
					// next addListener for that type installs a fresh one.
					if (entry.listenerCount <= 0) {
						getRepository().itemManager().removeItemChangeListener(toObserve.getItemType(), entry);
						mapItemTypeOntoItemTypeEntry.remove(toObserve.getItemType());
					}
				}
			}
		}
	}

	public void refresh(Collection itemIds, IProgressMonitor monitor) throws TeamRepositoryException {
		// Requested ids are intersected with the ids being observed, so unobserved items are never
		// fetched. The observed set is read under the map's mutex.
		HashSet toRefresh = new HashSet();
		toRefresh.addAll(itemIds);
		synchronized (listeners.getMutex()) {
			Set items = listeners.getItemsBeingObserved();
			toRefresh.retainAll(items);
		}
		// The fetch happens outside the lock, and the fetched states go into the listener map like
		// change events do.
		List items = getRepository().itemManager().fetchCompleteItems(ItemLists.idsToHandles(toRefresh), 1, monitor);
		listeners.addStates(ItemLists.handlesToStates(items));
	}

	@Override
	public void refresh(IProgressMonitor monitor) throws TeamRepositoryException {
		HashSet toRefresh = new HashSet();
		// Copies all observed ids under the mutex, so the repository fetch below does not hold the
		// lock.
		synchronized (listeners.getMutex()) {
			Set items = listeners.getItemsBeingObserved();
			toRefresh.addAll(items);
		}
		List items = getRepository().itemManager().fetchCompleteItems(ItemLists.idsToHandles(toRefresh), 1, monitor);
		listeners.addStates(ItemLists.handlesToStates(items));
	}

	public List<DeliveryInfo> findChangeSetsAffecting(ItemId<?> item, int maxResults, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// One unit of work is allotted, and all of it goes to the query.
		SubMonitor progress = SubMonitor.convert(monitor, 1);
		IQuery changeSetsQuery = QueryPool.getChangeSetsForItemQuery(getRepository(), item);
		List<IChangeSet> changeSets = (List<IChangeSet>) changeSetsQuery.compute(progress.newChild(1));

		// Sorts ascending by last change date, oldest first, and places change sets without a date
		// after all dated ones. For example, dates in March, none and January come out as January,
		// March, none.
		Collections.sort(changeSets, new Comparator() {
			public int compare(Object o1, Object o2) {
				IChangeSet cs1 = (IChangeSet) o1;
				IChangeSet cs2 = (IChangeSet) o2;
				Date m1 = cs1.getLastChangeDate();
				Date m2 = cs2.getLastChangeDate();
				if (m1 != null && m2 != null) {
					return m1.compareTo(m2);
				} else if (m1 != null) {
					return -1;
				} else if (m2 != null) {
					return 1;
				}
				return 0;
			}
		});

		List<DeliveryInfo> result = NewCollection.arrayList();
		for (IChangeSet next : changeSets) {
			result.add(new DeliveryInfo(ItemId.forItem(next), ChangeSetUtil.getAuthor(next), next.getLastChangeDate()));
		}
		return result;
	}

	public IContextHistory getHistory() {
		return null;
	}

	public boolean isLive() {
		return true;
	}

	public String getName() {
		return ContextNameUtil.getContextName(getRepository());
	}

	/**
	 * This context keeps no change history (getHistory returns null), so this always throws.
	 */
	public Collection<ItemId<IChangeSet>> changeSetsInHistory(Collection<ItemId<IChangeSet>> singleton,
			IProgressMonitor newChild) throws TeamRepositoryException {
		throw new TeamRepositoryException("Unsupported operation.");
	}

	public Map<ItemId<IVersionable>, VersionablePath> resolve(Collection<ItemId<IVersionable>> versionables,
			IProgressMonitor monitor) throws TeamRepositoryException {
		throw new TeamRepositoryException("Unsupported operation. A repository on it's own is not enough to resolve versionable pathnames.");
	}
}
