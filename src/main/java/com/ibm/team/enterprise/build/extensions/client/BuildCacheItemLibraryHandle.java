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
 * Cache of system definition handles held in up to three stores chosen at construction: a list, a
 * map keyed by name, and a map keyed by UUID. Lookups by item prefer the list, then the name map,
 * then the UUID map. Each platform also keeps lists of handles per usage.
 */
public class BuildCacheItemLibraryHandle implements
IBuildCacheItem<ISystemDefinitionHandle>, IBuildCachePlatform<ISystemDefinitionHandle> {

	/*
	 * Common for all types
	 */
	private ITeamRepository				repository;
	private IProcessAreaHandle			processArea;
	private IItemHandle					itemHandle;

	/*
	 * Archive unique
	 */
	private String						repositoryId;
	/**
	 * Identifiers kept as strings alongside the repository, process area and item handle objects.
	 */
	private String						processAreaId;
	private String						itemHandleId;

	/*
	 * Completeness
	 */
	private boolean						partial;
	/**
	 * Completeness of the cached data. At most one of these is true, as set by setPartial,
	 * setStandard or setComplete.
	 */
	private boolean						standard;
	private boolean						complete;

	/*
	 * Availability
	 */
	private final boolean				hasItemList;
	/**
	 * Fixed at construction. A store whose flag is false stays null, and every method checks the
	 * flag before touching it.
	 */
	private final boolean				hasItemMapByName;
	private final boolean				hasItemMapByUuid;

	/*
	 * Data
	 */
	private ItemArrayList<ISystemDefinitionHandle>	itemList;
	/**
	 * Both maps are wrapped by Collections.synchronizedMap. Single get, put and remove calls need
	 * no extra lock, but every walk over values() holds the map's monitor, as that wrapper
	 * requires.
	 */
	private Map<String,ISystemDefinitionHandle> 		itemMapByName;
	private Map<String,ISystemDefinitionHandle> 		itemMapByUuid;
	/**
	 * Usage codes that this cache entry serves.
	 */
	private final Set<Integer>												usages			= new HashSet<Integer>();
	/**
	 * Handle lists per platform, then per usage code.
	 */
	private final Map<ISystemDefinition.Platform,Map<Integer,List<ISystemDefinitionHandle>>>	platformLists	= new HashMap<ISystemDefinition.Platform,Map<Integer,List<ISystemDefinitionHandle>>>();

	/**
	 * Constructor
	 *
	 * @param hasItemList
	 * @param hasItemMapByName
	 * @param hasItemMapByUuid
	 * @throws TeamRepositoryException
	 */
	public BuildCacheItemLibraryHandle(boolean hasItemList, boolean hasItemMapByName, boolean hasItemMapByUuid) throws TeamRepositoryException {
		this.hasItemList = hasItemList;
		this.hasItemMapByName = hasItemMapByName;
		this.hasItemMapByUuid = hasItemMapByUuid;
		if(!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, getClass().getSimpleName()));
		}
		if(this.hasItemList) {
			itemList = new ItemArrayList<ISystemDefinitionHandle>();
		}
		if(this.hasItemMapByName) {
			itemMapByName = Collections.synchronizedMap(new HashMap<String,ISystemDefinitionHandle>());
		}
		if(this.hasItemMapByUuid) {
			itemMapByUuid = Collections.synchronizedMap(new HashMap<String,ISystemDefinitionHandle>());
		}
	}

	/**
	 * Add a usage.
	 *
	 * @param usage
	 */
	public final void addUsage(int usage) {
		usages.add(usage);
	}

	/**
	 * Check for usage.
	 *
	 * @param usage
	 * @return boolean
	 */
	public final boolean hasUsage(int usage) {
		return usages.contains(usage);
	}

	/**
	 * Set usage.
	 *
	 * @param usage
	 */
	public final void setUsage(int usage) {
		// Replaces all earlier usages with this single one.
		usages.clear();
		usages.add(Integer.valueOf(usage));
	}

	/**
	 * Get platform entry.
	 *
	 * @param platform
	 * @param usage
	 * @return list
	 */
	public final List<ISystemDefinitionHandle> getPlatformEntry(ISystemDefinition.Platform platform, Integer usage) {
		// Null is returned both when the platform or usage has no entry and when a null list was
		// stored. Use hasPlatformEntry to tell these apart.
		if(platformLists.containsKey(platform)) {
			return platformLists.get(platform).get(usage);
		}
		return null;
	}

	/**
	 * Clear platform entry.
	 */
	public final void clearPlatformEntry() {
		platformLists.clear();
	}

	/**
	 * Check for platform entry.
	 *
	 * @param platform
	 * @return boolean
	 */
	public final boolean hasPlatformEntry(ISystemDefinition.Platform platform) {
		return platformLists.containsKey(platform);
	}

	/**
	 * Check for platform entry.
	 *
	 * @param platform
	 * @param usage
	 * @return boolean
	 */
	public final boolean hasPlatformEntry(ISystemDefinition.Platform platform, Integer usage) {
		if(platformLists.containsKey(platform)) {
			return platformLists.get(platform).containsKey(usage);
		}
		return false;
	}

	/**
	 * Set the platform entry.
	 *
	 * @param platform
	 * @param usage
	 * @param items
	 */
	public final void setPlatformEntry(ISystemDefinition.Platform platform, Integer usage, List<ISystemDefinitionHandle> items) {
		// The per-usage map is created on first use for a platform. The given list is stored by
		// reference.
		if(!platformLists.containsKey(platform)) {
			platformLists.put(platform, new HashMap<Integer,List<ISystemDefinitionHandle>>());
		}
		platformLists.get(platform).put(usage, items);
	}

	/**
	 * Get repository
	 *
	 * @return {@link ITeamRepository}
	 */
	public final ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * Get process area
	 *
	 * @return {@link IProcessAreaHandle}
	 */
	public final IProcessAreaHandle getProcessArea() {
		return processArea;
	}

	/**
	 * Get item handle
	 *
	 * @return {@link IItemHandle}
	 */
	public final IItemHandle getItemHandle() {
		return itemHandle;
	}

	/**
	 * Get repository identifier
	 *
	 * @return String
	 */
	public final String getRepositoryId() {
		return repositoryId;
	}

	/**
	 * Get process area identifier
	 *
	 * @return String
	 */
	public final String getProcessAreaId() {
		return processAreaId;
	}

	/**
	 * Get item handle identifier
	 *
	 * @return String
	 */
	public final String getItemHandleId() {
		return itemHandleId;
	}

	/**
	 * Get item list template.
	 *
	 * @return itemList
	 */
	public final List<?> getList() {
		// Same list as getItemList, typed with a wildcard.
		return itemList;
	}

	/**
	 * Get item list.
	 *
	 * @return itemList
	 */
	public final List<ISystemDefinitionHandle> getItemList() {
		// Returns the live list, not a copy, or null when the list is not enabled.
		return itemList;
	}

	/**
	 * Get item map by name.
	 *
	 * @return itemMapByName
	 */
	public final Map<String,ISystemDefinitionHandle> getItemMapByName() {
		return itemMapByName;
	}

	/**
	 * Get item map by UUID.
	 *
	 * @return itemMapByUuid
	 */
	public final Map<String,ISystemDefinitionHandle> getItemMapByUuid() {
		return itemMapByUuid;
	}

	@Override
	public final ISystemDefinitionHandle get(ISystemDefinitionHandle item) {
		ISystemDefinitionHandle result = null;
		// Order matters: with several stores enabled, only the first available one is searched.
		if(hasItemList) {
			result = getItemList(item);
		} else if(hasItemMapByName) {
			result = getItemMapByName(item);
		} else {
			result = getItemMapByUuid(item);
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle get(String item) {
		// The string's format alone decides the lookup. A name that looks like a UUID is searched
		// as a UUID.
		if(Verification.isUUID(item)) {
			return getUuid(item);
		} else {
			return getName(item);
		}

	}

	@Override
	public final ISystemDefinitionHandle getName(String name) {
		ISystemDefinitionHandle result = null;
		if(hasItemMapByName) {
			result = getItemMapByName(name);
		} else {
			// Without the name map this always yields null, because the list does not support name
			// lookup.
			result = getItemListByName(name);
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getUuid(String uuid) {
		ISystemDefinitionHandle result = null;
		if(hasItemMapByUuid) {
			result = getItemMapByUuid(uuid);
		} else {
			// Without the UUID map the list is scanned, or the name map's values when there is no
			// list.
			result = getItemListByUuid(uuid);
		}
		return result;
	}

	/**
	 * Get from item list.
	 *
	 * @param location
	 * @return {@link ISystemDefinitionHandle}
	 */
	@Override
	public final ISystemDefinitionHandle getItemList(int location) {
		ISystemDefinitionHandle result = null;
		if(hasItemList) {
			// The item list has no locking of its own, so every access to it synchronizes on the
			// list object.
			synchronized(itemList) {
				// An index at or past the end gives null instead of an exception.
				if(location < itemList.size()) {
					result = itemList.get(location);
				}
			}
		}
		return result;
	}

	/**
	 * Get a value.
	 *
	 * @param item
	 * @return {@link ISystemDefinitionHandle}
	 */
	@Override
	public final ISystemDefinitionHandle getItemList(ISystemDefinitionHandle item) {
		ISystemDefinitionHandle result = null;
		if(hasItemList) {
			synchronized(itemList) {
				result = itemList.get(item);
			}
		}
		return result;
	}

	/**
	 * Get a value. Lookup by name is not supported for the item list.
	 *
	 * @param name
	 * @return {@link ISystemDefinitionHandle}
	 */
	@Override
	public final ISystemDefinitionHandle getItemListByName(String name) {
		ISystemDefinitionHandle result = null;
		return result;
	}

	/**
	 * Get a value.
	 *
	 * @param uuid
	 * @return {@link ISystemDefinitionHandle}
	 */
	@Override
	public final ISystemDefinitionHandle getItemListByUuid(String uuid) {
		ISystemDefinitionHandle result = null;
		// A null UUID matches nothing. When only the UUID map exists, this scan finds nothing
		// either.
		if(uuid != null) {
			if(hasItemList) {
				synchronized(itemList) {
					for(ISystemDefinitionHandle item : itemList) {
						if(uuid.equals(item.getItemId().getUuidValue())) {
							result = item;
							break;
						}
					}
				}
			} else if(hasItemMapByName) {
				synchronized(itemMapByName) {
					for(ISystemDefinitionHandle item : itemMapByName.values()) {
						if(uuid.equals(item.getItemId().getUuidValue())) {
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
	 * Get from item map.
	 *
	 * @param name
	 * @return {@link ISystemDefinitionHandle}
	 */
	@Override
	public final ISystemDefinitionHandle getItemMapByName(String name) {
		ISystemDefinitionHandle result = null;
		if(hasItemMapByName) {
			result = itemMapByName.get(name);
		}
		return result;
	}

	/**
	 * Get from item map.
	 *
	 * @param itemArg
	 * @return {@link ISystemDefinitionHandle}
	 */
	@Override
	public final ISystemDefinitionHandle getItemMapByName(ISystemDefinitionHandle itemArg) {
		ISystemDefinitionHandle result = null;
		if(hasItemMapByName) {
			synchronized(itemMapByName) {
				for(ISystemDefinitionHandle item : itemMapByName.values()) {
					// Matches by item id, not by map key, so the whole map is scanned.
					if(itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Get from item map.
	 *
	 * @param uuid
	 * @return {@link ISystemDefinitionHandle}
	 */
	@Override
	public final ISystemDefinitionHandle getItemMapByUuid(String uuid) {
		ISystemDefinitionHandle result = null;
		if(hasItemMapByUuid) {
			result = itemMapByUuid.get(uuid);
		}
		return result;
	}

	/**
	 * Get from item map.
	 *
	 * @param itemArg
	 * @return {@link ISystemDefinitionHandle}
	 */
	@Override
	public final ISystemDefinitionHandle getItemMapByUuid(ISystemDefinitionHandle itemArg) {
		ISystemDefinitionHandle result = null;
		if(hasItemMapByUuid) {
			synchronized(itemMapByUuid) {
				for(ISystemDefinitionHandle item : itemMapByUuid.values()) {
					if(itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Has a repository
	 *
	 * @return boolean
	 */
	public final boolean hasRepository() {
		if(repository != null) return true;
		return false;
	}

	/**
	 * Has a process area
	 *
	 * @return boolean
	 */
	public final boolean hasProcessArea() {
		if(processArea != null) return true;
		return false;
	}

	/**
	 * Has a item handle
	 *
	 * @return boolean
	 */
	public final boolean hasItemHandle() {
		if(itemHandle != null) return true;
		return false;
	}

	/**
	 * Has a repository identifier
	 *
	 * @return boolean
	 */
	public final boolean hasRepositoryId() {
		if(repositoryId != null) return true;
		return false;
	}

	/**
	 * Has a process area identifier
	 *
	 * @return boolean
	 */
	public final boolean hasProcessAreaId() {
		if(processAreaId != null) return true;
		return false;
	}

	/**
	 * Has a item handle identifier
	 *
	 * @return boolean
	 */
	public final boolean hasItemHandleId() {
		if(itemHandleId != null) return true;
		return false;
	}

	/**
	 * Has item list
	 *
	 * @return boolean
	 */
	@Override
	public final boolean hasItemList() {
		return hasItemList;
	}

	/**
	 * Has item map
	 *
	 * @return boolean
	 */
	@Override
	public final boolean hasItemMapByName() {
		return hasItemMapByName;
	}

	/**
	 * Has item map
	 *
	 * @return boolean
	 */
	@Override
	public final boolean hasItemMapByUuid() {
		return hasItemMapByUuid;
	}

	/**
	 * Is partial data
	 *
	 * @return boolean
	 */
	public final boolean isPartial() {
		return partial;
	}

	/**
	 * Is standard data
	 *
	 * @return boolean
	 */
	public final boolean isStandard() {
		return standard;
	}

	/**
	 * Is complete data
	 *
	 * @return boolean
	 */
	public final boolean isComplete() {
		return complete;
	}

	/**
	 * Is empty
	 *
	 * @return boolean
	 */
	public final boolean isEmpty() {
		// A store that is not enabled counts as empty, so with no stores enabled this is true.
		if(isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) {
			return true;
		}
		return false;
	}

	/**
	 * Is item list empty
	 *
	 * @return boolean
	 */
	public final boolean isItemListEmpty() {
		// A disabled list reports empty.
		boolean result = true;
		if(hasItemList) {
			synchronized(itemList) {
				result = itemList.size() == 0;
			}
		}
		return result;
	}

	/**
	 * Is item map empty
	 *
	 * @return boolean
	 */
	public final boolean isItemMapByNameEmpty() {
		// A disabled map reports empty.
		return hasItemMapByName ? itemMapByName.size() == 0 : true;
	}

	/**
	 * Is item map empty
	 *
	 * @return boolean
	 */
	public final boolean isItemMapByUuidEmpty() {
		return hasItemMapByUuid ? itemMapByUuid.size() == 0 : true;
	}

	/**
	 * Set repository
	 *
	 * @param repository
	 */
	public final void setRepository(ITeamRepository repository) {
		this.repository = repository;
	}

	/**
	 * Set process area
	 *
	 * @param processArea
	 */
	public final void setProcessArea(IProcessAreaHandle processArea) {
		this.processArea = processArea;
	}
	/**
	 * Set item handle
	 *
	 * @param itemHandle
	 */
	public final void setItemHandle(IItemHandle itemHandle) {
		this.itemHandle = itemHandle;
	}

	/**
	 * Set repository identifier
	 *
	 * @param repositoryId
	 */
	public final void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	/**
	 * Set process area identifier
	 *
	 * @param processAreaId
	 */
	public final void setProcessAreaId(String processAreaId) {
		this.processAreaId = processAreaId;
	}

	/**
	 * Set item handle identifier.
	 *
	 * @param itemHandleId
	 */
	public final void setItemHandleId(String itemHandleId) {
		this.itemHandleId = itemHandleId;
	}

	/**
	 * Set as partial data
	 */
	public final void setPartial() {
		// The three completeness flags are exclusive: each setter leaves exactly one true. Before
		// any setter runs, all three are false.
		partial = true;
		standard = false;
		complete = false;
	}

	/**
	 * Set as standard data
	 */
	public final void setStandard() {
		partial = false;
		standard = true;
		complete = false;
	}

	/**
	 * Set as complete data
	 */
	public final void setComplete() {
		partial = false;
		standard = false;
		complete = true;
	}

	/**
	 * Set item list.
	 *
	 * @param itemList
	 */
	public final void setItemList(List<ISystemDefinitionHandle> itemList) {
		if(hasItemList) {
			// Clear and refill happen under one lock, so readers never see a half-replaced list.
			// The caller's list is copied in, not kept.
			synchronized(this.itemList) {
				this.itemList.clear();
				this.itemList.addAll(itemList);
			}
		}
	}

	/**
	 * Set item map.
	 *
	 * @param itemMapByName
	 */
	public final void setItemMapByName(Map<String,ISystemDefinitionHandle> itemMapByName) {
		if(hasItemMapByName) {
			// Clear and refill run under the map's lock, so no reader sees the map half replaced.
			synchronized(this.itemMapByName) {
				this.itemMapByName.clear();
				this.itemMapByName.putAll(itemMapByName);
			}
		}
	}

	/**
	 * Set item map.
	 *
	 * @param itemMapByUuid
	 */
	public final void setItemMapByUuid(Map<String,ISystemDefinitionHandle> itemMapByUuid) {
		if(hasItemMapByUuid) {
			synchronized(this.itemMapByUuid) {
				this.itemMapByUuid.clear();
				this.itemMapByUuid.putAll(itemMapByUuid);
			}
		}
	}

	/**
	 * Convert cache data to {@link ItemArrayList}.
	 *
	 * @return {@link ItemArrayList}
	 */
	public final List<ISystemDefinitionHandle> toItemList() {
		List<ISystemDefinitionHandle> result = null;
		if(hasItemList) {
			synchronized(itemList) {
				// Copied under the list's lock. The caller gets an independent list, or null when
				// the list is not enabled.
				result = new ItemArrayList<ISystemDefinitionHandle>(itemList);
			}
		}
		return result;
	}

	/**
	 * Convert cache data to {@link HashMap}.
	 *
	 * @return {@link Map}
	 */
	public final Map<String,ISystemDefinitionHandle> toItemMapByName() {
		Map<String,ISystemDefinitionHandle> result = null;
		if(hasItemMapByName) {
			// Returns a new map, or null when the name map is not enabled.
			result = new HashMap<String,ISystemDefinitionHandle>(itemMapByName);
		}
		return result;
	}

	/**
	 * Convert cache data to {@link HashMap}.
	 *
	 * @return {@link Map}
	 */
	public final Map<String,ISystemDefinitionHandle> toItemMapByUuid() {
		Map<String,ISystemDefinitionHandle> result = null;
		if(hasItemMapByUuid) {
			result = new HashMap<String,ISystemDefinitionHandle>(itemMapByUuid);
		}
		return result;
	}

	/**
	 * Add a value.
	 *
	 * @param item
	 */
	@Override
	public final void add(ISystemDefinitionHandle item) {
		if(hasItemList) {
			addItemList(item);
		}
		if(hasItemMapByName) {
			addItemMapByName(item.getItemId().getUuidValue(), item);
		}
		if(hasItemMapByUuid) {
			addItemMapByUuid(item.getItemId().getUuidValue(), item);
		}
	}

	/**
	 * Add a value.
	 *
	 * @param item
	 * @return boolean
	 */
	@Override
	public final boolean addItemList(ISystemDefinitionHandle item) {
		boolean result = false;
		if(hasItemList) {
			synchronized(itemList) {
				// Any existing entry for the item is dropped before the append, so re-adding an
				// item does not leave an earlier copy in place.
				itemList.removeAny(item);
				result = itemList.add(item);
			}
		}
		return result;
	}

	/**
	 * Add a value.
	 *
	 * @param name
	 * @param item
	 */
	@Override
	public final void addItemMapByName(String name, ISystemDefinitionHandle item) {
		if(hasItemMapByName) {
			itemMapByName.put(name, item);
		}
	}

	/**
	 * Add a value.
	 *
	 * @param uuid
	 * @param item
	 */
	@Override
	public final void addItemMapByUuid(String uuid, ISystemDefinitionHandle item) {
		if(hasItemMapByUuid) {
			itemMapByUuid.put(uuid, item);
		}
	}

	/**
	 * Add all values.
	 *
	 * @param items
	 */
	@Override
	public final boolean addAllItemList(List<ISystemDefinitionHandle> items) {
		boolean result = false;
		if(hasItemList) {
			synchronized(itemList) {
				// Only entries already in the cache are dropped. Duplicates within items itself
				// are all appended.
				for(ISystemDefinitionHandle item : items) {
					if(itemList.contains(item)) {
						itemList.removeAny(item);
					}
				}
				result = itemList.addAll(items);
			}
		}
		return result;
	}

	/**
	 * Add all values.
	 *
	 * @param items
	 */
	@Override
	public final void addAllItemMapByName(Map<String,ISystemDefinitionHandle> items) {
		if(hasItemMapByName) {
			itemMapByName.putAll(items);
		}
	}

	/**
	 * Add all values.
	 *
	 * @param items
	 */
	@Override
	public final void addAllItemMapByUuid(Map<String,ISystemDefinitionHandle> items) {
		if(hasItemMapByUuid) {
			itemMapByUuid.putAll(items);
		}
	}

	/**
	 * Clear all lists.
	 */
	@Override
	public final void clear() {
		clearItemList();
		clearItemMapByName();
		clearItemMapByUuid();
		// Platform entries are cleared too. Usages and completeness flags are kept.
		clearPlatformEntry();
	}

	/**
	 * Clear item list.
	 */
	public final void clearItemList() {
		if(hasItemList) {
			synchronized(itemList) {
				itemList.clear();
			}
		}
	}

	/**
	 * Clear item map.
	 */
	public final void clearItemMapByName() {
		if(hasItemMapByName) {
			itemMapByName.clear();
		}
	}

	/**
	 * Clear item map.
	 */
	public final void clearItemMapByUuid() {
		if(hasItemMapByUuid) {
			itemMapByUuid.clear();
		}
	}

	/**
	 * Contains a value.
	 *
	 * @param item
	 * @return Boolean
	 */
	@Override
	public final boolean contains(ISystemDefinitionHandle item) {
		boolean result = false;
		if(hasItemList) {
			result = itemListContains(item);
		} else if(hasItemMapByName) {
			result = itemMapByNameContains(item);
		} else {
			result = itemMapByUuidContains(item);
		}
		return result;
	}

	/**
	 * Contains a value.
	 *
	 * @param item
	 * @return Boolean
	 */
	@Override
	public final boolean contains(String item) {
		// Assume that uuid and name are handled separately
		if(Verification.isUUID(item)) {
			return containsUuid(item);
		} else {
			return containsName(item);
		}
	}

	/**
	 * Contains a value.
	 *
	 * @param item
	 * @return Boolean
	 */
	public final boolean contains(UUID item) {
		// Delegates to the UUID lookup, so the same store order applies as for UUID strings.
		return containsUuid(item.getUuidValue());
	}

	/**
	 * Contains all values
	 *
	 * @param itemList
	 * @return boolean
	 */
	public final boolean containsAll(List<?> itemList) {
		// A null or empty list gives false, as does a first element of any other type.
		boolean result = false;
		if(itemList != null && itemList.size() > 0) {
			boolean search = true;
			Iterator<?> iterator = itemList.iterator();
			Object next;
			if(itemList.get(0) instanceof ISystemDefinitionHandle) {
				// The type of the first element decides how every element is checked. For strings,
				// whether the first one looks like a UUID decides between the UUID and name checks
				// for the whole list. The loop stops at the first null element and keeps the
				// result so far.
				while(search && iterator.hasNext() && (next = iterator.next()) != null) {
					search = contains(((ISystemDefinitionHandle) next));
				}
			} else if(itemList.get(0) instanceof UUID) {
				while(search && iterator.hasNext() && (next = iterator.next()) != null) {
					search = contains(((UUID) next));
				}
			} else if(itemList.get(0) instanceof String) {
				// Decided once from the first element.
				if(Verification.isUUID((String) itemList.get(0))) {
					while(search && iterator.hasNext() && (next = iterator.next()) != null) {
						search = containsUuid((String) next);
					}
				} else {
					while(search && iterator.hasNext() && (next = iterator.next()) != null) {
						search = containsName((String) next);
					}
				}
			} else {
				// An unsupported element type never counts as contained.
				search = false;
			}
			result = search;
		}
		return result;
	}

	/**
	 * Contains a value.
	 *
	 * @param name
	 * @return Boolean
	 */
	@Override
	public final boolean containsName(String name) {
		boolean result = false;
		if(hasItemMapByName) {
			result = itemMapByNameContains(name);
		} else {
			// Without the name map this is always false, because the list does not support name
			// lookup.
			result = itemListContainsName(name);
		}
		return result;
	}

	/**
	 * Contains a value.
	 *
	 * @param uuid
	 * @return Boolean
	 */
	@Override
	public final boolean containsUuid(String uuid) {
		boolean result = false;
		if(hasItemMapByUuid) {
			result = itemMapByUuidContains(uuid);
		} else {
			// Without the UUID map the list is scanned, or the name map's values when there is no
			// list.
			result = itemListContainsUuid(uuid);
		}
		return result;
	}

	/**
	 * Contains a value.
	 *
	 * @param item
	 * @return Boolean
	 */
	@Override
	public final boolean itemListContains(ISystemDefinitionHandle item) {
		boolean result = false;
		if(hasItemList) {
			synchronized(itemList) {
				result = itemList.contains(item);
			}
		}
		return result;
	}

	/**
	 * Contains a name value. Lookup by name is not supported for the item list.
	 *
	 * @param name
	 * @return boolean
	 */
	public final boolean itemListContainsName(String name) {
		boolean result = false;
		return result;
	}

	/**
	 * Contains a UUID value.
	 *
	 * @param uuid
	 * @return boolean
	 */
	public final boolean itemListContainsUuid(String uuid) {
		boolean result = false;
		// A null UUID is never found. When only the UUID map exists, this scan finds nothing
		// either.
		if(uuid != null) {
			if(hasItemList) {
				synchronized(itemList) {
					for(ISystemDefinitionHandle item : itemList) {
						if(uuid.equals(item.getItemId().getUuidValue())) {
							result = true;
							break;
						}
					}
				}
			} else if(hasItemMapByName) {
				synchronized(itemMapByName) {
					for(ISystemDefinitionHandle item : itemMapByName.values()) {
						if(uuid.equals(item.getItemId().getUuidValue())) {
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
	 * Contains a name value.
	 *
	 * @param name
	 * @return Boolean
	 */
	public final boolean itemMapByNameContains(String name) {
		boolean result = false;
		if(hasItemMapByName) {
			result = itemMapByName.containsKey(name);
		}
		return result;
	}

	/**
	 * Contains a value.
	 *
	 * @param itemArg
	 * @return Boolean
	 */
	@Override
	public final boolean itemMapByNameContains(ISystemDefinitionHandle itemArg) {
		boolean result = false;
		if(hasItemMapByName) {
			synchronized(itemMapByName) {
				for(ISystemDefinitionHandle item : itemMapByName.values()) {
					// Null values in the map are skipped, not compared.
					if(item != null && item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Contains a uuid value.
	 *
	 * @param uuid
	 * @return Boolean
	 */
	public final boolean itemMapByUuidContains(String uuid) {
		boolean result = false;
		if(hasItemMapByUuid) {
			result = itemMapByUuid.containsKey(uuid);
		}
		return result;
	}

	/**
	 * Contains a value.
	 *
	 * @param itemArg
	 * @return Boolean
	 */
	@Override
	public final boolean itemMapByUuidContains(ISystemDefinitionHandle itemArg) {
		boolean result = false;
		if(hasItemMapByUuid) {
			synchronized(itemMapByUuid) {
				for(ISystemDefinitionHandle item : itemMapByUuid.values()) {
					// Null values in the map are skipped, not compared.
					if(item != null && item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Remove from item list.
	 *
	 * @param item
	 */
	@Override
	public final boolean removeItemList(ISystemDefinitionHandle item) {
		boolean result = false;
		if(hasItemList) {
			synchronized(itemList) {
				result = itemList.remove(item);
			}
		}
		return result;
	}

	/**
	 * Remove by name from item map.
	 *
	 * @param name
	 */
	public final void removeItemMapByName(String name) {
		if(hasItemMapByName) {
			itemMapByName.remove(name);
		}
	}

	/**
	 * Remove by UUID from item map.
	 *
	 * @param uuid
	 */
	public final void removeItemMapByUuid(String uuid) {
		if(hasItemMapByUuid) {
			itemMapByUuid.remove(uuid);
		}
	}
}
