package com.ibm.team.repository.client.internal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ISharedItemChangeListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.EventSource;
import com.ibm.team.repository.client.util.IClientLibraryContext.IServiceRunnable;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IRepositoryRemoteService;
import com.ibm.team.repository.common.model.FetchResult;

/**
 * The item manager of a {@link TeamRepository}. It keeps the shared copy of each item it fetched
 * whole: the latest state known, made immutable. A fetch without {@link #REFRESH} is answered from
 * the shared copy where it holds what is asked for; the other items are fetched from the
 * repository's remote service, at most {@value #MAX_FETCH} in one call. Each change of a shared
 * copy is told, as an {@link SharedItemChangeEvent}, to the listeners added for the type of the
 * item.
 */
public class ItemManager extends EventSource implements IItemManager {

	/** The most handles the remote service takes in one call. */
	static final int MAX_FETCH = 1024;

	/**
	 * Fetch flag (as callers pass it, beside {@link #DEFAULT} and {@link #REFRESH}): fetch from
	 * the repository copies of the items of their own, which are not the shared copies and leave
	 * them as they are.
	 */
	static final int UNSHARED = 2;

	private final TeamRepository teamRepository;

	/* item id -> the shared copy */
	private final Map<UUID, IItem> sharedItems = new HashMap<UUID, IItem>();

	ItemManager(TeamRepository teamRepository) {
		this.teamRepository = teamRepository;
	}

	public ITeamRepository teamRepository() {
		return teamRepository;
	}

	private IRepositoryRemoteService remoteService() {
		return (IRepositoryRemoteService) teamRepository.getServiceInterface(IRepositoryRemoteService.class);
	}

