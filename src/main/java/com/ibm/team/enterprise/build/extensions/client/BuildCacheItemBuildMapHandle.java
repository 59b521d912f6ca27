package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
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
 * This class supports the implementation of cache storage for build map handles.
 */
public class BuildCacheItemBuildMapHandle implements IBuildCacheItem<IBuildMapHandle>, IBuildCachePlatform<IBuildMapHandle>
{
	private ITeamRepository itemRepository;
	private IProcessAreaHandle itemProcessArea;
	private IItemHandle itemItemHandle;

	private String repositoryId;
	private String processAreaId;
	private String itemHandleId;

	/**
	 * At most one of these three is true, since each setter below sets one and clears the other
	 * two. All three are false until a setter runs.
	 */
	private boolean partial;
	private boolean standard;
	private boolean complete;

	/**
	 * These are fixed at construction and decide which of the three stores exist for the life of
	 * the item. A store whose flag is false stays null, and every method checks the flag before
	 * touching it.
	 */
	private final boolean hasItemList;
	private final boolean hasItemMapByName;
	private final boolean hasItemMapByUuid;

	private ItemArrayList<IBuildMapHandle> itemList;
	private Map<String, IBuildMapHandle> itemMapByName;
	private Map<String, IBuildMapHandle> itemMapByUuid;

	/**
	 * A set, so repeated descriptors collapse. clear() leaves it untouched; only setUsage empties
	 * it.
	 */
	private final Set<Integer> usages = new HashSet<>();
	/**
	 * These lists are cached per platform and then per usage value, apart from the three main
	 * stores. They are emptied by clear() and clearPlatformEntry().
	 */
	private final Map<Platform, Map<Integer, List<IBuildMapHandle>>> platformLists = new HashMap<>();

