package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cache entry for {@link ISystemDefinitionHandle} items. The items can be
 * kept in a {@link List}, a {@link Map} indexed on name and a {@link Map}
 * indexed on UUID, and platform assignment lists can be stored per usage.
 */
public class BuildCacheItemFunctionHandle implements IBuildCacheItem<ISystemDefinitionHandle>, IBuildCachePlatform<ISystemDefinitionHandle> {

	// Related repository, process area and item, as objects and as IDs
	private ITeamRepository repository;
	private IProcessAreaHandle processArea;
	private IItemHandle itemHandle;

	private String repositoryId;
	private String processAreaId;
	private String itemHandleId;

	private boolean partial;
	private boolean standard;
	private boolean complete;

	private final boolean hasItemList;
	private final boolean hasItemMapByName;
	private final boolean hasItemMapByUuid;
	
	private ItemArrayList<ISystemDefinitionHandle> itemList = null;
	private Map<String, ISystemDefinitionHandle> itemMapByName = null;
	private Map<String, ISystemDefinitionHandle> itemMapByUuid = null;
	
	// Contains the usage of this entry
	private final Set<Integer> usages = new HashSet<Integer>();

	// Storage for the platform assignment lists, by platform and usage
	private final Map<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>> platformLists = new HashMap<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>>();

