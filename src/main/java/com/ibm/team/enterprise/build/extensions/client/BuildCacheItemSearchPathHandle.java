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
 * Build Item Cache for SearchPathHandle
 * 
 * This class provides caching for Build Items.
 * 
 * Distinct caching options are provided.
 * 
 * 
 */
public class BuildCacheItemSearchPathHandle implements IBuildCacheItem<ISystemDefinitionHandle>,
		IBuildCachePlatform<ISystemDefinitionHandle> {

	/**
	 * Repository Connection
	 */
	private ITeamRepository repository;

	/**
	 * Process Area
	 */
	private IProcessAreaHandle processArea;

	/**
	 * Item Handle
	 */
	private IItemHandle itemHandle;

	/**
	 * Repository Connection
	 */
	private String repositoryId;

	/**
	 * Process Area
	 */
	private String processAreaId;

	/**
	 * Item Handle
	 */
	private String itemHandleId;

	/**
	 * Partial Type Flag
	 */
	private boolean partial = false;

	/**
	 * Standard Type Flag
	 */
	private boolean standard = false;

	/**
	 * Complete Type Flag
	 */
	private boolean complete = false;

	/**
	 * Array List Structure
	 */
	private final boolean hasItemList;

	/**
	 * Item Name Structure
	 */
	private final boolean hasItemMapByName;

	/**
	 * Item Uuid Structure
	 */
	private final boolean hasItemMapByUuid;

	/**
	 * Item uses for List/Search
	 */
	private ItemArrayList<ISystemDefinitionHandle> itemList;

	/**
	 * Item ByName List/Search
	 */
	private Map<String, ISystemDefinitionHandle> itemMapByName;

	/**
	 * Item ByUuid List/Search
	 */
	private Map<String, ISystemDefinitionHandle> itemMapByUuid;

	/**
	 * Usage List
	 */
	private final Set<Integer> usages = new HashSet<Integer>();

	/**
	 * Platform List
	 */
	private final Map<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>> platformLists = new HashMap<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>>();

	/**
	 * Constructor
	 * 
	 * @param hasItemList
	 *            List of Cache Items
	 * @param hasItemMapByName
	 *            Map of Cache Items by Name
	 * @param hasItemMapByUuid
	 *            Map of Cache Items by Uuid
	 * @throws TeamRepositoryException
	 *             Unable to return Item
	 */
	public BuildCacheItemSearchPathHandle(final boolean hasItemList, final boolean hasItemMapByName,
			final boolean hasItemMapByUuid) throws TeamRepositoryException {
		this.hasItemList = hasItemList;
		this.hasItemMapByName = hasItemMapByName;
		this.hasItemMapByUuid = hasItemMapByUuid;
		if ((!this.hasItemList) && (!this.hasItemMapByName) && (this.hasItemMapByUuid)) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, getClass()
					.getSimpleName()));
		}

		// Each structure is created only when its flag is set, and the others stay null. That is
		// why every method checks the flag before touching a field, and why getters such as
		// getItemMapByName can return null.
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

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform#addUsage(int)
	 */
	public final void addUsage(final int usage) {
		usages.add(usage);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform#hasUsage(int)
	 */
	public final boolean hasUsage(int usage) {
		return usages.contains(usage);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform#setUsage(int)
	 */
	public final void setUsage(int usage) {
		// Every recorded usage is replaced with this one, whereas addUsage adds to the set.
		usages.clear();
		usages.add(usage);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform#getPlatformEntry(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform, java.lang.Integer)
	 */
	public final List<ISystemDefinitionHandle> getPlatformEntry(final ISystemDefinition.Platform platform,
			final Integer usage) {
		if (platformLists.containsKey(platform)) {
			// Null comes back both when the platform has no entry and when it has one but not for
			// this usage. hasPlatformEntry tells a missing entry from a stored null.
			return platformLists.get(platform).get(usage);
		}

		return null;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform#clearPlatformEntry()
	 */
	public final void clearPlatformEntry() {
		platformLists.clear();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform#hasPlatformEntry(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform)
	 */
	public final boolean hasPlatformEntry(final ISystemDefinition.Platform platform) {
		return platformLists.containsKey(platform);
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform#hasPlatformEntry(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform, java.lang.Integer)
	 */
	public final boolean hasPlatformEntry(final ISystemDefinition.Platform platform, final Integer usage) {
		if (platformLists.containsKey(platform)) {
			return platformLists.get(platform).containsKey(usage);
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform#setPlatformEntry(com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform, java.lang.Integer, java.util.List)
	 */
	public final void setPlatformEntry(final ISystemDefinition.Platform platform, final Integer usage,
			final List<ISystemDefinitionHandle> items) {
		// The inner map for a platform is created on first use. The list is stored as given, so
		// later changes the caller makes to it show through here.
		if (!platformLists.containsKey(platform)) {
			platformLists.put(platform, new HashMap<Integer, List<ISystemDefinitionHandle>>());
		}

		platformLists.get(platform).put(usage, items);
	}

	/**
	 * This method gets the Repository Connection
	 * 
	 * @return Repository Connection
	 */
	public final ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * This method gets the Process Area
	 * 
	 * @return Process Area
	 */
	public final IProcessAreaHandle getProcessArea() {
		return processArea;
	}

	/**
	 * This method gets the Item Handle
	 * 
	 * @return Item Handle
	 */
	public final IItemHandle getItemHandle() {
		return itemHandle;
	}

	/**
	 * This method gets the Repository Connection Id
	 * 
	 * @return Repository Connection
	 */
	public final String getRepositoryId() {
		return repositoryId;
	}

	/**
	 * This method gets the Process Area Uuid
	 * 
	 * @return Process Area Uuid
	 */
	public final String getProcessAreaId() {
		return processAreaId;
	}

	/**
	 * This method gets the Item Handle Uuid
	 * 
	 * @return Item Handle Uuid
	 */
	public final String getItemHandleId() {
		return itemHandleId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getList()
	 */
	public final List<?> getList() {
		return itemList;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getItemList()
	 */
	public final List<ISystemDefinitionHandle> getItemList() {
		// This returns the live internal list, not a copy. Callers that iterate it should lock on
		// it as this class does; toItemList gives a copy instead.
		return itemList;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getItemMapByName()
	 */
	public final Map<String, ISystemDefinitionHandle> getItemMapByName() {
		return itemMapByName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getItemMapByUuid()
	 */
	public final Map<String, ISystemDefinitionHandle> getItemMapByUuid() {
		return itemMapByUuid;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#get(java.lang.Object)
	 */
	public final ISystemDefinitionHandle get(final ISystemDefinitionHandle item) {
		ISystemDefinitionHandle result = null;
		// The list is preferred when present, then the name map, then the UUID map. Only the first
		// enabled structure is consulted. With none enabled, the UUID branch returns null.
		if (hasItemList) {
			result = getItemList(item);
		} else if (hasItemMapByName) {
			result = getItemMapByName(item);
		} else {
			result = getItemMapByUuid(item);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#get(java.lang.String)
	 */
	public final ISystemDefinitionHandle get(final String item) {
		// Any string in UUID form is looked up as a UUID. A name that happens to have that form
		// never reaches the name lookup.
		if (Verification.isUUID(item)) {
			return getUuid(item);
		} else {
			return getName(item);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getName()
	 */
	public final ISystemDefinitionHandle getName(final String name) {
		ISystemDefinitionHandle result = null;
		if (hasItemMapByName) {
			result = getItemMapByName(name);
		} else {
			// Without a name map, this falls back to the list lookup by name, which always returns
			// null. Name lookups then never find anything.
			result = getItemListByName(name);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getUuid()
	 */
	public final ISystemDefinitionHandle getUuid(final String uuid) {
		ISystemDefinitionHandle result = null;
		if (hasItemMapByUuid) {
			result = getItemMapByUuid(uuid);
		} else {
			// Without a UUID map, the UUID is found by scanning the list, or the name map's values
			// when there is no list. Each item's UUID value is compared in turn, which costs one
			// pass over all items.
			result = getItemListByUuid(uuid);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getItemList(int)
	 */
	public final ISystemDefinitionHandle getItemList(final int location) {
		ISystemDefinitionHandle result = null;

		if (hasItemList) {
			// The item list is not wrapped the way the maps are, so each access locks on the list
			// itself. Every method that touches it must take this same lock.
			synchronized (itemList) {
				// A location at or past the end yields null rather than an exception.
				if (location < itemList.size()) {
					result = itemList.get(location);
				}
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getItemList(java.lang.Object)
	 */
	public final ISystemDefinitionHandle getItemList(final ISystemDefinitionHandle item) {
		ISystemDefinitionHandle result = null;

		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.get(item);
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getItemListByName(java.lang.String)
	 */
	public final ISystemDefinitionHandle getItemListByName(final String name) {
		ISystemDefinitionHandle result = null;

		// Partial - Not Possible

		// Standard - Not Possible

		// Complete - Not Possible

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getItemListByUuid(java.lang.String)
	 */
	public final ISystemDefinitionHandle getItemListByUuid(final String uuid) {
		ISystemDefinitionHandle result = null;

		// A null UUID returns null without scanning.
		if (uuid != null) {
			if (hasItemList) {
				synchronized (itemList) {
					for (ISystemDefinitionHandle item : itemList) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = item;
							break;
						}
					}
				}
			} else if (hasItemMapByName) {
				// The name map's own lock is held while iterating its values, as the
				// synchronizedMap wrapper requires.
				synchronized (itemMapByName) {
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

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getItemMapByName(java.lang.String)
	 */
	public final ISystemDefinitionHandle getItemMapByName(final String name) {
		ISystemDefinitionHandle result = null;

		if (hasItemMapByName) {
			result = itemMapByName.get(name);
		}

		return result;
	}

	/**
	 * 
	 * This method has to search the map values.
	 * 
	 * @param itemArg
	 *            Comparison Item
	 * @return Cache Item
	 */
	public final ISystemDefinitionHandle getItemMapByName(final ISystemDefinitionHandle itemArg) {
		ISystemDefinitionHandle result = null;
		if (hasItemMapByName) {
			// The map is a Collections.synchronizedMap, and iterating its values requires holding
			// the map's own lock. Without this block, a concurrent put or remove can make the loop
			// fail with a ConcurrentModificationException.
			synchronized (itemMapByName) {
				for (ISystemDefinitionHandle item : itemMapByName.values()) {
					if (itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				}
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#getItemMapByUuid(java.lang.String)
	 */
	public final ISystemDefinitionHandle getItemMapByUuid(final String uuid) {
		ISystemDefinitionHandle result = null;

		if (hasItemMapByUuid) {
			result = itemMapByUuid.get(uuid);
		}

		return result;
	}

	/**
	 * 
	 * This method has to search the map values.
	 * 
	 * @param itemArg
	 *            Comparison Item
	 * @return Cache Item
	 */
	public final ISystemDefinitionHandle getItemMapByUuid(final ISystemDefinitionHandle itemArg) {
		ISystemDefinitionHandle result = null;

		if (hasItemMapByUuid) {
			// The map's own lock must be held while iterating its values, as the synchronizedMap
			// wrapper requires.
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
	 * This method determines if there is Repository Connection
	 * 
	 * @return Repository Connection - True (Found) or False (Not Found)
	 */
	public final boolean hasRepository() {
		if (repository != null) {
			return true;
		}

		return false;
	}

	/**
	 * This method determines if there is Process Area
	 * 
	 * @return Process Area - True (Found) or False (Not Found)
	 */
	public final boolean hasProcessArea() {
		if (processArea != null) {
			return true;
		}

		return false;
	}

	/**
	 * This method determines if there is Item Handle
	 * 
	 * @return Item Handle - True (Found) or False (Not Found)
	 */
	public final boolean hasItemHandle() {
		if (itemHandle != null) {
			return true;
		}

		return false;
	}

	/**
	 * This method determines if there is Repository Connection Id
	 * 
	 * @return Repository Connection Id - True (Found) or False (Not Found)
	 */
	public final boolean hasRepositoryId() {
		if (repositoryId != null) {
			return true;
		}

		return false;
	}

	/**
	 * This method determines if there is Process Area Uuid
	 * 
	 * @return Process Area Uuid - True (Found) or False (Not Found)
	 */
	public final boolean hasProcessAreaId() {
		if (processAreaId != null) {
			return true;
		}

		return false;
	}

	/**
	 * This method determines if there is Item Handle Uuid
	 * 
	 * @return Item Handle Uuid - True (Found) or False (Not Found)
	 */
	public final boolean hasItemHandleId() {
		if (itemHandleId != null) {
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#hasItemList()
	 */
	public final boolean hasItemList() {
		return hasItemList;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#hasItemMapByName()
	 */
	public final boolean hasItemMapByName() {
		return hasItemMapByName;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#hasItemMapByUuid()
	 */
	public final boolean hasItemMapByUuid() {
		return hasItemMapByUuid;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#isPartial()
	 */
	public final boolean isPartial() {
		return partial;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#isStandard()
	 */
	public final boolean isStandard() {
		return standard;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#isComplete()
	 */
	public final boolean isComplete() {
		return complete;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#isEmpty()
	 */
	public final boolean isEmpty() {
		// A structure that was not enabled counts as empty, so a cache with no structure enabled
		// is always empty.
		if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) {
			return true;
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#isItemListEmpty()
	 */
	public final boolean isItemListEmpty() {
		boolean result = true;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.size() == 0;
			}
		}
		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#isItemMapByNameEmpty()
	 */
	public final boolean isItemMapByNameEmpty() {
		return hasItemMapByName ? (itemMapByName.size() == 0) : true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#isItemMapByUuidEmpty()
	 */
	public final boolean isItemMapByUuidEmpty() {
		return hasItemMapByUuid ? (itemMapByUuid.size() == 0) : true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setRepository(com.ibm.team.repository.client.ITeamRepository)
	 */
	public final void setRepository(final ITeamRepository repository) {
		this.repository = repository;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setProcessArea(com.ibm.team.process.common.IProcessAreaHandle)
	 */
	public final void setProcessArea(final IProcessAreaHandle processArea) {
		this.processArea = processArea;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setItemHandle(com.ibm.team.repository.common.IItemHandle)
	 */
	public final void setItemHandle(final IItemHandle itemHandle) {
		this.itemHandle = itemHandle;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setRepositoryId(java.lang.String)
	 */
	public final void setRepositoryId(final String repositoryId) {
		this.repositoryId = repositoryId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setProcessAreaId(java.lang.String)
	 */
	public final void setProcessAreaId(final String processAreaId) {
		this.processAreaId = processAreaId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setItemHandleId(java.lang.String)
	 */
	public final void setItemHandleId(final String itemHandleId) {
		this.itemHandleId = itemHandleId;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setPartial()
	 */
	public final void setPartial() {
		// After any of the three setters, exactly one of partial, standard and complete is true.
		// Before any call, all three are false.
		partial = true;
		standard = false;
		complete = false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setStandard()
	 */
	public final void setStandard() {
		partial = false;
		standard = true;
		complete = false;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setComplete()
	 */
	public final void setComplete() {
		partial = false;
		standard = false;
		complete = true;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setItemList(java.util.List)
	 */
	public final void setItemList(final List<ISystemDefinitionHandle> itemList) {
		if (hasItemList) {
			// The list is refilled in place rather than replaced, so the reference handed out by
			// getItemList and getList remains the one the cache uses. Readers that lock on it see
			// either the old contents or the new ones, never the cleared list.
			synchronized (this.itemList) {
				this.itemList.clear();
				this.itemList.addAll(itemList);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setItemMapByName(java.util.Map)
	 */
	public final void setItemMapByName(final Map<String, ISystemDefinitionHandle> itemMapByName) {
		if (hasItemMapByName) {
			// Clear and putAll run under the map's own lock, the same lock its single calls take.
			// No reader can see the map empty between the two steps. The entries of the given map
			// are copied, and the given map object itself is not kept.
			synchronized (this.itemMapByName) {
				this.itemMapByName.clear();
				this.itemMapByName.putAll(itemMapByName);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#setItemMapByUuid(java.util.Map)
	 */
	public final void setItemMapByUuid(final Map<String, ISystemDefinitionHandle> itemMapByUuid) {
		if (hasItemMapByUuid) {
			// As with the name map, the clear and the refill are made atomic against other users
			// of this map.
			synchronized (this.itemMapByUuid) {
				this.itemMapByUuid.clear();
				this.itemMapByUuid.putAll(itemMapByUuid);
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#toItemList()
	 */
	public final List<ISystemDefinitionHandle> toItemList() {
		List<ISystemDefinitionHandle> result = null;
		if (hasItemList) {
			synchronized (itemList) {
				// Each call builds a new list, so the caller may change it without affecting the
				// cache. It is null when the list structure is disabled.
				result = new ItemArrayList<ISystemDefinitionHandle>(itemList);
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#toItemMapByName()
	 */
	public final Map<String, ISystemDefinitionHandle> toItemMapByName() {
		Map<String, ISystemDefinitionHandle> result = null;
		if (hasItemMapByName) {
			result = new HashMap<String, ISystemDefinitionHandle>(itemMapByName);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#toItemMapByUuid()
	 */
	public final Map<String, ISystemDefinitionHandle> toItemMapByUuid() {
		Map<String, ISystemDefinitionHandle> result = null;
		if (hasItemMapByUuid) {
			result = new HashMap<String, ISystemDefinitionHandle>(itemMapByUuid);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#add(java.lang.Object)
	 */
	public final void add(final ISystemDefinitionHandle item) {
		if (hasItemList) {
			addItemList(item);
		}

		if (hasItemMapByName) {
			addItemMapByName(item.getItemId().getUuidValue(), item);
		}

		if (hasItemMapByUuid) {
			addItemMapByUuid(item.getItemId().getUuidValue(), item);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#addItemList(java.lang.Object)
	 */
	public final boolean addItemList(final ISystemDefinitionHandle item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				// The earlier entry for the item is removed before the add, so re-adding an item
				// leaves it held once, at the end of the list.
				itemList.removeAny(item);
				result = itemList.add(item);
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#addItemMapByName(java.lang.String, java.lang.Object)
	 */
	public final void addItemMapByName(final String name, final ISystemDefinitionHandle item) {
		if (hasItemMapByName) {
			itemMapByName.put(name, item);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#addItemMapByUuid(java.lang.String, java.lang.Object)
	 */
	public final void addItemMapByUuid(final String uuid, final ISystemDefinitionHandle item) {
		if (hasItemMapByUuid) {
			itemMapByUuid.put(uuid, item);

		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#addAllItemList(java.util.List)
	 */
	public final boolean addAllItemList(final List<ISystemDefinitionHandle> items) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				for (ISystemDefinitionHandle item : items) {
					// Items already present are removed before addAll so they are not held twice.
					// The return value comes from addAll alone.
					if (itemList.contains(item)) {
						itemList.removeAny(item);
					}
				}

				result = itemList.addAll(items);
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#addAllItemMapByName(java.util.Map)
	 */
	public final void addAllItemMapByName(final Map<String, ISystemDefinitionHandle> items) {
		if (hasItemMapByName) {
			itemMapByName.putAll(items);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#addAllItemMapByUuid(java.util.Map)
	 */
	public final void addAllItemMapByUuid(final Map<String, ISystemDefinitionHandle> items) {
		if (hasItemMapByUuid) {
			itemMapByUuid.putAll(items);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#clear()
	 */
	public final void clear() {
		// Platform entries are cleared along with the items. Usages and the repository, process
		// area and item handle settings are kept.
		clearItemList();
		clearItemMapByName();
		clearItemMapByUuid();
		clearPlatformEntry();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#clearItemList()
	 */
	public final void clearItemList() {
		if (hasItemList) {
			synchronized (itemList) {
				itemList.clear();
			}
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#clearItemMapByName()
	 */
	public final void clearItemMapByName() {
		if (hasItemMapByName) {
			itemMapByName.clear();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#clearItemMapByUuid()
	 */
	public final void clearItemMapByUuid() {
		if (hasItemMapByUuid) {
			itemMapByUuid.clear();
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#contains(java.lang.Object)
	 */
	public final boolean contains(final ISystemDefinitionHandle item) {
		boolean result = false;

		// The same order as get applies: list, then name map, then UUID map, with only one of them
		// checked.
		if (hasItemList) {
			result = itemListContains(item);
		} else if (hasItemMapByName) {
			result = itemMapByNameContains(item);
		} else {
			result = itemMapByUuidContains(item);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#contains(java.lang.String)
	 */
	public final boolean contains(final String item) {
		// As in get(String), the UUID form of the string alone decides whether it is checked as a
		// UUID or as a name.
		if (Verification.isUUID(item)) {
			return containsUuid(item);
		} else {
			return containsName(item);
		}
	}

	/**
	 * This method determines if the Item is in the <code>ItemList</code>
	 * 
	 * @param item
	 *            Comparison Item
	 * @return True (Exists) or False (Does Not Exist)
	 */
	public final boolean contains(final UUID item) {
		// The UUID value goes through containsUuid, so the UUID map is used when present and a
		// scan otherwise.
		return containsUuid(item.getUuidValue());
	}

	/**
	 * This method determines if all Items of the list are in the cache. The search stops at the first null entry.
	 * 
	 * @param itemList
	 *            List of Items to be checked
	 * @return True (Exists) or False (Does Not Exist)
	 */
	public final boolean containsAll(final List<?> itemList) {
		boolean result = false;

		if ((itemList != null) && (itemList.size() > 0)) {
			Iterator<?> iterator = null;
			boolean search = true;

			iterator = itemList.iterator();
			// The type of the first element decides how every element is checked, so the list is
			// expected to hold one type only; a later element of another type fails its cast. A
			// null or empty list gives false.
			if (itemList.get(0) instanceof ISystemDefinitionHandle) {
				while (search && iterator.hasNext()) {
					Object next = iterator.next();
					// A null entry ends the scan with the result so far, and the entries after it
					// are not checked. For [a, null, x] the answer depends on a alone.
					if (next == null) {
						break;
					}
					search = contains((ISystemDefinitionHandle) next);
				}
			} else if (itemList.get(0) instanceof UUID) {
				while (search && iterator.hasNext()) {
					Object next = iterator.next();
					if (next == null) {
						break;
					}
					search = contains((UUID) next);
				}
			} else if (itemList.get(0) instanceof String) {
				// Only the first string is tested for UUID form. All the strings are then checked
				// the same way, either as UUIDs or as names.
				if (Verification.isUUID((String) itemList.get(0))) {
					while (search && iterator.hasNext()) {
						Object next = iterator.next();
						if (next == null) {
							break;
						}
						search = containsUuid((String) next);
					}
				} else {
					while (search && iterator.hasNext()) {
						Object next = iterator.next();
						if (next == null) {
							break;
						}
						search = containsName((String) next);
					}
				}
			} else {
				// A first element that is neither a handle, a UUID nor a String makes the whole
				// answer false.
				search = false;
			}

			result = search;
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#containsName(java.lang.String)
	 */
	public final boolean containsName(final String name) {
		boolean result = false;

		if (hasItemMapByName) {
			result = itemMapByNameContains(name);
		} else {
			// Without a name map, the list check by name always answers false, so containsName is
			// then always false.
			result = itemListContainsName(name);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#containsUuid(java.lang.String)
	 */
	public final boolean containsUuid(final String uuid) {
		boolean result = false;

		if (hasItemMapByUuid) {
			result = itemMapByUuidContains(uuid);
		} else {
			result = itemListContainsUuid(uuid);
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#itemListContains(java.lang.Object)
	 */
	public final boolean itemListContains(final ISystemDefinitionHandle item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.contains(item);
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#itemListContainsName(java.lang.String)
	 */
	public final boolean itemListContainsName(final String name) {
		boolean result = false;

		// Partial - Not Possible

		// Standard - Not Possible

		// Complete - Not Possible

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#itemListContainsUuid(java.lang.String)
	 */
	public final boolean itemListContainsUuid(final String uuid) {
		boolean result = false;

		// A null UUID answers false without scanning.
		if (uuid != null) {
			if (hasItemList) {
				synchronized (itemList) {
					for (ISystemDefinitionHandle item : itemList) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = true;
							break;
						}
					}
				}
			} else if (hasItemMapByName) {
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

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#itemMapByNameContains(java.lang.String)
	 */
	public final boolean itemMapByNameContains(final String name) {
		boolean result = false;

		if (hasItemMapByName) {
			result = itemMapByName.containsKey(name);
		}

		return result;
	}

	/**
	 * This method determines if the Item is present in the map.
	 * 
	 * @param itemArg
	 *            Comparison Item
	 * @return Item - True (Found) or False (Not Found)
	 */
	public final boolean itemMapByNameContains(final ISystemDefinitionHandle itemArg) {
		boolean result = false;

		if (hasItemMapByName) {
			// The map's own lock must be held while iterating its values, as the synchronizedMap
			// wrapper requires.
			synchronized (itemMapByName) {
				for (ISystemDefinitionHandle item : itemMapByName.values()) {
					// Null values are skipped so that sameItemId is never called on null.
					if (item == null) {
						continue;
					}

					if (item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#itemMapByUuidContains(java.lang.String)
	 */
	public final boolean itemMapByUuidContains(final String uuid) {
		boolean result = false;

		if (hasItemMapByUuid) {
			result = itemMapByUuid.containsKey(uuid);
		}

		return result;
	}

	/**
	 * This method determines if the Item is present in the map.
	 * 
	 * @param itemArg
	 *            Comparison Item
	 * @return Item - True (Found) or False (Not Found)
	 */
	public final boolean itemMapByUuidContains(final ISystemDefinitionHandle itemArg) {
		boolean result = false;

		if (hasItemMapByUuid) {
			// The map's own lock must be held while iterating its values, as the synchronizedMap
			// wrapper requires.
			synchronized (itemMapByUuid) {
				for (ISystemDefinitionHandle item : itemMapByUuid.values()) {
					// Null values are skipped so that sameItemId is never called on null.
					if (item == null) {
						continue;
					}

					if (item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#removeItemList(java.lang.Object)
	 */
	public final boolean removeItemList(final ISystemDefinitionHandle item) {
		boolean result = false;

		if (hasItemList) {
			synchronized (itemList) {
				// Only a removal from the list is done here; the maps are left as they are.
				result = itemList.remove(item);
			}
		}

		return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#removeItemMapByName(java.lang.String)
	 */
	public final void removeItemMapByName(final String name) {
		if (hasItemMapByName) {
			itemMapByName.remove(name);
		}
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.build.extensions.client.IBuildCacheItem#removeItemMapByUuid(java.lang.String)
	 */
	public final void removeItemMapByUuid(final String uuid) {
		if (hasItemMapByUuid) {
			itemMapByUuid.remove(uuid);
		}
	}
}