	/**
	 * Constructs a new cache item. Used to specify the type of the backing storage objects.
	 *
	 * @param list
	 *            Flag set to true indicates that item needs a List implementation.
	 * @param mapByName
	 *            Flag set to true indicates that item needs a Map implementation with names is keys.
	 * @param mapByUuid
	 *            Flag set to true indicates that item needs a Map implementation with UUIDs is keys.
	 *
	 * @throws TeamRepositoryException
	 *             when only the map by UUID flag is true.
	 */
	public BuildCacheItemBuildMapHandle(boolean list, boolean mapByName, boolean mapByUuid) throws TeamRepositoryException
	{
		hasItemList = list;
		hasItemMapByName = mapByName;
		hasItemMapByUuid = mapByUuid;
		// Only the combination with the UUID map alone is rejected. All three flags false is
		// accepted and gives an item with no storage. On such an item every lookup returns null or
		// false, and isEmpty is true.
		if (!hasItemList && !hasItemMapByName && hasItemMapByUuid)
		{
			throw new TeamRepositoryException(
				NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, getClass().getSimpleName()));
		}
		if (hasItemList)
		{
			// The list has no wrapper. Every access in this class locks on the list object itself,
			// and code holding the list from getList or getItemList must do the same to stay
			// consistent with it.
			itemList = new ItemArrayList<>();
		}
		if (hasItemMapByName)
		{
			// Each map sits in a synchronized wrapper, so single get, put, remove and size calls
			// lock on their own. Iterating values() still needs an explicit block on the map
			// itself, which every values() loop in this class takes.
			itemMapByName = Collections.synchronizedMap(new HashMap<String, IBuildMapHandle>());
		}
		if (hasItemMapByUuid)
		{
			itemMapByUuid = Collections.synchronizedMap(new HashMap<String, IBuildMapHandle>());
		}
	}

	/**
	 * Add a usage descriptor to the set associated with this cache item.
	 *
	 * @param usage
	 *            The usage descriptor to add to the set.
	 */
	public final void addUsage(int usage)
	{
		usages.add(usage);
	}

	/**
	 * Tests the set of usage descriptors associated with the member items if the set contains the provided descriptor.
	 *
	 * @param usage
	 *            The usage descriptor to test if it is already in the set.
	 *
	 * @return True if the set contains the provided descriptor. False if the set does not contain the descriptor.
	 */
	public final boolean hasUsage(int usage)
	{
		return usages.contains(usage);
	}

	/**
	 * Provided as a convenience function to clear the usage descriptor set from the member items.
	 *
	 * @param usage
	 *            The usage descriptor to set as the only entry in the set.
	 */
	public final void setUsage(int usage)
	{
		usages.clear();
		usages.add(usage);
	}

	/**
	 * Returns the stored list itself. The result is null both when the platform or usage has no
	 * entry and when null was stored; hasPlatformEntry(type, usage) tells these apart.
	 */
	public final List<IBuildMapHandle> getPlatformEntry(
		Platform type,
		Integer usage)
	{
		if (platformLists.containsKey(type))
			return platformLists.get(type).get(usage);
		return null;
	}

	public final void clearPlatformEntry()
	{
		platformLists.clear();
	}

	public final boolean hasPlatformEntry(Platform type)
	{
		return platformLists.containsKey(type);
	}

	public final boolean hasPlatformEntry(Platform type, Integer usage)
	{
		if (platformLists.containsKey(type))
			return platformLists.get(type).containsKey(usage);
		return false;
	}

	public final void setPlatformEntry(Platform type, Integer usage, List<IBuildMapHandle> items)
	{
		// The inner map is created on the first use of a platform. items is stored as given, not
		// copied, and replaces any earlier list for that usage.
		if (!platformLists.containsKey(type))
			platformLists.put(type, new HashMap<Integer, List<IBuildMapHandle>>());
		platformLists.get(type).put(usage, items);
	}

	/**
	 * Returns a reference to the repository.
	 *
	 * @return A reference to the repository.
	 */
	public final ITeamRepository getRepository()
	{
		return itemRepository;
	}

	/**
	 * Returns a reference to the repository process area.
	 *
	 * @return A reference to the repository process area.
	 */
	public final IProcessAreaHandle getProcessArea()
	{
		return itemProcessArea;
	}

	/**
	 * Returns a reference to the relative item handle.
	 *
	 * @return A reference to the relative handle.
	 */
	public final IItemHandle getItemHandle()
	{
		return itemItemHandle;
	}

	/**
	 * Returns the identifier for the repository.
	 *
	 * @return The string identifier for the repository.
	 */
	public final String getRepositoryId()
	{
		return repositoryId;
	}

	/**
	 * Returns the identifier for the process area.
	 *
	 * @return The string identifier for the process area.
	 */
	public final String getProcessAreaId()
	{
		return processAreaId;
	}

	/**
	 * Returns the identifier for the server item.
	 *
	 * @return The string identifier for the server item.
	 */
	public final String getItemHandleId()
	{
		return itemHandleId;
	}

	/**
	 * Returns the list associated with the member items as an untyped list.
	 *
	 * @return The list associated with the member items.
	 */
	public final List<?> getList()
	{
		// Hands out the live storage, not a copy, or null when the item has no list; toItemList
		// returns a snapshot instead.
		return itemList;
	}

	/**
	 * Returns the list associated with the member items.
	 *
	 * @return The list associated with the member items.
	 */
	public final List<IBuildMapHandle> getItemList()
	{
		return itemList;
	}

	/**
	 * Returns the hash map by name associated with the member items.
	 *
	 * @return The hash map by name associated with the member items.
	 */
	public final Map<String, IBuildMapHandle> getItemMapByName()
	{
		return itemMapByName;
	}

	/**
	 * Returns the hash map by UUID associated with the member items.
	 *
	 * @return The hash map by UUID associated with the member items.
	 */
	public final Map<String, IBuildMapHandle> getItemMapByUuid()
	{
		return itemMapByUuid;
	}

	/**
	 * Only the first existing store is consulted, in the order list, name map, UUID map. With no
	 * storage at all, the UUID branch runs and returns null.
	 */
	@Override
	public final IBuildMapHandle get(IBuildMapHandle item)
	{
		IBuildMapHandle result = null;
		if (hasItemList)
		{
			result = getItemList(item);
		}
		else if (hasItemMapByName)
		{
			result = getItemMapByName(item);
		}
		else
		{
			result = getItemMapByUuid(item);
		}
		return result;
	}

	@Override
	public final IBuildMapHandle get(String item)
	{
		// Strings that Verification.isUUID rejects go to name lookup. That lookup returns null
		// when there is no name map, because list entries are never matched by name.
		if (Verification.isUUID(item))
		{
			return getUuid(item);
		}
		return getName(item);
	}

	@Override
	public final IBuildMapHandle getName(String name)
	{
		IBuildMapHandle result = null;
		if (hasItemMapByName)
		{
			result = getItemMapByName(name);
		}
		else
		{
			result = getItemListByName(name);
		}
		return result;
	}

	@Override
	public final IBuildMapHandle getUuid(String uuid)
	{
		IBuildMapHandle result = null;
		// A UUID map, when present, is used directly by key. Without one, the value is compared
		// with each entry's item ID in a linear scan of the list or, failing that, of the name
		// map.
		if (hasItemMapByUuid)
		{
			result = getItemMapByUuid(uuid);
		}
		else
		{
			result = getItemListByUuid(uuid);
		}
		return result;
	}

	/**
	 * Returns a reference to the object in the list associated with the member items at the specified location.
	 *
	 * @param location
	 *            The location of the member item to retrieve from the list.
	 *
	 * @return A reference to the object in the list when found. Returns null when not found.
	 */
	@Override
	public final IBuildMapHandle getItemList(int location)
	{
		IBuildMapHandle result = null;
		if (hasItemList)
		{
			synchronized (itemList)
			{
				// An index at or past the end yields null instead of an exception.
				if (location < itemList.size())
				{
					result = itemList.get(location);
				}
			}
		}
		return result;
	}

	/**
	 * Finds a reference to an item in the list associated with the member items that matches the provided item.
	 *
	 * @param item
	 *            The item for which to find the matching item in the list.
	 *
	 * @return A reference to the item in the list when found. Returns null when not found.
	 */
	@Override
	public final IBuildMapHandle getItemList(IBuildMapHandle item)
	{
		IBuildMapHandle result = null;
		if (hasItemList)
		{
			synchronized (itemList)
			{
				result = itemList.get(item);
			}
		}
		return result;
	}

	/**
	 * Lookup by name is not performed for build map handles.
	 *
	 * @param name
	 *            The name of the item to find.
	 *
	 * @return Always null.
	 */
	@Override
	public final IBuildMapHandle getItemListByName(String name)
	{
		IBuildMapHandle result = null;
		return result;
	}

	/**
	 * Finds a reference to an item in the list associated with the member items that matches the provided UUID.
	 *
	 * @param uuid
	 *            The UUID of the item to find.
	 *
	 * @return A reference to the item in the list when found. Returns null when not found.
	 */
	@Override
	public final IBuildMapHandle getItemListByUuid(String uuid)
	{
		IBuildMapHandle result = null;
		if (uuid != null)
		{
			// This scans the list if there is one, otherwise the name map's values. The UUID map
			// is never searched here, since getUuid uses it first when it exists.
			if (hasItemList)
			{
				synchronized (itemList)
				{
					for (IBuildMapHandle item : itemList)
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
							result = item;
							break;
						}
					}
				}
			}
			else if (hasItemMapByName)
			{
				synchronized (itemMapByName)
				{
					for (IBuildMapHandle item : itemMapByName.values())
					{
						if (uuid.equals(item.getItemId().getUuidValue()))
						{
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
	 * Returns a reference to the item in the hash map by name associated with the member items when found. Returns null
	 * when not found.
	 *
	 * @param name
	 *            The hash key of the item to retrieve.
	 *
	 * @return A reference to the item in the hash map when found. Returns null when not found.
	 */
	@Override
	public final IBuildMapHandle getItemMapByName(String name)
	{
		IBuildMapHandle result = null;
		if (hasItemMapByName)
		{
			result = itemMapByName.get(name);
		}
		return result;
	}

	@Override
	public final IBuildMapHandle getItemMapByName(IBuildMapHandle itemArg)
	{
		IBuildMapHandle result = null;
		if (hasItemMapByName)
		{
			synchronized (itemMapByName)
			{
				// Matching is by sameItemId, not by key, so the entry is found whatever key it was
				// stored under.
				for (IBuildMapHandle item : itemMapByName.values())
				{
					if (itemArg.sameItemId(item))
					{
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns a reference to the item in the hash map by UUID associated with the member items when found. Returns null
	 * when not found.
	 *
	 * @param uuid
	 *            The hash key of the item to retrieve.
	 *
	 * @return A reference to the item in the hash map when found. Returns null when not found.
	 */
	@Override
	public final IBuildMapHandle getItemMapByUuid(String uuid)
	{
		IBuildMapHandle result = null;
		if (hasItemMapByUuid)
		{
			result = itemMapByUuid.get(uuid);
		}
		return result;
	}

	@Override
	public final IBuildMapHandle getItemMapByUuid(IBuildMapHandle itemArg)
	{
		IBuildMapHandle result = null;
		if (hasItemMapByUuid)
		{
			synchronized (itemMapByUuid)
			{
				for (IBuildMapHandle item : itemMapByUuid.values())
				{
					if (itemArg.sameItemId(item))
					{
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Tests if a repository connection is associated with the member items.
	 *
	 * @return True when the repository is available. False when the repository is not available.
	 */
	public final boolean hasRepository()
	{
		if (itemRepository != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests if the process area is associated with the member items.
	 *
	 * @return True when the process area is available. False when the process area is not available.
	 */
	public final boolean hasProcessArea()
	{
		if (itemProcessArea != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests if the item handle is associated with the member items.
	 *
	 * @return True when the item handle is available. False when the item handle is not available.
	 */
	public final boolean hasItemHandle()
	{
		if (itemItemHandle != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests if a repository ID is associated with the member items.
	 *
	 * @return True when the repository ID is available. False when the repository ID is not available.
	 */
	public final boolean hasRepositoryId()
	{
		if (repositoryId != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests if the process area ID is associated with the member items.
	 *
	 * @return True when the process area ID is available. False when the process area ID is not available.
	 */
	public final boolean hasProcessAreaId()
	{
		if (processAreaId != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Tests if the item handle ID is associated with the member items.
	 *
	 * @return True when the item handle ID is available. False when the item handle ID is not available.
	 */
	public final boolean hasItemHandleId()
	{
		if (itemHandleId != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * Returns a flag indicating whether the backing repository item list exists for the cache item.
	 *
	 * @return True if the backing repository item list exists for the cache item.
	 */
	@Override
	public final boolean hasItemList()
	{
		return hasItemList;
	}

	/**
	 * Returns a flag indicating whether the backing repository item map by name exists for the cache item.
	 *
	 * @return True if the backing repository item map by name exists for the cache item.
	 */
	@Override
	public final boolean hasItemMapByName()
	{
		return hasItemMapByName;
	}

	/**
	 * Returns a flag indicating whether the backing repository item map by UUID exists for the cache item.
	 *
	 * @return True if the backing repository item map by UUID exists for the cache item.
	 */
	@Override
	public final boolean hasItemMapByUuid()
	{
		return hasItemMapByUuid;
	}

	/**
	 * Returns whether the backing repository item storage contains partial data.
	 *
	 * @return True when the backing repository item storage contains partial data.
	 */
	public final boolean isPartial()
	{
		return partial;
	}

	/**
	 * Returns whether the backing repository item storage contains standard data.
	 *
	 * @return True when the backing repository item storage contains standard data.
	 */
	public final boolean isStandard()
	{
		return standard;
	}

	/**
	 * Returns whether the backing repository item storage contains complete data.
	 *
	 * @return True when the backing repository item storage contains complete data.
	 */
	public final boolean isComplete()
	{
		return complete;
	}

	/**
	 * Test if any backing repository item storage contains data.
	 *
	 * @return True when backing repository item storage does not contain data.
	 */
	public final boolean isEmpty()
	{
		// Stores that do not exist count as empty, so an item with no storage always reports true.
		if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty())
		{
			return true;
		}
		return false;
	}

	/**
	 * Test if backing item list for the repository item does not contain data.
	 *
	 * @return True when backing repository item storage does not contain data.
	 */
	public final boolean isItemListEmpty()
	{
		boolean result = true;
		if (hasItemList)
		{
			synchronized (itemList)
			{
				result = itemList.size() == 0;
			}
		}
		return result;
	}

	/**
	 * Test if backing item map by name for the repository item does not contain data.
	 *
	 * @return True when backing repository item storage does not contain data.
	 */
	public final boolean isItemMapByNameEmpty()
	{
		// size() on the synchronized wrapper locks internally, so no explicit block is needed. A
		// map that does not exist counts as empty.
		return hasItemMapByName ? itemMapByName.size() == 0 : true;
	}

	/**
	 * Test if backing item map by UUID for the repository item does not contain data.
	 *
	 * @return True when backing repository item storage does not contain data.
	 */
	public final boolean isItemMapByUuidEmpty()
	{
		return hasItemMapByUuid ? itemMapByUuid.size() == 0 : true;
	}

	/**
	 * Set Repository based on repository connection
	 *
	 * @param repository
	 *            connection to Repository
	 */
	public final void setRepository(ITeamRepository repository)
	{
		itemRepository = repository;
	}

	/**
	 * Sets the managed Process Area.
	 *
	 * @param processArea
	 *            The managed Process Area.
	 */
	public final void setProcessArea(IProcessAreaHandle processArea)
	{
		itemProcessArea = processArea;
	}

	/**
	 * Sets the managed item handle.
	 *
	 * @param itemHandle
	 *            The managed item handle.
	 */
	public final void setItemHandle(IItemHandle itemHandle)
	{
		itemItemHandle = itemHandle;
	}

	/**
	 * Set Repository Identifier
	 *
	 * @param repositoryId
	 *            String identifier for the Repository
	 */
	public final void setRepositoryId(String repositoryId)
	{
		this.repositoryId = repositoryId;
	}

	/**
	 * Sets the managed Process Area identifier.
	 *
	 * @param processAreaId
	 *            The managed Process Area identifier.
	 */
	public final void setProcessAreaId(String processAreaId)
	{
		this.processAreaId = processAreaId;
	}

	/**
	 * Sets the managed item handle identifier.
	 *
	 * @param itemHandleId
	 *            The managed item handle identifier.
	 */
	public final void setItemHandleId(String itemHandleId)
	{
		this.itemHandleId = itemHandleId;
	}

	/**
	 * Set the repository items as containing partial information.
	 */
	public final void setPartial()
	{
		partial = true;
		standard = false;
		complete = false;
	}

	/**
	 * Set the repository items as containing standard information.
	 */
	public final void setStandard()
	{
		partial = false;
		standard = true;
		complete = false;
	}

	/**
	 * Set the repository items as containing complete information.
	 */
	public final void setComplete()
	{
		partial = false;
		standard = false;
		complete = true;
	}

	/**
	 * Replaces the storage represented by the list with the provided list. Does not check for nulls.
	 *
	 * @param items
	 *            The List object to assign to the list storage.
	 */
	public final void setItemList(List<IBuildMapHandle> items)
	{
		if (hasItemList)
		{
			synchronized (itemList)
			{
				// Clear and refill run under the list lock, so readers that also lock see the old
				// or the new contents.
				itemList.clear();
				itemList.addAll(items);
			}
		}
	}

	/**
	 * Replaces the storage represented by the hash map by name using the provided hash map. Does not check for nulls.
	 *
	 * @param item
	 *            The HashMap by name object to assign to the hash map by name storage.
	 */
	public final void setItemMapByName(Map<String, IBuildMapHandle> item)
	{
		if (hasItemMapByName)
		{
			synchronized (itemMapByName)
			{
				// Clear and putAll run in one block on the wrapper, whose own methods lock the
				// same object. Readers therefore see the old or the new contents, never a
				// half-filled map. A null map throws only after the clear, leaving the map empty.
				itemMapByName.clear();
				itemMapByName.putAll(item);
			}
		}
	}

	/**
	 * Replaces the storage represented by the hash map by UUID using the provided hash map. Does not check for nulls.
	 *
	 * @param item
	 *            The HashMap by UUID object to assign to the hash map by UUID storage.
	 */
	public final void setItemMapByUuid(Map<String, IBuildMapHandle> item)
	{
		if (hasItemMapByUuid)
		{
			synchronized (itemMapByUuid)
			{
				// Same locking as the name map: clear and refill are one step for readers, and a
				// null map leaves this map empty.
				itemMapByUuid.clear();
				itemMapByUuid.putAll(item);
			}
		}
	}

	/**
	 * Create a copy of the internal item list.
	 *
	 * @return An item list.
	 */
	public final List<IBuildMapHandle> toItemList()
	{
		List<IBuildMapHandle> result = null;
		if (hasItemList)
		{
			synchronized (itemList)
			{
				// The copy is made under the list lock, so no add or remove interleaves with it.
				result = new ItemArrayList<>(itemList);
			}
		}
		return result;
	}

	/**
	 * Create a copy of the internal item map by name.
	 *
	 * @return A name map.
	 */
	public final Map<String, IBuildMapHandle> toItemMapByName()
	{
		Map<String, IBuildMapHandle> result = null;
		if (hasItemMapByName)
		{
			result = new HashMap<>(itemMapByName);
		}
		return result;
	}

	/**
	 * Create a copy of the internal item map by UUID.
	 *
	 * @return A UUID map.
	 */
	public final Map<String, IBuildMapHandle> toItemMapByUuid()
	{
		Map<String, IBuildMapHandle> result = null;
		if (hasItemMapByUuid)
		{
			result = new HashMap<>(itemMapByUuid);
		}
		return result;
	}

	/**
	 * Add an item to the backing storage for the member items. The UUID value of the item is used as the key for both
	 * maps.
	 *
	 * @param item
	 *            The item to add to the backing storage for the member items.
	 */
	@Override
	public final void add(IBuildMapHandle item)
	{
		if (hasItemList)
		{
			addItemList(item);
		}
		if (hasItemMapByName)
		{
			// The name map is keyed by the UUID string here as well. After add(), getName and
			// containsName match only when given the UUID value. Keys other than UUIDs enter only
			// through addItemMapByName, addAllItemMapByName or setItemMapByName.
			addItemMapByName(item.getItemId().getUuidValue(), item);
		}
		if (hasItemMapByUuid)
		{
			// The name map and UUID map get the same key here, so an item added this way can be
			// removed from both maps with its UUID value.
			addItemMapByUuid(item.getItemId().getUuidValue(), item);
		}
	}

	/**
	 * Add an item to the list storage associated with the member items.
	 *
	 * @param item
	 *            The item to add to the list storage for the member items.
	 *
	 * @return True if the item was successfully added to the list storage.
	 */
	@Override
	public final boolean addItemList(IBuildMapHandle item)
	{
		boolean result = false;
		if (hasItemList)
		{
			synchronized (itemList)
			{
				// Removal and append share one lock, so no other thread sees the list between the
				// two steps.
				itemList.removeAny(item);
				result = itemList.add(item);
			}
		}
		return result;
	}

	/**
	 * Add an item to the hash map by name storage associated with the member items.
	 *
	 * @param name
	 *            The name key of the item to add to the hash map by name storage.
	 * @param item
	 *            The item to add to the hash map by name storage for the member items.
	 */
	@Override
	public final void addItemMapByName(String name, IBuildMapHandle item)
	{
		if (hasItemMapByName)
		{
			itemMapByName.put(name, item);
		}
	}

	/**
	 * Add an item to the hash map by UUID storage associated with the member items.
	 *
	 * @param uuid
	 *            The UUID key of the item to add to the hash map by UUID storage.
	 * @param item
	 *            The item to add to the hash map by UUID storage for the member items.
	 */
	@Override
	public final void addItemMapByUuid(String uuid, IBuildMapHandle item)
	{
		if (hasItemMapByUuid)
		{
			itemMapByUuid.put(uuid, item);
		}
	}

	/**
	 * Adds all items from an item list into the backing list storage.
	 *
	 * @param items
	 *            List of items to be added to the backing storage for the member items.
	 *
	 * @return True if successfully added.
	 */
	@Override
	public final boolean addAllItemList(List<IBuildMapHandle> items)
	{
		boolean result = false;
		if (hasItemList)
		{
			synchronized (itemList)
			{
				// items must not be null. Entries already present are removed first, but a
				// duplicate inside items itself is appended as many times as it occurs.
				for (IBuildMapHandle item : items)
				{
					if (itemList.contains(item))
					{
						itemList.removeAny(item);
					}
				}
				result = itemList.addAll(items);
			}
		}
		return result;
	}

	/**
	 * Adds all items from an item map by name into the backing map by name storage.
	 *
	 * @param items
	 *            Map of items to be added to the backing map by name storage for the member items.
	 */
	@Override
	public final void addAllItemMapByName(Map<String, IBuildMapHandle> items)
	{
		if (hasItemMapByName)
		{
			itemMapByName.putAll(items);
		}
	}

	/**
	 * Adds all items from an item map by UUID into the backing map by UUID storage.
	 *
	 * @param items
	 *            Map of items to be added to the backing map by UUID storage for the member items.
	 */
	@Override
	public final void addAllItemMapByUuid(Map<String, IBuildMapHandle> items)
	{
		if (hasItemMapByUuid)
		{
			itemMapByUuid.putAll(items);
		}
	}

	/**
	 * Clears all backing storage for the member items.
	 */
	@Override
	public final void clear()
	{
		// Empties every store and the platform lists. The usages, the partial, standard or
		// complete state, and the repository, process area and handle references are kept.
		clearItemList();
		clearItemMapByName();
		clearItemMapByUuid();
		clearPlatformEntry();
	}

	/**
	 * Clears the backing list storage for the member items.
	 */
	public final void clearItemList()
	{
		if (hasItemList)
		{
			synchronized (itemList)
			{
				itemList.clear();
			}
		}
	}

	/**
	 * Clears the backing hash map by name storage for the member items.
	 */
	public final void clearItemMapByName()
	{
		if (hasItemMapByName)
		{
			itemMapByName.clear();
		}
	}

	/**
	 * Clears the backing hash map by UUID storage for the member items.
	 */
	public final void clearItemMapByUuid()
	{
		if (hasItemMapByUuid)
		{
			itemMapByUuid.clear();
		}
	}

	/**
	 * Test for an item in the set of backing storage associated with the member items.
	 *
	 * @param item
	 *            The IBuildMap to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in backing storage. False when not.
	 */
	@Override
	public final boolean contains(IBuildMapHandle item)
	{
		boolean result = false;
		if (hasItemList)
		{
			// Same store order as get(item): only the first existing store is asked.
			result = itemListContains(item);
		}
		else if (hasItemMapByName)
		{
			result = itemMapByNameContains(item);
		}
		else
		{
			result = itemMapByUuidContains(item);
		}
		return result;
	}

	/**
	 * Test for an item in the set of backing storage associated with the member items.
	 *
	 * @param item
	 *            The string identifier of the item to find in the set of backing storage associated with the member
	 *            items.
	 *
	 * @return True when item in backing storage. False when not.
	 */
	@Override
	public final boolean contains(String item)
	{
		// Strings that are not UUIDs are looked up by name. That gives false when there is no name
		// map, because list entries are never matched by name.
		if (Verification.isUUID(item))
		{
			return containsUuid(item);
		}
		return containsName(item);
	}

	/**
	 * Test for an item in the set of backing storage associated with the member items.
	 *
	 * @param item
	 *            The UUID identifier of the item to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in backing storage. False when not.
	 */
	public final boolean contains(UUID item)
	{
		// item must not be null; its string value goes through containsUuid.
		return containsUuid(item.getUuidValue());
	}

	/**
	 * Test whether all entries of the provided list are in the backing storage. The kind of the first entry decides how
	 * the entries are matched; checking stops at the first null entry.
	 *
	 * @param itemList
	 *            The items, UUIDs or string identifiers to find.
	 *
	 * @return True when all checked entries are in backing storage. False when not or when the list is empty.
	 */
	public final boolean containsAll(List<?> itemList)
	{
		boolean result = false;
		if (itemList != null && itemList.size() > 0)
		{
			boolean search = true;
			Iterator<?> iterator = itemList.iterator();
			Object next;
			// Only the first entry's type picks the lookup for the whole list. A later entry of
			// another type fails its cast with ClassCastException.
			if (itemList.get(0) instanceof IBuildMapHandle)
			{
				while (search && iterator.hasNext() && (next = iterator.next()) != null)
				{
					search = contains((IBuildMapHandle)next);
				}
			}
			else if (itemList.get(0) instanceof UUID)
			{
				while (search && iterator.hasNext() && (next = iterator.next()) != null)
				{
					search = contains((UUID)next);
				}
			}
			else if (itemList.get(0) instanceof String)
			{
				// Whether the first string is a UUID decides the lookup for every string, so a
				// list mixing UUIDs and names is checked one way only.
				if (Verification.isUUID((String)itemList.get(0)))
				{
					while (search && iterator.hasNext() && (next = iterator.next()) != null)
					{
						search = containsUuid((String)next);
					}
				}
				else
				{
					while (search && iterator.hasNext() && (next = iterator.next()) != null)
					{
						search = containsName((String)next);
					}
				}
			}
			else
			{
				search = false;
			}
			// A null entry ends the scan with search still true, so entries after it are never
			// checked. For example, with a present and b absent, [a, null, b] gives true. A null
			// first entry falls through to the final else and gives false.
			result = search;
		}
		return result;
	}

	/**
	 * Test for an item name in the set of backing storage associated with the member items.
	 *
	 * @param buildId
	 *            The name of the item to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in backing storage. False when not.
	 */
	@Override
	public final boolean containsName(String buildId)
	{
		boolean result = false;
		if (hasItemMapByName)
		{
			result = itemMapByNameContains(buildId);
		}
		else
		{
			result = itemListContainsName(buildId);
		}
		return result;
	}

	/**
	 * Test for an item UUID in the set of backing storage associated with the member items.
	 *
	 * @param buildId
	 *            The UUID of the item to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in backing storage. False when not.
	 */
	@Override
	public final boolean containsUuid(String buildId)
	{
		boolean result = false;
		if (hasItemMapByUuid)
		{
			result = itemMapByUuidContains(buildId);
		}
		else
		{
			result = itemListContainsUuid(buildId);
		}
		return result;
	}

	/**
	 * Test for an item in the list of backing storage associated with the member items.
	 *
	 * @param item
	 *            The item to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in list storage. False when not.
	 */
	@Override
	public final boolean itemListContains(IBuildMapHandle item)
	{
		boolean result = false;
		if (hasItemList)
		{
			synchronized (itemList)
			{
				result = itemList.contains(item);
			}
		}
		return result;
	}

	/**
	 * Lookup by name is not performed for build map handles.
	 *
	 * @param buildId
	 *            The name of the item to find.
	 *
	 * @return Always false.
	 */
	public final boolean itemListContainsName(String buildId)
	{
		boolean result = false;
		return result;
	}

	/**
	 * Test for an item UUID in the list of backing storage associated with the member items.
	 *
	 * @param buildId
	 *            The UUID of the item to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in list storage. False when not.
	 */
	public final boolean itemListContainsUuid(String buildId)
	{
		boolean result = false;
		if (buildId != null)
		{
			// The list is scanned if there is one, otherwise the name map's values. The UUID map
			// is left to containsUuid, which checks it first when it exists.
			if (hasItemList)
			{
				synchronized (itemList)
				{
					for (IBuildMapHandle item : itemList)
					{
						if (buildId.equals(item.getItemId().getUuidValue()))
						{
							result = true;
							break;
						}
					}
				}
			}
			else if (hasItemMapByName)
			{
				synchronized (itemMapByName)
				{
					for (IBuildMapHandle item : itemMapByName.values())
					{
						if (buildId.equals(item.getItemId().getUuidValue()))
						{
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
	 * Test for key identifier in the hash map by identifier storage associated with the member items.
	 *
	 * @param name
	 *            The keyed identifier to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in hash map storage. False when not.
	 */
	public final boolean itemMapByNameContains(String name)
	{
		boolean result = false;
		if (hasItemMapByName)
		{
			result = itemMapByName.containsKey(name);
		}
		return result;
	}

	/**
	 * Test for item in the hash map by name storage associated with the member items.
	 *
	 * @param itemArg
	 *            The item to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in hash map storage. False when not.
	 */
	@Override
	public final boolean itemMapByNameContains(IBuildMapHandle itemArg)
	{
		boolean result = false;
		if (hasItemMapByName)
		{
			synchronized (itemMapByName)
			{
				for (IBuildMapHandle item : itemMapByName.values())
				{
					// Null values are skipped before sameItemId is called on them.
					if (item != null)
					{
						if (item.sameItemId(itemArg))
						{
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
	 * Test for key identifier in the hash map by identifier storage associated with the member items.
	 *
	 * @param uuid
	 *            The keyed identifier to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in hash map storage. False when not.
	 */
	public final boolean itemMapByUuidContains(String uuid)
	{
		boolean result = false;
		if (hasItemMapByUuid)
		{
			result = itemMapByUuid.containsKey(uuid);
		}
		return result;
	}

	/**
	 * Test for item in the hash map by UUID storage associated with the member items.
	 *
	 * @param itemArg
	 *            The item to find in the set of backing storage associated with the member items.
	 *
	 * @return True when item in hash map storage. False when not.
	 */
	@Override
	public final boolean itemMapByUuidContains(IBuildMapHandle itemArg)
	{
		boolean result = false;
		if (hasItemMapByUuid)
		{
			synchronized (itemMapByUuid)
			{
				for (IBuildMapHandle item : itemMapByUuid.values())
				{
					if (item != null)
					{
						if (item.sameItemId(itemArg))
						{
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
	 * Remove an item from the backing storage list associated with the member items.
	 *
	 * @param itemArg
	 *            The item to find in the set of backing storage associated with the list storage.
	 *
	 * @return True when the item was removed. False when not.
	 */
	@Override
	public final boolean removeItemList(IBuildMapHandle itemArg)
	{
		boolean result = false;
		// This removes from the list only; entries in either map stay. add() fills every store, so
		// dropping an item fully also takes removeItemMapByName and removeItemMapByUuid with the
		// keys it was stored under.
		if (hasItemList)
		{
			synchronized (itemList)
			{
				// itemArg is a handle, so this call resolves to remove(Object), not the index
				// overload.
				result = itemList.remove(itemArg);
			}
		}
		return result;
	}

	/**
	 * Removes an item from the hash map by name storage associated with the member items.
	 *
	 * @param name
	 *            The keyed identifier of the item to find in the set of backing storage associated with the hash map by
	 *            name storage.
	 */
	public final void removeItemMapByName(String name)
	{
		if (hasItemMapByName)
		{
			itemMapByName.remove(name);
		}
	}

	/**
	 * Removes an item from the hash map by UUID storage associated with the member items.
	 *
	 * @param uuid
	 *            The keyed identifier of the item to find in the set of backing storage associated with the hash map by
	 *            UUID storage.
	 */
	public final void removeItemMapByUuid(String uuid)
	{
		if (hasItemMapByUuid)
		{
			itemMapByUuid.remove(uuid);
		}
	}

}