	/**
	 * Constructor
	 * 
	 * 
	 * @param hasItemList - indicator if a itemList is required
	 * @param hasItemMapByName - indicator if a itemMapByName is required
	 * @param hasItemMapByUuid - indicator if a itemMapByUuid is required
	 * @throws TeamRepositoryException if only the itemMapByUuid is requested
	 */
	public BuildCacheItemFunctionHandle(final boolean hasItemList, final boolean hasItemMapByName, final boolean hasItemMapByUuid)
					throws TeamRepositoryException {

		this.hasItemList = hasItemList;
		this.hasItemMapByName = hasItemMapByName;
		this.hasItemMapByUuid = hasItemMapByUuid;

		// Only this combination is rejected. All three flags false is accepted, and every lookup
		// on such an entry then returns null or false.
		if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, getClass().getSimpleName()));
		}

		if (this.hasItemList) {
			itemList = new ItemArrayList<ISystemDefinitionHandle>();
		}
		if (this.hasItemMapByName) {
			itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
		}
		if (this.hasItemMapByUuid) {
			itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
		}
	}

	/**
	 * Adds the specified usage to the {@link Set} of usages
	 * 
	 * @param usage - the usage constant
	 */
	public final void addUsage(final int usage) {
		usages.add(usage);
	}

	/**
	 * Checks if this usage has been added
	 * @param usage - the usage constant
	 */
	public final boolean hasUsage(final int usage) {
		return usages.contains(usage);
	}

	/**
	 * Removes all usages, then adds the specified usage
	 * 
	 * @param usage - the usage constant
	 */
	public final void setUsage(final int usage) {
		// After this call the entry has exactly one usage, whatever was added before.
		usages.clear();
		usages.add(usage);
	}

	/**
	 * Locate and return the platform entry (if it exists)
	 */
	public final List<ISystemDefinitionHandle> getPlatformEntry(final ISystemDefinition.Platform platform, final Integer usage) {

		// This gives null both when no entry exists and when null was stored for the usage. Use
		// hasPlatformEntry(platform, usage) to tell the two apart.
		if (platformLists.containsKey(platform)) {
			return platformLists.get(platform).get(usage);
		}
		return null;
	}

	/**
	 * Deletes all existing platform entries
	 */
	public final void clearPlatformEntry() {
		platformLists.clear();
	}

	/**
	 * Locate if a platform entry exists
	 */
	public final boolean hasPlatformEntry(final ISystemDefinition.Platform platform) {
		return platformLists.containsKey(platform);
	}

	/**
	 * Locate if a platform entry exists
	 */
	public final boolean hasPlatformEntry(final ISystemDefinition.Platform platform, final Integer usage) {

		if (platformLists.containsKey(platform)) {
			return platformLists.get(platform).containsKey(usage);
		}
		return false;
	}

	/**
	 * Set the list for the platform and usage, creating the platform entry
	 * if it does not already exist
	 */
	public final void setPlatformEntry(final ISystemDefinition.Platform platform, final Integer usage, final List<ISystemDefinitionHandle> items) {

		if (!platformLists.containsKey(platform)) {
			platformLists.put(platform, new HashMap<Integer, List<ISystemDefinitionHandle>>());
		}
		// The list is stored as passed, not copied, so later changes the caller makes to it show
		// through here. Setting the same platform and usage again replaces the earlier list.
		platformLists.get(platform).put(usage, items);
	}

	public final ITeamRepository getRepository() {
		return repository;
	}

	public final IProcessAreaHandle getProcessArea() {
		return processArea;
	}

	public final IItemHandle getItemHandle() {
		return itemHandle;
	}

	public final String getRepositoryId() {
		return repositoryId;
	}

	public final String getProcessAreaId() {
		return processAreaId;
	}

	public final String getItemHandleId() {
		return itemHandleId;
	}

	public final List<?> getList() {
		// This returns the live internal list, the same object as getItemList. It is null when no
		// list is configured.
		return itemList;
	}

	public final List<ISystemDefinitionHandle> getItemList() {
		return itemList;
	}

	/**
	 * This returns the live synchronized map, or null when none is configured. Iterating over it
	 * requires locking on the map.
	 */
	public final Map<String, ISystemDefinitionHandle> getItemMapByName() {
		return itemMapByName;
	}

	public final Map<String, ISystemDefinitionHandle> getItemMapByUuid() {
		return itemMapByUuid;
	}

	/*
	 * Start of Get commands
	 */

	/**
	 * Gets the cached object's based on the item type for the specified
	 * searchable type (name, UUID or object)
	 * 
	 * @param item An {@link ISystemDefinitionHandle} object
	 * @return The result of the search from the configured search storage
	 */
	@Override
	public final ISystemDefinitionHandle get(final ISystemDefinitionHandle item) {

		ISystemDefinitionHandle result = null;

		// Specified this itemList will be accessed first, then itemMapByName,
		// then itemMapByUuid
		if (hasItemList) {
			// Only one storage is consulted, chosen by this order: list, then name map, then UUID
			// map. If neither the list nor the name map is configured, the UUID map path is used
			// even when it is absent too, and the result is null.
			result = getItemList(item);
		} else if (hasItemMapByName) {
			result = getItemMapByName(item);
		} else {
			result = getItemMapByUuid(item);
		}
		return result;
	}

	/**
	 * Gets the cached object's based on the item type for the specified
	 * searchable type (name, UUID or object)
	 * 
	 * @param item A {@link String} of the name or UUID
	 * @return The result of the search from the configured search storage
	 */
	@Override
	public final ISystemDefinitionHandle get(final String item) {

		if (Verification.isUUID(item)) {
			return getUuid(item);
		}
		return getName(item);
	}

	/**
	 * Gets the cached object for the specified name
	 * 
	 * @param name A {@link String} of the name
	 * @return The result of the search from the configured search storage
	 */
	@Override
	public final ISystemDefinitionHandle getName(final String name) {

		ISystemDefinitionHandle result = null;

		// Specified this itemMapByName will be accessed first, then itemList
		if (hasItemMapByName) {
			// Without a name map the fallback is getItemListByName, which always returns null. A
			// list-only entry can therefore never be found by name.
			result = getItemMapByName(name);
		} else {
			result = getItemListByName(name);
		}
		return result;
	}

	/**
	 * Gets the cached object for the specified UUID
	 * 
	 * @param uuid A {@link String} of the UUID
	 * @return The result of the search from the configured search storage
	 */
	@Override
	public final ISystemDefinitionHandle getUuid(final String uuid) {

		ISystemDefinitionHandle result = null;

		// Specified this itemMapByUuid will be accessed first, then itemList
		if (hasItemMapByUuid) {
			// With a UUID map this is a direct key lookup. Otherwise it becomes a linear scan of
			// the list or of the name map's values.
			result = getItemMapByUuid(uuid);
		} else {
			result = getItemListByUuid(uuid);
		}
		return result;
	}

	/**
	 * Access the location in the cache (if it has a {@link List})
	 * 
	 * @param location - a zero based location in the array
	 * @return the cached item
	 */
	@Override
	public final ISystemDefinitionHandle getItemList(final int location) {

		ISystemDefinitionHandle result = null;

		if (hasItemList) {

			// Synchronize on the cache itself
			synchronized (itemList) {

				// Check that location is within the list
				if (location < itemList.size()) {
					// A location at or past the end gives null rather than an exception.
					result = itemList.get(location);
				}
			}
		}
		return result;
	}

	/**
	 * Locate the item in the {@link List}
	 */
	@Override
	public final ISystemDefinitionHandle getItemList(final ISystemDefinitionHandle item) {

		ISystemDefinitionHandle result = null;

		if (hasItemList) {

			// Synchronize on the cache itself
			synchronized (itemList) {

				result = itemList.get(item);
			}
		}
		return result;
	}

	/**
	 * Name lookup in the {@link List} is not supported
	 * 
	 * @param name - the searched for name
	 * @return always null
	 */
	@Override
	public final ISystemDefinitionHandle getItemListByName(final String name) {

		ISystemDefinitionHandle result = null;

		return result;
	}

	/**
	 * Access the item UUID in the cache (if it has a {@link List})
	 * 
	 * @param uuid - the searched for UUID
	 * @return the cached item or null if it does not exist
	 */
	@Override
	public final ISystemDefinitionHandle getItemListByUuid(final String uuid) {

		ISystemDefinitionHandle result = null;

		if (uuid != null) {

			// The list is scanned before the name map. Whichever storage is found first is the
			// only one searched.
			if (hasItemList) {

				// Synchronize on the cache itself
				synchronized (itemList) {

					for (ISystemDefinitionHandle item : itemList) {

						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = item;
							break;
						}
					}
				}
			} else if (hasItemMapByName) {

				// Synchronize on the cache itself
				synchronized (itemMapByName) {

					// Iterating over values() of a synchronizedMap must hold the map's own lock.
					// Single get, put and containsKey calls lock internally, but a walk over the
					// values does not.
					for (ISystemDefinitionHandle item : itemMapByName.values()) {

						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = item;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Access the item name in the cache (if it has a {@link Map})
	 * 
	 * @param name - the searched for name
	 * @return the cached item or null if it does not exist
	 */
	@Override
	public final ISystemDefinitionHandle getItemMapByName(final String name) {

		ISystemDefinitionHandle result = null;

		if (hasItemMapByName) {
			result = itemMapByName.get(name);
		}
		return result;
	}

	/**
	 * Access the item in the name indexed cache (if it has a {@link Map})
	 * 
	 * @param itemArg - the searched for {@link ISystemDefinitionHandle}
	 *            object, compared on its item ID
	 * @return the cached item or null if it does not exist
	 */
	@Override
	public final ISystemDefinitionHandle getItemMapByName(final ISystemDefinitionHandle itemArg) {

		ISystemDefinitionHandle result = null;

		if (hasItemMapByName) {

			// Synchronize on the cache itself
			synchronized (itemMapByName) {

				for (ISystemDefinitionHandle item : itemMapByName.values()) {

					// Matching is on item ID through sameItemId, not on object identity, so a
					// different handle instance for the same item is found.
					if (itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Access the item UUID in the cache (if it has a {@link Map})
	 * 
	 * @param uuid - the searched for UUID
	 * @return the cached item or null if it does not exist
	 */
	@Override
	public final ISystemDefinitionHandle getItemMapByUuid(final String uuid) {

		ISystemDefinitionHandle result = null;

		if (hasItemMapByUuid) {
			result = itemMapByUuid.get(uuid);
		}
		return result;
	}

	/**
	 * Access the item in the UUID indexed cache (if it has a {@link Map})
	 * 
	 * @param itemArg - the searched for {@link ISystemDefinitionHandle}
	 *            object, compared on its item ID
	 * @return the cached item or null if it does not exist
	 */
	@Override
	public final ISystemDefinitionHandle getItemMapByUuid(final ISystemDefinitionHandle itemArg) {

		ISystemDefinitionHandle result = null;

		if (hasItemMapByUuid) {

			// Synchronize on the cache itself
			synchronized (itemMapByUuid) {

				for (ISystemDefinitionHandle item : itemMapByUuid.values()) {

					if (itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Checks if the {@link ITeamRepository} has been set in this object
	 * 
	 * @return true if it is not null
	 */
	public final boolean hasRepository() {
		if (repository != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the {@link IProcessAreaHandle} has been set in this object
	 * 
	 * @return true if it is not null
	 */
	public final boolean hasProcessArea() {
		if (processArea != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the {@link IItemHandle} has been set in this object
	 * 
	 * @return true if it is not null
	 */
	public final boolean hasItemHandle() {
		if (itemHandle != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the repository UUID related to this cache object has been set
	 * 
	 * @return true if it is not null
	 */
	public final boolean hasRepositoryId() {
		if (repositoryId != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the processArea UUID related to this cache object has been set
	 * 
	 * @return true if it is not null
	 */
	public final boolean hasProcessAreaId() {
		if (processAreaId != null) {
			return true;
		}
		return false;
	}

	/**
	 * Checks if the itemHandle UUID related to this cache object has been set
	 * 
	 * @return true if it is not null
	 */
	public final boolean hasItemHandleId() {
		if (itemHandleId != null) {
			return true;
		}
		return false;
	}

	/**
	 * Check for a {@link List}
	 * 
	 * @return true if the itemList has been set
	 */
	@Override
	public final boolean hasItemList() {
		// This reports whether the storage was configured at construction, not whether it holds
		// data.
		return hasItemList;
	}

	/**
	 * Check for a mapping indexed on a item name
	 * 
	 * @return true if the itemMapByName has been set
	 */
	@Override
	public final boolean hasItemMapByName() {
		return hasItemMapByName;
	}

	/**
	 * Check for a mapping indexed on a UUID
	 * 
	 * @return true if the itemMapByUuid has been set
	 */
	@Override
	public final boolean hasItemMapByUuid() {
		return hasItemMapByUuid;
	}

	/**
	 * Check if this is only a name/UUID(s)
	 * 
	 * @return true if it is
	 */
	public final boolean isPartial() {
		return partial;
	}

	/**
	 * Check if this is only a standard object
	 * 
	 * @return true if it is
	 */
	public final boolean isStandard() {
		return standard;
	}

	/**
	 * Check if this is a complete object
	 * 
	 * @return true if it is
	 */
	public final boolean isComplete() {
		return complete;
	}

	/**
	 * Check that each storage is empty
	 */
	public final boolean isEmpty() {
		// Storages that are not configured count as empty. Platform entries, usages and the
		// repository fields play no part in this check.
		if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Check that the {@link List} is not assigned or has no data
	 */
	public final boolean isItemListEmpty() {

		boolean result = true;

		if (hasItemList) {
			synchronized (itemList) {
				result = (itemList.size() == 0);
			}
		}
		return result;
	}

	/**
	 * Check that the {@link Map} for item names is not assigned or has no data
	 */
	public final boolean isItemMapByNameEmpty() {
		// Storages that are not configured report empty rather than failing on a null map.
		return (hasItemMapByName) ? (itemMapByName.size() == 0) : true;
	}

	/**
	 * Check that the {@link Map} for item UUIDs is not assigned or has no data
	 */
	public final boolean isItemMapByUuidEmpty() {
		return (hasItemMapByUuid) ? (itemMapByUuid.size() == 0) : true;
	}

	/**
	 * Set the repository
	 */
	public final void setRepository(final ITeamRepository repository) {
		this.repository = repository;
	}

	/**
	 * Set the processArea
	 */
	public final void setProcessArea(final IProcessAreaHandle processArea) {
		this.processArea = processArea;
	}

	/**
	 * Set the itemHandle
	 */
	public final void setItemHandle(final IItemHandle itemHandle) {
		this.itemHandle = itemHandle;
	}

	/**
	 * Set the repository UUID
	 */
	public final void setRepositoryId(final String repositoryId) {
		this.repositoryId = repositoryId;
	}

	/**
	 * Set the processArea UUID
	 */
	public final void setProcessAreaId(final String processAreaId) {
		this.processAreaId = processAreaId;
	}

	/**
	 * Set the itemHandle UUID
	 */
	public final void setItemHandleId(final String itemHandleId) {
		this.itemHandleId = itemHandleId;
	}

	/**
	 * Set this as partial. Automatically turns off the other flags
	 */
	public final void setPartial() {
		// At most one of partial, standard and complete is true at any time. All three start out
		// false.
		partial = true;
		standard = false;
		complete = false;
	}

	/**
	 * Set this as a standard object. Automatically turns off the other flags
	 */
	public final void setStandard() {
		partial = false;
		standard = true;
		complete = false;
	}

	/**
	 * Set this as completed. Automatically turns off the other flags
	 */
	public final void setComplete() {
		partial = false;
		standard = false;
		complete = true;
	}

	/**
	 * Set the {@link List}
	 * 
	 * @param itemList A {@link List} of {@link ISystemDefinitionHandle}
	 *            objects
	 */
	public final void setItemList(final List<ISystemDefinitionHandle> itemList) {

		if (hasItemList) {

			// Synchronize on the cache itself
			synchronized (this.itemList) {
				// Clear and refill run under one lock so readers never see an empty or half-filled
				// list. If no list was configured, the argument is ignored.
				this.itemList.clear();
				this.itemList.addAll(itemList);
			}
		}
	}

	/**
	 * Set the {@link Map} indexed on item name
	 * 
	 * @param itemMapByName A {@link Map} indexed on an item name
	 */
	public final void setItemMapByName(final Map<String, ISystemDefinitionHandle> itemMapByName) {

		if (hasItemMapByName) {

			// Synchronize on the cache itself
			synchronized (this.itemMapByName) {
				// Clear and putAll are done under the map's lock together, so lookups never
				// observe the map between the two steps.
				this.itemMapByName.clear();
				this.itemMapByName.putAll(itemMapByName);
			}
		}
	}

	/**
	 * Set the {@link Map} indexed on item UUID
	 * 
	 * @param itemMapByUuid A {@link Map} indexed on an item UUID
	 */
	public final void setItemMapByUuid(final Map<String, ISystemDefinitionHandle> itemMapByUuid) {

		if (hasItemMapByUuid) {

			// Synchronize on the cache itself
			synchronized (this.itemMapByUuid) {
				this.itemMapByUuid.clear();
				this.itemMapByUuid.putAll(itemMapByUuid);
			}
		}
	}

	/**
	 * Get a copy of the {@link List} in this object. Will return null if this
	 * object does not have the {@link List}
	 * 
	 * @return the {@link List} or null if there is no list
	 */
	public final List<ISystemDefinitionHandle> toItemList() {

		List<ISystemDefinitionHandle> result = null;

		if (hasItemList) {

			// Synchronize on the cache itself
			synchronized (itemList) {
				// This returns a new list, so the caller can use it without holding the cache
				// lock. It returns null, not an empty list, when no list is configured.
				result = new ItemArrayList<ISystemDefinitionHandle>(itemList);
			}
		}
		return result;
	}

	/**
	 * Get a copy of the {@link Map} in this object. Will return null if this
	 * object does not have the {@link Map}
	 * 
	 * @return a {@link Map} indexed on the item's name or null if there is no
	 *         {@link Map}
	 */
	public final Map<String, ISystemDefinitionHandle> toItemMapByName() {

		Map<String, ISystemDefinitionHandle> result = null;

		if (hasItemMapByName) {
			// This returns a new map, so changes to it do not reach the cache. It returns null
			// when no name map is configured.
			result = new HashMap<String, ISystemDefinitionHandle>(itemMapByName);
		}
		return result;
	}

	/**
	 * Get a copy of the {@link Map} in this object. Will return null if this
	 * object does not have this {@link Map}
	 * 
	 * @return a {@link Map} indexed on the item's UUID or null if there is no
	 *         {@link Map}
	 */
	public final Map<String, ISystemDefinitionHandle> toItemMapByUuid() {

		Map<String, ISystemDefinitionHandle> result = null;

		if (hasItemMapByUuid) {
			result = new HashMap<String, ISystemDefinitionHandle>(itemMapByUuid);
		}
		return result;
	}

	/**
	 * Add the specified {@link ISystemDefinitionHandle} object to the System Definition cache
	 * 
	 * @param item - An {@link ISystemDefinitionHandle} object
	 */
	@Override
	public final void add(final ISystemDefinitionHandle item) {

		if (hasItemList) {
			addItemList(item);
		}
		if (hasItemMapByName) {
			// Both maps are keyed here by the item's UUID value, not by a name. So getName and
			// containsName find entries added through this method only when given that UUID
			// string.
			addItemMapByName(item.getItemId().getUuidValue(), item);
		}
		if (hasItemMapByUuid) {
			addItemMapByUuid(item.getItemId().getUuidValue(), item);
		}
	}

	/**
	 * Add the specified {@link ISystemDefinitionHandle} item
	 * 
	 * @param item - the object to put into the {@link List}
	 */
	@Override
	public final boolean addItemList(final ISystemDefinitionHandle item) {

		boolean result = false;

		if (hasItemList) {

			// Synchronize on the cache itself
			synchronized (itemList) {
				// Ensure that NO duplicates exist
				itemList.removeAny(item);

				result = itemList.add(item);
			}
		}
		return result;
	}

	/**
	 * Add the specified {@link ISystemDefinitionHandle} item
	 * 
	 * @param name - the key used to reference the object
	 * @param item - the object to put into the {@link Map}
	 */
	@Override
	public final void addItemMapByName(final String name, final ISystemDefinitionHandle item) {

		if (hasItemMapByName) {
			itemMapByName.put(name, item);
		}
	}

	/**
	 * Add the specified {@link ISystemDefinitionHandle} item
	 * 
	 * @param uuid - the key used to reference the object
	 * @param item - the object to put into the {@link Map}
	 */
	@Override
	public final void addItemMapByUuid(final String uuid, final ISystemDefinitionHandle item) {

		if (hasItemMapByUuid) {
			itemMapByUuid.put(uuid, item);
		}
	}

	/**
	 * Add all the items to the {@link List}. Existing duplicates are removed
	 * before adding
	 * 
	 * @param items
	 */
	@Override
	public final boolean addAllItemList(final List<ISystemDefinitionHandle> items) {

		boolean result = false;

		if (hasItemList) {

			// Synchronize on the cache itself
			synchronized (itemList) {
				// Only items already in the cache are removed before the bulk add. Repeats within
				// items itself are all added.
				for (ISystemDefinitionHandle item : items) {
					if (itemList.contains(item)) {
						itemList.removeAny(item);
					}
				}
				// The removals and the addAll run under one lock, so no reader sees the list with
				// old copies removed but new ones not yet added.
				result = itemList.addAll(items);
			}
		}
		return result;
	}

	/**
	 * Add all the items to the {@link Map}
	 * 
	 * @param items
	 */
	@Override
	public final void addAllItemMapByName(final Map<String, ISystemDefinitionHandle> items) {

		if (hasItemMapByName) {
			itemMapByName.putAll(items);
		}
	}

	/**
	 * Add all the items to the {@link Map}
	 * 
	 * @param items
	 */
	@Override
	public final void addAllItemMapByUuid(final Map<String, ISystemDefinitionHandle> items) {

		if (hasItemMapByUuid) {
			itemMapByUuid.putAll(items);
		}
	}

	/**
	 * Clear all the defined data entries. Protected against null pointer
	 * exceptions
	 */
	@Override
	public final void clear() {

		// Only the item storages and platform entries are emptied. Usages, the
		// partial/standard/complete state and the repository, process area and item handle fields
		// are kept.
		clearItemList();
		clearItemMapByName();
		clearItemMapByUuid();
		clearPlatformEntry();
	}

	/**
	 * Clear
	 */
	public final void clearItemList() {

		if (hasItemList) {

			// Synchronize on the cache itself
			synchronized (itemList) {
				itemList.clear();
			}
		}
	}

	/**
	 * Clear
	 */
	public final void clearItemMapByName() {

		if (hasItemMapByName) {
			itemMapByName.clear();
		}
	}

	/**
	 * Clear
	 */
	public final void clearItemMapByUuid() {

		if (hasItemMapByUuid) {
			itemMapByUuid.clear();
		}
	}

	/*
	 * Start of Contains commands
	 */

	/**
	 * Locates the specified {@link ISystemDefinitionHandle} object based on the
	 * mapedID of the object
	 * 
	 * {@link ItemArrayList} if your are going to compare items from different
	 * object instances then it is better to use the contains(UUID) method
	 * instead
	 * 
	 * @param item - An {@link ISystemDefinitionHandle} object
	 * @return true if the object exists
	 */
	@Override
	public final boolean contains(final ISystemDefinitionHandle item) {

		boolean result = false;

		if (hasItemList) {

			// As with get, only the first configured storage in the order list, name map, UUID map
			// is checked.
			result = itemListContains(item);
		} else if (hasItemMapByName) {
			result = itemMapByNameContains(item);
		} else {
			result = itemMapByUuidContains(item);
		}
		return result;
	}

	/**
	 * Locates the specified item (name or UUID) object
	 * 
	 * @param item - A item {@link String}
	 * @return true if the object exists
	 */
	@Override
	public final boolean contains(final String item) {

		// The decision rests only on whether the string has UUID form, so a name with that form is
		// looked up as a UUID.
		if (Verification.isUUID(item)) {
			return containsUuid(item);
		}
		return containsName(item);
	}

	/**
	 * Locates the specified item UUID
	 * 
	 * @param item - A item {@link UUID}
	 * @return true if the object exists
	 */
	public final boolean contains(final UUID item) {
		// A UUID is checked through its string value, so the UUID map or the list scan is used the
		// same way as for UUID strings.
		return containsUuid(item.getUuidValue());
	}

	/**
	 * Locates all of the members of list in this cache
	 * 
	 * Because we could have an empty list in the requesting variable, need to
	 * be able to determine the class type of object contained within the list
	 * 
	 * @param itemList - a list of {@link ISystemDefinitionHandle} objects,
	 *            {@link UUID}s, UUID strings or names
	 * @return true if ALL objects are contained
	 */
	public final boolean containsAll(final List<?> itemList) {
		boolean result = false;

		// A null or empty list gives false, not true.
		if (itemList != null && itemList.size() > 0) {
			boolean search = true;

			// Check object type
			Iterator<?> iterator = itemList.iterator();
			Object next;
			// Need to protect against nulls in the list. Also need to check the first items type
			// If the first item in the list is an object, assume they are all object
			if (itemList.get(0) instanceof ISystemDefinitionHandle) {
				// The loop stops at the first null element, and elements after it are not checked.
				// For example, with [a, null, b], only a is tested and the result is whether a was
				// found. A null first element matches no branch and gives false.
				while (search && iterator.hasNext() && (next = iterator.next()) != null) {
					search = contains((ISystemDefinitionHandle) next);
				}
			} else if (itemList.get(0) instanceof UUID) {
				while (search && iterator.hasNext() && (next = iterator.next()) != null) {
					search = contains((UUID) next);
				}
			} else if (itemList.get(0) instanceof String) {
				// If the first string looks like a UUID, every string is looked up as a UUID;
				// otherwise every string is looked up as a name.
				if (Verification.isUUID((String) itemList.get(0))) {
					while (search && iterator.hasNext() && (next = iterator.next()) != null) {
						search = containsUuid((String) next);
					}
				} else {
					while (search && iterator.hasNext() && (next = iterator.next()) != null) {
						search = containsName((String) next);
					}
				}
			} else {
				search = false;
			}
			result = search;
		}
		return result;
	}

	/**
	 * Locates the specified item name
	 * 
	 * @param name - the key used to reference the object
	 * @return true if the object exists
	 */
	@Override
	public final boolean containsName(final String name) {

		boolean result = false;

		if (hasItemMapByName) {
			result = itemMapByNameContains(name);
		} else {
			// Without a name map this always yields false, because name lookup in the list is not
			// supported.
			result = itemListContainsName(name);
		}
		return result;
	}

	/**
	 * Locates the specified item UUID
	 * 
	 * @param uuid - the key used to reference the object
	 * @return true if the object exists
	 */
	@Override
	public final boolean containsUuid(final String uuid) {

		boolean result = false;

		if (hasItemMapByUuid) {
			result = itemMapByUuidContains(uuid);
		} else {
			result = itemListContainsUuid(uuid);
		}
		return result;
	}

	/**
	 * Locates the specified {@link ISystemDefinitionHandle} item
	 * 
	 * @param item - the object searched for in the {@link List}
	 * @return true if the object exists
	 */
	@Override
	public final boolean itemListContains(final ISystemDefinitionHandle item) {

		boolean result = false;

		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.contains(item);
			}
		}
		return result;
	}

	/**
	 * Name lookup in the {@link List} is not supported
	 * 
	 * @param name - the searched for name
	 * @return always false
	 */
	public final boolean itemListContainsName(final String name) {

		boolean result = false;

		return result;
	}

	/**
	 * Locates the specified {@link String} item, this is an UUID
	 * 
	 * @param uuid - the searched for UUID
	 * @return true if the object exists
	 */
	public final boolean itemListContainsUuid(final String uuid) {

		boolean result = false;

		if (uuid != null) {

			if (hasItemList) {

				// Synchronize on the cache itself
				synchronized (itemList) {

					for (ISystemDefinitionHandle item : itemList) {

						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = true;
							break;
						}
					}
				}
			} else if (hasItemMapByName) {

				// Synchronize on the cache itself
				synchronized (itemMapByName) {

					for (ISystemDefinitionHandle item : itemMapByName.values()) {

						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = true;
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Locates the specified item name exists in the cache (if it has a
	 * {@link Map})
	 * 
	 * @param name - the key used to reference the object
	 * @return true if the object exists
	 */
	public final boolean itemMapByNameContains(final String name) {

		boolean result = false;

		if (hasItemMapByName) {
			result = itemMapByName.containsKey(name);
		}
		return result;
	}

	/**
	 * Locates if the specified item exists in this type, comparison is made on
	 * ID's only
	 * 
	 * @param itemArg - the object searched for in the {@link Map}
	 * @return true if the object exists
	 */
	@Override
	public final boolean itemMapByNameContains(final ISystemDefinitionHandle itemArg) {

		boolean result = false;

		if (hasItemMapByName) {

			// Synchronize on the cache itself
			synchronized (itemMapByName) {

				for (ISystemDefinitionHandle item : itemMapByName.values()) {

					// Null values in the map are skipped rather than dereferenced.
					if (item != null && item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Locates the specified {@link String} item, this is an UUID
	 * 
	 * @param uuid - the key used to reference the object
	 * @return true if the object exists
	 */
	public final boolean itemMapByUuidContains(final String uuid) {

		boolean result = false;

		if (hasItemMapByUuid) {
			result = itemMapByUuid.containsKey(uuid);
		}
		return result;
	}

	/**
	 * Locates if the specified item exists in this type, comparison is made on
	 * ID's only
	 * 
	 * @param itemArg - the object searched for in the {@link Map}
	 * @return true if the object exists
	 */
	@Override
	public final boolean itemMapByUuidContains(final ISystemDefinitionHandle itemArg) {

		boolean result = false;

		if (hasItemMapByUuid) {

			// Synchronize on the cache itself
			synchronized (itemMapByUuid) {

				for (ISystemDefinitionHandle item : itemMapByUuid.values()) {

					if (item != null && item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/*
	 * Start of Remove commands
	 */

	/**
	 * Remove the specified item from the {@link List}
	 * 
	 * @param item - the object to remove
	 * @return true if the item was removed
	 */
	@Override
	public final boolean removeItemList(final ISystemDefinitionHandle item) {

		boolean result = false;

		if (hasItemList) {

			// Synchronize on the cache itself
			synchronized (itemList) {
				// This removes the item only from the list. The maps are not touched, so an entry
				// added through add stays findable there until it is removed from each storage.
				result = itemList.remove(item);
			}
		}
		return result;
	}

	/**
	 * Remove the specified item from the name indexed {@link Map}
	 * 
	 * @param name - the key used to reference the object
	 */
	public final void removeItemMapByName(final String name) {

		if (hasItemMapByName) {
			// This removes the key only from the name map; the list and the UUID map keep the
			// item.
			itemMapByName.remove(name);
		}
	}

	/**
	 * Remove the specified item from the UUID indexed {@link Map}
	 * 
	 * @param uuid - the key used to reference the object
	 */
	public final void removeItemMapByUuid(final String uuid) {

		if (hasItemMapByUuid) {
			itemMapByUuid.remove(uuid);
		}
	}
}