	public IItem fetchCompleteItem(IItemHandle itemHandle, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IItem) checked(fetchItems(Collections.singletonList(itemHandle), flags, null, monitor), true).get(0);
	}

	/**
	 * @return the items, in the order of the handles; null for an item the user may not read
	 * @throws ItemNotFoundException
	 *             where an item was not found
	 */
	public List fetchCompleteItems(List itemHandles, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		return checked(fetchItems(itemHandles, flags, null, monitor), false);
	}

	public IFetchResult fetchCompleteItemsPermissionAware(List itemHandles, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchItems(itemHandles, flags, null, monitor);
	}

	public IItem fetchPartialItem(IItemHandle itemHandle, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IItem) checked(fetchItems(Collections.singletonList(itemHandle), flags, toArray(properties), monitor), true).get(0);
	}

	/**
	 * @return the items, in the order of the handles; null for an item the user may not read
	 * @throws ItemNotFoundException
	 *             where an item was not found
	 */
	public List fetchPartialItems(List itemHandles, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return checked(fetchItems(itemHandles, flags, toArray(properties), monitor), false);
	}

	public List fetchCompleteItemsByLocation(List locations, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchItemsByLocation(locations, flags, null, monitor).inOrder;
	}

	public IItem fetchCompleteItem(Location location, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		Result result = fetchItemsByLocation(Collections.singletonList(location), flags, null, monitor);
		if (!result.notFound.isEmpty() && result.notFound.get(0) instanceof Location) {
			throw new ItemNotFoundException("No item at " + location.toAbsoluteUri()); //$NON-NLS-1$
		}
		return (IItem) checked(result, true).get(0);
	}

	public IFetchResult fetchCompleteItemsByLocationPermissionAware(List locations, int flags, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchItemsByLocation(locations, flags, null, monitor);
	}

	public List fetchPartialItemsByLocation(List locations, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchItemsByLocation(locations, flags, toArray(properties), monitor).inOrder;
	}

	public IFetchResult fetchPartialItemsByLocationPermissionAware(List locations, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchItemsByLocation(locations, flags, toArray(properties), monitor);
	}

	/**
	 * Fetches the items the locations ({@link Location}s) name, in the order of the locations:
	 * the repository's remote service gives the handles of the items, which are then fetched.
	 */
	private Result fetchItemsByLocation(List locations, int flags, String[] properties, IProgressMonitor monitor) throws TeamRepositoryException {
		final String[] uris = new String[locations.size()];
		for (int i = 0; i < uris.length; i++) {
			uris[i] = ((Location) locations.get(i)).toAbsoluteUri().toString();
		}
		IItemHandle[] handles = new IItemHandle[uris.length];
		for (int start = 0; start < uris.length; start += MAX_FETCH) {
			final String[] batch = Arrays.copyOfRange(uris, start, Math.min(start + MAX_FETCH, uris.length));
			IItemHandle[] found = teamRepository.callCancelableService(new IServiceRunnable<IItemHandle[]>() {
				public IItemHandle[] run(IProgressMonitor m) throws TeamRepositoryException {
					return remoteService().fetchHandlesByLocation(batch);
				}
			}, monitor);
			System.arraycopy(found, 0, handles, start, Math.min(found.length, batch.length));
		}
		List<IItemHandle> named = new ArrayList<IItemHandle>();
		for (IItemHandle handle : handles) {
			if (handle != null) {
				named.add(handle);
			}
		}
		Result fetched = named.isEmpty() ? new Result(0) : fetchItems(named, flags, properties, monitor);
		Result result = new Result(handles.length);
		result.permissionDenied.addAll(fetched.permissionDenied);
		result.notFound.addAll(fetched.notFound);
		int next = 0;
		for (int i = 0; i < handles.length; i++) {
			IItem item = handles[i] == null ? null : (IItem) fetched.inOrder.get(next++);
			if (item != null) {
				result.add(item);
			} else {
				result.inOrder.add(null);
				if (handles[i] == null) {
					result.notFound.add(locations.get(i));
				}
			}
		}
		return result;
	}

	public IFetchResult fetchPartialItemsPermissionAware(List itemHandles, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchItems(itemHandles, flags, toArray(properties), monitor);
	}

	public IItem fetchCompleteState(IItemHandle stateHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IItem) fetchCompleteStates(Collections.singletonList(stateHandle), monitor).get(0);
	}

	public List fetchCompleteStates(List stateHandles, IProgressMonitor monitor) throws TeamRepositoryException {
		return checked(fetchStates(stateHandles, null, monitor), true);
	}

	public IFetchResult fetchCompleteStatesPermissionAware(List stateHandles, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchStates(stateHandles, null, monitor);
	}

	public IItem fetchPartialState(IItemHandle stateHandle, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return (IItem) fetchPartialStates(Collections.singletonList(stateHandle), properties, monitor).get(0);
	}

	public List fetchPartialStates(List stateHandles, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return checked(fetchStates(stateHandles, toArray(properties), monitor), true);
	}

	public IFetchResult fetchPartialStatesPermissionAware(List stateHandles, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException {
		return fetchStates(stateHandles, toArray(properties), monitor);
	}

	public List fetchAllStateHandles(final IItemHandle itemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		IAuditableHandle[] states = teamRepository.callCancelableService(new IServiceRunnable<IAuditableHandle[]>() {
			public IAuditableHandle[] run(IProgressMonitor m) throws TeamRepositoryException {
				return remoteService().fetchAllStates((IAuditableHandle) itemHandle);
			}
		}, monitor);
		List result = new ArrayList();
		if (states != null) {
			Collections.addAll(result, states);
		}
		return result;
	}

	private static String[] toArray(Collection properties) {
		if (properties == null) {
			throw new IllegalArgumentException("A partial fetch names the properties to fetch"); //$NON-NLS-1$
		}
		return (String[]) properties.toArray(new String[properties.size()]);
	}

	/**
	 * The items of the result in the order of the handles asked for.
	 *
	 * @param denyUnreadable whether an item the user may not read fails the fetch, rather than
	 *            being given as null
	 * @throws ItemNotFoundException
	 *             where an item was not found
	 * @throws PermissionDeniedException
	 *             where the user may not read an item, as asked
	 */
	private static List checked(Result result, boolean denyUnreadable) throws TeamRepositoryException {
		if (!result.notFound.isEmpty()) {
			throw new ItemNotFoundException((IItemHandle) result.notFound.get(0));
		}
		if (denyUnreadable && !result.permissionDenied.isEmpty()) {
			IItemHandle denied = (IItemHandle) result.permissionDenied.get(0);
			throw new PermissionDeniedException(denied, "The user may not read the item " + denied.getItemId().getUuidValue()); //$NON-NLS-1$
		}
		return result.inOrder;
	}

	/**
	 * Whether the shared copy holds what the fetch asks for.
	 */
	private static boolean holds(IItem shared, String[] properties) {
		if (properties == null) {
			return shared.isComplete();
		}
		for (String property : properties) {
			if (!shared.isPropertySet(property)) {
				return false;
			}
		}
		return true;
	}

	private Result fetchItems(List itemHandles, int flags, final String[] properties, IProgressMonitor monitor) throws TeamRepositoryException {
		Result result = new Result(itemHandles.size());
		boolean unshared = (flags & UNSHARED) != 0;
		boolean refresh = unshared || (flags & REFRESH) != 0;
		/* the handles to fetch, one for each item id, grouped by type for a partial fetch */
		Map<Object, Map<UUID, IItemHandle>> toFetch = new LinkedHashMap<Object, Map<UUID, IItemHandle>>();
		for (Object element : itemHandles) {
			IItemHandle handle = (IItemHandle) element;
			IItem shared = refresh ? null : getSharedItemIfKnown(handle);
			if (shared != null && holds(shared, properties)) {
				continue;
			}
			Object group = properties == null ? Boolean.TRUE : handle.getItemType();
			Map<UUID, IItemHandle> handles = toFetch.get(group);
			if (handles == null) {
				handles = new LinkedHashMap<UUID, IItemHandle>();
				toFetch.put(group, handles);
			}
			if (!handles.containsKey(handle.getItemId())) {
				handles.put(handle.getItemId(), handle.getItemType().createItemHandle(handle.getItemId(), null));
			}
		}
		Map<UUID, IItem> fetched = new HashMap<UUID, IItem>();
		Map<UUID, Object> notFound = new HashMap<UUID, Object>();
		Map<UUID, Object> denied = new HashMap<UUID, Object>();
		for (Map<UUID, IItemHandle> group : toFetch.values()) {
			List<IItemHandle> handles = new ArrayList<IItemHandle>(group.values());
			for (int start = 0; start < handles.size(); start += MAX_FETCH) {
				final IItemHandle[] batch = handles.subList(start, Math.min(start + MAX_FETCH, handles.size())).toArray(new IItemHandle[0]);
				FetchResult answer = teamRepository.callCancelableService(new IServiceRunnable<FetchResult>() {
					public FetchResult run(IProgressMonitor m) throws TeamRepositoryException {
						return remoteService().fetchOrRefreshItems(batch, properties);
					}
				}, monitor);
				for (IItemHandle retrieved : answer.getRetrievedItems()) {
					IItem item = (IItem) retrieved;
					((Statistics) teamRepository.statistics()).itemFetched(item.getItemType());
					fetched.put(item.getItemId(), properties == null && !unshared ? updateShared(item) : immutable(item));
				}
				for (IItemHandle missing : answer.getNotFoundItems()) {
					notFound.put(missing.getItemId(), missing);
				}
				for (IItemHandle refused : answer.getPermissionDeniedItems()) {
					denied.put(refused.getItemId(), refused);
				}
			}
		}
		for (Object element : itemHandles) {
			IItemHandle handle = (IItemHandle) element;
			UUID itemId = handle.getItemId();
			IItem item = fetched.get(itemId);
			if (item == null && !unshared && !notFound.containsKey(itemId) && !denied.containsKey(itemId)) {
				item = getSharedItemIfKnown(handle);
			}
			if (item != null) {
				result.add(item);
			} else {
				result.inOrder.add(null);
				if (denied.containsKey(itemId)) {
					result.permissionDenied.add(handle);
				} else {
					result.notFound.add(handle);
				}
			}
		}
		return result;
	}

	private Result fetchStates(List stateHandles, final String[] properties, IProgressMonitor monitor) throws TeamRepositoryException {
		Result result = new Result(stateHandles.size());
		Map<Object, List<IAuditableHandle>> groups = new LinkedHashMap<Object, List<IAuditableHandle>>();
		for (Object element : stateHandles) {
			IAuditableHandle handle = (IAuditableHandle) element;
			Object group = properties == null ? Boolean.TRUE : handle.getItemType();
			List<IAuditableHandle> handles = groups.get(group);
			if (handles == null) {
				handles = new ArrayList<IAuditableHandle>();
				groups.put(group, handles);
			}
			handles.add(handle);
		}
		Map<IAuditableHandle, IItem> fetched = new HashMap<IAuditableHandle, IItem>();
		for (List<IAuditableHandle> handles : groups.values()) {
			for (int start = 0; start < handles.size(); start += MAX_FETCH) {
				final IAuditableHandle[] batch = handles.subList(start, Math.min(start + MAX_FETCH, handles.size())).toArray(new IAuditableHandle[0]);
				IAuditable[] states = teamRepository.callCancelableService(new IServiceRunnable<IAuditable[]>() {
					public IAuditable[] run(IProgressMonitor m) throws TeamRepositoryException {
						return remoteService().fetchStates(batch, properties);
					}
				}, monitor);
				for (int i = 0; i < batch.length && i < states.length; i++) {
					if (states[i] != null) {
						((Statistics) teamRepository.statistics()).itemFetched(states[i].getItemType());
						fetched.put(batch[i], immutable(states[i]));
					}
				}
			}
		}
		for (Object element : stateHandles) {
			IItem state = fetched.get(element);
			if (state != null) {
				result.add(state);
			} else {
				result.inOrder.add(null);
				result.notFound.add(element);
			}
		}
		return result;
	}

	private static IItem immutable(IItem item) {
		if (!item.isImmutable()) {
			item.makeImmutable();
		}
		return item;
	}

	/**
	 * Makes the state the shared copy of its item where it is newer than the one known, telling
	 * the listeners.
	 *
	 * @return the shared copy
	 */
	private IItem updateShared(IItem state) {
		IItem newState = immutable(state);
		IItem before;
		acquire();
		try {
			synchronized (sharedItems) {
				before = sharedItems.get(newState.getItemId());
				if (before != null && before.sameStateId(newState) && (before.isComplete() || !newState.isComplete())) {
					return before;
				}
				if (before != null && isOlder(newState, before)) {
					return before;
				}
				sharedItems.put(newState.getItemId(), newState);
			}
			queueEvent(new SharedItemChangeEvent(this, newState, before, newState));
		} finally {
			release();
		}
		return newState;
	}

	/**
	 * Whether the state was modified before the other.
	 */
	private static boolean isOlder(IItem state, IItem other) {
		if (state.modified() == null || other.modified() == null) {
			return false;
		}
		return state.modified().before(other.modified());
	}

	public IItem getSharedItemIfKnown(IItemHandle itemHandle) {
		synchronized (sharedItems) {
			return sharedItems.get(itemHandle.getItemId());
		}
	}

	public IItem getImmutableState(IItem item) {
		IItem shared = getSharedItemIfKnown(item);
		if (shared != null && shared.sameStateId(item)) {
			return shared;
		}
		if (item.isImmutable()) {
			return item;
		}
		IItem copy = item.getWorkingCopy();
		copy.makeImmutable();
		return copy;
	}

	public List getKnownSharedItems(IItemType itemType) {
		List result = new ArrayList();
		synchronized (sharedItems) {
			for (IItem item : sharedItems.values()) {
				if (item.getItemType() == itemType) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Takes the states (those the repository gave back, for example on a save) as the shared
	 * copies of their items where they are newer.
	 *
	 * @return the shared copies, in the order of the states
	 */
	public List applyItemUpdates(List items) {
		List result = new ArrayList(items.size());
		for (Object item : items) {
			result.add(updateShared((IItem) item));
		}
		return result;
	}

	/**
	 * Takes the items the repository gave back as the shared copies of their items, as
	 * {@link #applyItemUpdates(List)} does; those that can't be (handles and partial states) are
	 * fetched again whole.
	 *
	 * @return the shared copies, in the order of the items (null for null)
	 */
	public List applyItemUpdatesOrRefresh(List items, IProgressMonitor monitor) throws TeamRepositoryException {
		List result = new ArrayList(items.size());
		List<Integer> refetchAt = new ArrayList<Integer>();
		List refetch = new ArrayList();
		for (Object element : items) {
			if (element instanceof IItem && ((IItem) element).isComplete()) {
				result.add(updateShared((IItem) element));
				continue;
			}
			if (element != null) {
				refetchAt.add(result.size());
				refetch.add(element);
			}
			result.add(null);
		}
		if (!refetch.isEmpty()) {
			List fetched = checked(fetchItems(refetch, REFRESH, null, monitor), false);
			for (int i = 0; i < fetched.size(); i++) {
				result.set(refetchAt.get(i), fetched.get(i));
			}
		}
		return result;
	}

	/**
	 * Forgets the shared copies of the deleted items, telling the listeners.
	 */
	public void applyItemDeletes(List itemHandles) {
		acquire();
		try {
			for (Object element : itemHandles) {
				IItem before;
				synchronized (sharedItems) {
					before = sharedItems.remove(((IItemHandle) element).getItemId());
				}
				if (before != null) {
					queueEvent(new SharedItemChangeEvent(this, before, before, null));
				}
			}
		} finally {
			release();
		}
	}

	public List applyItemUpdatesAndDeletes(List items, List deletedItemHandles) {
		acquire();
		try {
			List result = applyItemUpdates(items);
			applyItemDeletes(deletedItemHandles);
			return result;
		} finally {
			release();
		}
	}

	/**
	 * Fetches the current states of the items again, whole, as their shared copies.
	 */
	public void refreshSharedItems(List items, IProgressMonitor monitor) throws TeamRepositoryException {
		fetchItems(items, REFRESH, null, monitor);
	}

	public void addItemChangeListener(IItemType itemType, ISharedItemChangeListener listener) {
		addTypedListener(itemType, listener);
	}

	public void removeItemChangeListener(IItemType itemType, ISharedItemChangeListener listener) {
		removeTypedListener(itemType, listener);
	}

	public void addItemChangeListener(IItemHandle item, ISharedItemChangeListener listener) {
		addTypedListener(item.getItemId(), listener);
	}

	public void removeItemChangeListener(IItemHandle item, ISharedItemChangeListener listener) {
		removeTypedListener(item.getItemId(), listener);
	}

	public void purgeItemChangeListener(ISharedItemChangeListener listener) {
		purgeTypedListener(listener);
	}

	/**
	 * A change of a shared copy goes to the listeners of the type of its item and to those of the
	 * item (kept under its item id).
	 */
	public List getCategoriesForEvent(Object event) {
		if (event instanceof SharedItemChangeEvent) {
			IItem sharedItem = ((SharedItemChangeEvent) event).getSharedItem();
			return Arrays.asList(new Object[] { sharedItem.getItemType(), sharedItem.getItemId() });
		}
		return super.getCategoriesForEvent(event);
	}

	public void dispatchEvents(Object listener, List events) {
		if (listener instanceof ISharedItemChangeListener) {
			((ISharedItemChangeListener) listener).itemsChanged(events);
		} else {
			super.dispatchEvents(listener, events);
		}
	}

	/**
	 * What a fetch gives: the items in the order of the handles (null for those not given), and
	 * the handles of the items not found and not readable.
	 */
	private static final class Result implements IFetchResult {
		final List inOrder;

		final List retrieved;

		final List notFound = new ArrayList();

		final List permissionDenied = new ArrayList();

		Result(int size) {
			inOrder = new ArrayList(size);
			retrieved = new ArrayList(size);
		}

		void add(IItem item) {
			inOrder.add(item);
			retrieved.add(item);
		}

		public List getRetrievedItems() {
			return retrieved;
		}

		public List getNotFoundItems() {
			return notFound;
		}

		public List getPermissionDeniedItems() {
			return permissionDenied;
		}

		public boolean hasNotFoundItems() {
			return !notFound.isEmpty();
		}

		public boolean hasPermissionDeniedItems() {
			return !permissionDenied.isEmpty();
		}

		public List getMissingItems() {
			List missing = new ArrayList(notFound);
			missing.addAll(permissionDenied);
			return missing;
		}
	}
}
