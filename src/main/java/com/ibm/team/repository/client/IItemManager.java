package com.ibm.team.repository.client;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

import com.ibm.team.repository.client.util.IEventSource;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.Location;
import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Fetches the items of a repository and keeps the shared copies of those it fetched, telling
 * listeners when a shared copy changes.
 * <p>
 * Items are fetched by handle, whole ("complete") or with only the named properties
 * ("partial"); the fetch of an item gives its current state, the fetch of a state gives the
 * state the handle names. The permission aware fetches give, besides the items, those that could
 * not be read.
 */
public interface IItemManager extends IEventSource {
	/** Fetch flag: take the shared copy where there is one. */
	public static final int DEFAULT = 0;

	/** Fetch flag: fetch again from the repository and refresh the shared copy. */
	public static final int REFRESH = 1;

	public ITeamRepository teamRepository();

	public IItem fetchCompleteItem(IItemHandle itemHandle, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	public List fetchCompleteItems(List itemHandles, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Fetches the item the location names.
	 *
	 * @throws ItemNotFoundException where the location names no item
	 */
	public IItem fetchCompleteItem(Location location, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	public IFetchResult fetchCompleteItemsPermissionAware(List itemHandles, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * Fetches the items at the locations, in their order; null where a location names no item or
	 * one the user may not read.
	 */
	public List fetchCompleteItemsByLocation(List locations, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	/**
	 * The items at the locations; the locations that name no item are among the not found items.
	 */
	public IFetchResult fetchCompleteItemsByLocationPermissionAware(List locations, int flags, IProgressMonitor monitor) throws TeamRepositoryException;

	public IItem fetchPartialItem(IItemHandle itemHandle, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public List fetchPartialItems(List itemHandles, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public IFetchResult fetchPartialItemsPermissionAware(List itemHandles, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public List fetchPartialItemsByLocation(List locations, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public IFetchResult fetchPartialItemsByLocationPermissionAware(List locations, int flags, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public IItem fetchCompleteState(IItemHandle stateHandle, IProgressMonitor monitor) throws TeamRepositoryException;

	public List fetchCompleteStates(List stateHandles, IProgressMonitor monitor) throws TeamRepositoryException;

	public IFetchResult fetchCompleteStatesPermissionAware(List stateHandles, IProgressMonitor monitor) throws TeamRepositoryException;

	public IItem fetchPartialState(IItemHandle stateHandle, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public List fetchPartialStates(List stateHandles, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public IFetchResult fetchPartialStatesPermissionAware(List stateHandles, Collection properties, IProgressMonitor monitor) throws TeamRepositoryException;

	public List fetchAllStateHandles(IItemHandle itemHandle, IProgressMonitor monitor) throws TeamRepositoryException;

	public IItem getSharedItemIfKnown(IItemHandle itemHandle);

	/**
	 * The shared items of the type that this manager holds.
	 */
	public List getKnownSharedItems(IItemType itemType);

	/**
	 * An immutable state of the item: the shared copy where it is of the same state, else an
	 * immutable copy of the item.
	 */
	public IItem getImmutableState(IItem item);

	public List applyItemUpdates(List items);

	/**
	 * As {@link #applyItemUpdates(List)}, where the items the repository gave back can be merged
	 * into the shared copies; the others are fetched again.
	 */
	public List applyItemUpdatesOrRefresh(List items, IProgressMonitor monitor) throws TeamRepositoryException;

	public void applyItemDeletes(List itemHandles);

	public List applyItemUpdatesAndDeletes(List items, List deletedItemHandles);

	public void refreshSharedItems(List items, IProgressMonitor monitor) throws TeamRepositoryException;

	public void addItemChangeListener(IItemType itemType, ISharedItemChangeListener listener);

	public void removeItemChangeListener(IItemType itemType, ISharedItemChangeListener listener);

	/**
	 * Tells the listener of the changes of the shared copy of that one item.
	 */
	public void addItemChangeListener(IItemHandle item, ISharedItemChangeListener listener);

	public void removeItemChangeListener(IItemHandle item, ISharedItemChangeListener listener);

	public void purgeItemChangeListener(ISharedItemChangeListener listener);
}
