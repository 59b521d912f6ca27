package com.ibm.team.build.extensions.client;

import com.ibm.team.build.common.model.IBuildFolderHandle;
import com.ibm.team.build.extensions.client.util.BuildFolder;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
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
 * This is an ItemId cache family associated with an Item object.
 * <p>
 * Each BuildCache object contains 6 property fields as identifiers. Then there are 3 collections, an ArrayList and two
 * Maps, then used to index the collection with Item objects.
 * <p>
 * Each collection has the same rule. Either it is supported or not. That supported state is controlled by the
 * constructor. This state is tracked so that it is always known what is supported and can be safely referenced.
 * 
 */
public class BuildCacheItemBuildFolderHandle
implements IBuildCacheItem<IBuildFolderHandle>, IBuildCachePlatform<IBuildFolderHandle> {
	// The BuildCache field identifier
	private ITeamRepository repository;
	private IProcessAreaHandle processArea;
	private IItemHandle itemHandle;
	private String repositoryId;
	private String processAreaId;
	private String itemHandleId;

	// The assurance field state
	private boolean partial;
	private boolean standard;
	private boolean complete;

	// The collection field state
	private final boolean hasItemList;
	private final boolean hasItemMapByName;
	private final boolean hasItemMapByUuid;

	// The collection fields
	private ItemArrayList<IBuildFolderHandle> itemList;
	private Map<String, IBuildFolderHandle> itemMapByName;
	private Map<String, IBuildFolderHandle> itemMapByUuid;

	// Per platform and usage list cache associated with the root collections
	private final Set<Integer> usages = new HashSet<Integer>();
	/**
	 * Outer key is the platform, inner key the usage. An outer entry is created only by
	 * setPlatformEntry and always receives an inner entry in the same call. So a platform that is
	 * present always has at least one usage until clearPlatformEntry empties everything.
	 */
	private final Map<Platform, Map<Integer, List<IBuildFolderHandle>>> platformLists = new HashMap<Platform,
	Map<Integer, List<IBuildFolderHandle>>>();

	/**
	 * It is not necessary to maintain a list and both maps although all three are available. Each usage selecting
	 * different way to use the data might prefer one over the other. Once a cache object has been constructed with a
	 * specific support state it is immutable and cannot be changed, i.e. objects cannot be added to the cache nor
	 * written to the associated collections unless their support state allows it.
	 * 
	 * @param hasItemList If an ArrayList should be created for this object.
	 * @param hasItemMapByName If a Map should be created for this object with the key of the item name. This is the
	 *        best option when looking for an item by name, and can be turned off to save memory if not needed.
	 * @param hasItemMapByUuid If a Map should be created for this object with the key of the item UUID. This is the
	 *        best option when looking for an item by UUID, and can be turned off to save memory if not needed.
	 * @throws TeamRepositoryException
	 */
	public BuildCacheItemBuildFolderHandle(boolean hasItemList,
			boolean hasItemMapByName,
			boolean hasItemMapByUuid) throws TeamRepositoryException {
		// Track support state
		this.hasItemList = hasItemList;
		this.hasItemMapByName = hasItemMapByName;
		this.hasItemMapByUuid = hasItemMapByUuid;

		// All cannot be false because there would be no storage for items
		if (!(this.hasItemList || this.hasItemMapByName) && !this.hasItemMapByUuid) {
			// Thrown when all three flags are false. From here on at least one collection exists,
			// so the final else branches in get, getName, getUuid and contains always have a
			// collection to fall back on.
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY,
					this.getClass().getSimpleName()));
		}

		// Create collection based on support state
		if (this.hasItemList) {
			// The flags are final and each collection is created only here. A disabled collection
			// stays null for the life of the object, so every accessor below checks its flag
			// before touching its field.
			itemList = new ItemArrayList<IBuildFolderHandle>();
		}
		if (this.hasItemMapByName) {
			// The wrapper makes single calls such as get, put, containsKey and size atomic.
			// Iterating keys or values still requires holding the map's own monitor, which is why
			// every scan below is inside synchronized (map).
			itemMapByName = Collections.synchronizedMap(new HashMap<String, IBuildFolderHandle>());
		}
		if (this.hasItemMapByUuid) {
			itemMapByUuid = Collections.synchronizedMap(new HashMap<String, IBuildFolderHandle>());
		}
	}

	/**
	 * Adds a usage identifier to the list of identifiers. Can be unique.
	 * 
	 * @param usage An integer identifier denoting a unique usage for this cached object.
	 */
	public final void addUsage(int usage) {
		usages.add(usage);
	}

	/**
	 * Returns true if the usage has been set for this cache item.
	 * 
	 * @param usage The integer identifier for the usage being tested.
	 * @return True if the usage is valid.
	 */
	public final boolean hasUsage(int usage) {
		return usages.contains(usage);
	}

	/**
	 * Forcibly resets the usage for this object.
	 * 
	 * @param usage An integer identifier denoting a unique usage for this cached object.
	 */
	public final void setUsage(int usage) {
		// Clearing first leaves exactly one usage. addUsage instead accumulates, so after
		// addUsage(1) and addUsage(2), setUsage(3) leaves only 3.
		usages.clear();
		usages.add(usage);
	}

	/**
	 * Returns the cached list for the platform and usage defined. This accesses the cached list and therefore
	 * this object should not be used for add and removes to the cached list.
	 * 
	 * @param platform The platform for the cached list associated with the usage.
	 * @param usage The usage for the cached list associated with the platform.
	 * @return The list associated
	 */
	public final List<IBuildFolderHandle> getPlatformEntry(Platform platform, Integer usage) {
		if (platformLists.containsKey(platform)) {
			// Returns null both when the platform is absent and when the platform exists but the
			// usage does not. It also returns null when null was stored for that usage, so use
			// hasPlatformEntry(platform, usage) to tell those cases apart.
			return platformLists.get(platform).get(usage);
		}
		return null;
	}

	/**
	 * Removes all of the cached entries.
	 */
	public final void clearPlatformEntry() {
		platformLists.clear();
	}

	/**
	 * Returns true if there is a list (or at least an entry) for this platform.
	 * 
	 * @param platform The platform for the cached list associated with the usage.
	 * @return If the cached lists are defined.
	 */
	public final boolean hasPlatformEntry(Platform platform) {
		return platformLists.containsKey(platform);
	}

	/**
	 * Returns true if there is a list for the usage and platform.
	 * 
	 * @param platform The platform for the cached list associated with the usage.
	 * @param usage The usage for the cached list associated with the platform.
	 * @return If the usage has a cached list.
	 */
	public final boolean hasPlatformEntry(Platform platform, Integer usage) {
		if (platformLists.containsKey(platform)) {
			return platformLists.get(platform).containsKey(usage);
		}
		return false;
	}

	/**
	 * Sets the list for the platform and usage provided. Will overwrite anything defined for this usage and platform.
	 * 
	 * @param platform The platform for the cached list associated with the usage.
	 * @param usage The usage for the cached list associated with the platform.
	 * @param items The list of items that are to be cached under this usage and platform.
	 */
	public final void setPlatformEntry(Platform platform, Integer usage, List<IBuildFolderHandle> items) {
		if (!platformLists.containsKey(platform)) {
			platformLists.put(platform, new HashMap<Integer, List<IBuildFolderHandle>>());
		}
		// The list reference is stored as given and replaces any earlier list for this platform
		// and usage. Storing null still makes hasPlatformEntry(platform, usage) return true.
		platformLists.get(platform).put(usage, items);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ITeamRepository getRepository() {
		return repository;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IProcessAreaHandle getProcessArea() {
		return processArea;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final IItemHandle getItemHandle() {
		return itemHandle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getRepositoryId() {
		return repositoryId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getProcessAreaId() {
		return processAreaId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final String getItemHandleId() {
		return itemHandleId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<?> getList() {
		// This returns the live list, or null when no list is kept. Use toItemList for an
		// independent copy.
		return itemList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	@SuppressWarnings("unchecked")
	public final List<IBuildFolderHandle> getItemList() {
		return (List<IBuildFolderHandle>) getList();
	}

	/**
	 * WARNING: This method must not be accessed concurrently with this objects advanced modification methods if
	 * actually synchronized on this objects itemMapByName.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, IBuildFolderHandle> getItemMapByName() {
		// The live map is returned. Callers that iterate it must synchronize on the returned map,
		// as the scans in this class do.
		return itemMapByName;
	}

	/**
	 * WARNING: This method must not be accessed concurrently with this objects advanced modification methods if
	 * actually synchronized on this objects itemMapByUuid.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public final Map<String, IBuildFolderHandle> getItemMapByUuid() {
		return itemMapByUuid;
	}

	/*****************************
	 *
	 * Generic Collection Getters
	 *
	 ****************************/

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getItemList(IBuildFolderHandle)
	 * @see #getItemMapByName(IBuildFolderHandle)
	 * @see #getItemMapByUuid(IBuildFolderHandle)
	 */
	@Override
	public final IBuildFolderHandle get(IBuildFolderHandle item) {
		IBuildFolderHandle result = null;

		// Priority is list, then map by name, then map by UUID. The last branch needs no flag
		// check because the constructor guarantees the UUID map exists when the other two are
		// disabled.
		if (hasItemList) {
			result = getItemList(item);
		} else if (hasItemMapByName) {
			result = getItemMapByName(item);
		} else {
			result = getItemMapByUuid(item);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getName(String)
	 * @see #getUuid(String)
	 */
	@Override
	public final IBuildFolderHandle get(String item) {
		// Is this a UUID string
		if (Verification.isUUID(item)) {
			// Any string that passes Verification.isUUID is treated as a UUID. A folder whose path
			// name has UUID form can therefore only be found through getName.
			return getUuid(item);
		} else {
			return getName(item);
		}
	}

	/**
	 * Looks up an item by its folder path name.
	 * 
	 * @param name The folder path name of the item.
	 * @return The item, or null if it is not cached.
	 */
	@Override
	public final IBuildFolderHandle getName(String name) {
		IBuildFolderHandle result = null;

		if (hasItemMapByName) {
			result = getItemMapByName(name);
		} else {
			// Without a name map, the path is resolved against the repository and process area
			// that are set on this object. The hit is then matched by UUID, so each call costs a
			// repository query.
			result = getItemListByName(name);
		}

		return result;
	}

	/**
	 * Looks up an item by its UUID string.
	 * 
	 * @param uuid The UUID string of the item.
	 * @return The item, or null if it is not cached.
	 */
	@Override
	public final IBuildFolderHandle getUuid(String uuid) {
		IBuildFolderHandle result = null;

		if (hasItemMapByUuid) {
			result = getItemMapByUuid(uuid);
		} else {
			result = getItemListByUuid(uuid);
		}

		return result;
	}

	/*************************
	 *
	 * ArrayList Collection
	 *
	 ************************/

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getItemList(int)
	 * @see #getItemList(IBuildFolderHandle)
	 * @see #getItemListByName(String)
	 * @see #getItemListByUuid(String)
	 */
	@Override
	public final IBuildFolderHandle getItemList(int location) {
		IBuildFolderHandle result = null;

		if (hasItemList) {
			synchronized (itemList) {
				// Check if the item exists
				if (location < itemList.size()) {
					result = itemList.get(location);
				}
				// No else because already assigned to null
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getItemList(int)
	 * @see #getItemList(IBuildFolderHandle)
	 * @see #getItemListByName(String)
	 * @see #getItemListByUuid(String)
	 */
	@Override
	public final IBuildFolderHandle getItemList(IBuildFolderHandle item) {
		IBuildFolderHandle result = null;

		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.get(item);
			}
			// No else because already assigned to null
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getItemList(int)
	 * @see #getItemList(IBuildFolderHandle)
	 * @see #getItemListByName(String)
	 * @see #getItemListByUuid(String)
	 */
	@Override
	public final IBuildFolderHandle getItemListByName(String name) {
		IBuildFolderHandle result = null;

		if (name != null) {
			IBuildFolderHandle handle = BuildFolder.findBuildFolderViaPath(repository, processArea, name);
			if (handle != null) {
				// The cached instance is returned, not the handle found in the repository. A
				// folder that exists in the repository but was never added here still yields null.
				result = getUuid(handle.getItemId().getUuidValue());
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getItemList(int)
	 * @see #getItemList(IBuildFolderHandle)
	 * @see #getItemListByName(String)
	 * @see #getItemListByUuid(String)
	 */
	@Override
	public final IBuildFolderHandle getItemListByUuid(String uuid) {
		IBuildFolderHandle result = null;

		if (uuid != null) {
			// Check if item UUID is in list
			if (hasItemList) {
				synchronized (itemList) {
					for (IBuildFolderHandle item : itemList) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = item;
							break;
						}
					} // No else because already assigned to null, -> continue
				}

				// Check if item UUID is in map by name
			} else if (hasItemMapByName) {
				// Iterating the values of a synchronized map must hold the map's monitor,
				// otherwise a concurrent put can break the iteration.
				synchronized (itemMapByName) {
					for (IBuildFolderHandle item : itemMapByName.values()) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = item;
							break;
						}
					} // No else because already assigned to null, -> continue
				}

				// There is no other collection to be checked so let fall through
			}
		}

		return result;
	}

	/**********************
	 *
	 * Map by Name Object
	 *
	 *********************/

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getItemMapByName(String)
	 * @see #getItemMapByName(IBuildFolderHandle)
	 */
	@Override
	public final IBuildFolderHandle getItemMapByName(String name) {
		IBuildFolderHandle result = null;

		if (hasItemMapByName) {
			result = itemMapByName.get(name);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getItemMapByName(String)
	 * @see #getItemMapByName(IBuildFolderHandle)
	 */
	@Override
	public final IBuildFolderHandle getItemMapByName(IBuildFolderHandle itemArg) {
		IBuildFolderHandle result = null;

		if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (IBuildFolderHandle item : itemMapByName.values()) {
					// This is a linear scan matched by item id, not a key lookup. itemArg must not
					// be null because sameItemId is called on it.
					if (itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				} // No else because already assigned to null, -> continue
			}
		}

		return result;
	}

	/**********************
	 *
	 * Map by Uuid Object
	 *
	 *********************/

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getItemMapByUuid(String)
	 * @see #getItemMapByUuid(IBuildFolderHandle)
	 */
	@Override
	public final IBuildFolderHandle getItemMapByUuid(String uuid) {
		IBuildFolderHandle result = null;

		if (hasItemMapByUuid) {
			result = itemMapByUuid.get(uuid);
		}
		// No else because already assigned to null

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #getItemMapByUuid(String)
	 * @see #getItemMapByUuid(IBuildFolderHandle)
	 */
	@Override
	public final IBuildFolderHandle getItemMapByUuid(IBuildFolderHandle itemArg) {
		IBuildFolderHandle result = null;

		if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (IBuildFolderHandle item : itemMapByUuid.values()) {
					// This is the same scan as the name map version and has the same non-null
					// requirement on itemArg.
					if (itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				} // No else because already assigned to null, -> continue
			}
		}

		return result;
	}

	/*************************
	 *
	 * Collection getters
	 *
	 ************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasRepository() {
		if (repository != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasProcessArea() {
		if (processArea != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasItemHandle() {
		if (itemHandle != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasRepositoryId() {
		if (repositoryId != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasProcessAreaId() {
		if (processAreaId != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasItemHandleId() {
		if (itemHandleId != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasItemList() {
		return hasItemList;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasItemMapByName() {
		return hasItemMapByName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean hasItemMapByUuid() {
		return hasItemMapByUuid;
	}

	/*************************
	 *
	 * Assurance Getters
	 *
	 ************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isPartial() {
		return partial;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isStandard() {
		return standard;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isComplete() {
		return complete;
	}

	/*************************
	 *
	 * Is Empty Getters
	 *
	 ************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isEmpty() {
		// A disabled collection counts as empty. The result therefore reflects only the
		// collections chosen in the constructor.
		if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isItemListEmpty() {
		boolean result = true;

		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.size() == 0;
			}
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isItemMapByNameEmpty() {
		return hasItemMapByName ? itemMapByName.size() == 0 : true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final boolean isItemMapByUuidEmpty() {
		return hasItemMapByUuid ? itemMapByUuid.size() == 0 : true;
	}

	/*************************
	 *
	 * Collection setter
	 *
	 ************************/

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setRepository(ITeamRepository repository) {
		this.repository = repository;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setProcessArea(IProcessAreaHandle processArea) {
		this.processArea = processArea;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setItemHandle(IItemHandle itemHandle) {
		this.itemHandle = itemHandle;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setProcessAreaId(String processAreaId) {
		this.processAreaId = processAreaId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setItemHandleId(String itemHandleId) {
		this.itemHandleId = itemHandleId;
	}

	/*************************
	 *
	 * Assurance Setters
	 *
	 ************************/

	/**
	 * Sets the assurance to PARTIAL.
	 */
	@Override
	public final void setPartial() {
		// Each assurance setter leaves exactly one of the three flags true. Until the first setter
		// runs, all three are false.
		partial = true;
		standard = false;
		complete = false;
	}

	/**
	 * Sets the assurance to STANDARD.
	 */
	@Override
	public final void setStandard() {
		partial = false;
		standard = true;
		complete = false;
	}

	/**
	 * Sets the assurance to COMPLETE.
	 */
	@Override
	public final void setComplete() {
		partial = false;
		standard = false;
		complete = true;
	}

	/*************************
	 *
	 * List Setters
	 *
	 ************************/

	/**
	 * 
	 * @param itemList
	 */
	@Override
	public final void setItemList(List<IBuildFolderHandle> itemList) {
		// Synchronized to ensure both operations succeed
		if (hasItemList) {
			synchronized (this.itemList) {
				this.itemList.clear();
				// Only the contents of the argument are copied in. The cache keeps its own list
				// object, so later changes to the argument do not reach the cache.
				this.itemList.addAll(itemList);
			}
		}
	}

	/**
	 * 
	 * @param itemMapByName
	 */
	@Override
	public final void setItemMapByName(Map<String, IBuildFolderHandle> itemMapByName) {
		// Synchronized to ensure both operations succeed
		if (hasItemMapByName) {
			synchronized (this.itemMapByName) {
				this.itemMapByName.clear();
				// Keys are taken as supplied and are not recomputed from the items. For getName to
				// find an entry, its key must be the folder path name.
				this.itemMapByName.putAll(itemMapByName);
			}
		}
	}

	/**
	 * 
	 * @param itemMapByUuid
	 */
	@Override
	public final void setItemMapByUuid(Map<String, IBuildFolderHandle> itemMapByUuid) {
		// Synchronized to ensure both operations succeed
		if (hasItemMapByUuid) {
			synchronized (this.itemMapByUuid) {
				this.itemMapByUuid.clear();
				this.itemMapByUuid.putAll(itemMapByUuid);
			}
		}
	}

	/*************************
	 *
	 * Convert to List
	 *
	 ************************/

	/**
	 * Copies the item list into an ItemArrayList that is unique to what is being returned.
	 * 
	 * @return The copy of the item list, or null if no list is kept.
	 */
	@Override
	public final List<IBuildFolderHandle> toItemList() {
		List<IBuildFolderHandle> result = null;

		if (hasItemList) {
			synchronized (itemList) {
				// The copy is taken while holding the list's lock, so it reflects a single
				// consistent state of the list.
				result = new ItemArrayList<IBuildFolderHandle>(itemList);
			}
			// No else because already assigned to null
		}

		return result;
	}

	/**
	 * Copies the map by name into a Map that is unique to what is being returned.
	 * 
	 * @return The copy of the map by name, or null if no such map is kept.
	 */
	@Override
	public final Map<String, IBuildFolderHandle> toItemMapByName() {
		Map<String, IBuildFolderHandle> result = null;

		if (hasItemMapByName) {
			// This is a new map. Changes to it do not reach the cache, and later cache changes do
			// not reach it.
			result = new HashMap<String, IBuildFolderHandle>(itemMapByName);
		}

		return result;
	}

	/**
	 * Copies the map by UUID into a Map that is unique to what is being returned.
	 * 
	 * @return The copy of the map by UUID, or null if no such map is kept.
	 */
	@Override
	public final Map<String, IBuildFolderHandle> toItemMapByUuid() {
		Map<String, IBuildFolderHandle> result = null;

		if (hasItemMapByUuid) {
			result = new HashMap<String, IBuildFolderHandle>(itemMapByUuid);
		}

		return result;
	}

	/*************************
	 *
	 * Generic Collection Add
	 *
	 ************************/

	/**
	 * Adds the item to each supported collection. There is no feedback for success or failure.
	 * 
	 * @param item The item to be added.
	 */
	@Override
	public final void add(IBuildFolderHandle item) {
		// Add to each collection
		if (hasItemList) {
			addItemList(item);
		}
		if (hasItemMapByName) {
			// The name key is computed with the repository held by this object, so setRepository
			// has to run before add when the name map is enabled. Two folders with the same path
			// name share one entry, and the later one wins.
			addItemMapByName(BuildFolder.getFolderPathName(repository, item), item);
		}
		if (hasItemMapByUuid) {
			// The UUID key comes from the item's own id, so the same folder added twice overwrites
			// a single entry.
			addItemMapByUuid(item.getItemId().getUuidValue(), item);
		}
	}

	/**
	 * 
	 * @param item The item to be added.
	 * @see #add(IBuildFolderHandle)
	 * @see #addAllItemList(List)
	 */
	@Override
	public final boolean addItemList(IBuildFolderHandle item) {
		boolean result = false;

		if (hasItemList) {
			synchronized (itemList) {
				// Entries that match the item are dropped before the add. Re-adding an item
				// therefore moves it to the end instead of listing it twice.
				itemList.removeAny(item);
				result = itemList.add(item);
			}
		}

		return result;
	}

	/**
	 * 
	 * @param name The unique name the value is to be added under.
	 * @param item The item to be added.
	 * @see #add(IBuildFolderHandle)
	 * @see #addAllItemMapByName(Map)
	 */
	@Override
	public final void addItemMapByName(String name, IBuildFolderHandle item) {
		if (hasItemMapByName) {
			// A null name or a null item is stored as given. An existing entry under the same name
			// is replaced.
			itemMapByName.put(name, item);
		}
	}

	/**
	 * 
	 * @param uuid The unique identifier the value is to be added under.
	 * @param item The item to be added.
	 * @see #add(IBuildFolderHandle)
	 * @see #addAllItemMapByUuid(Map)
	 */
	@Override
	public final void addItemMapByUuid(String uuid, IBuildFolderHandle item) {
		if (hasItemMapByUuid) {
			itemMapByUuid.put(uuid, item);
		}
	}

	/*************************
	 *
	 * Generic Collection Add All
	 *
	 ************************/

	/**
	 * 
	 * @param items The list of items to be added.
	 * @return True for a successful action. False for an unsuccessful action.
	 * @see #add(IBuildFolderHandle)
	 * @see #addItemList(IBuildFolderHandle)
	 */
	@Override
	public final boolean addAllItemList(List<IBuildFolderHandle> items) {
		boolean result = false;

		if (hasItemList) {
			synchronized (itemList) {
				// Only entries already in the cache are removed before the append. Duplicates
				// inside the items argument itself are all appended.
				for (IBuildFolderHandle item : items) {
					if (itemList.contains(item)) {
						itemList.removeAny(item);
					}
				}
				result = itemList.addAll(items);
			}
		}

		return result;
	}

	/**
	 * 
	 * @param items The map of items to be added.
	 * @see #add(IBuildFolderHandle)
	 * @see #addItemMapByName(String, IBuildFolderHandle)
	 */
	@Override
	public final void addAllItemMapByName(Map<String, IBuildFolderHandle> items) {
		if (hasItemMapByName) {
			// Like setItemMapByName, the caller's keys are used unchanged. No entry is added to
			// the list or the UUID map.
			itemMapByName.putAll(items);
		}
	}

	/**
	 * 
	 * @param items The map of items to be added.
	 * @see #add(IBuildFolderHandle)
	 * @see #addItemMapByUuid(String, IBuildFolderHandle)
	 */
	@Override
	public final void addAllItemMapByUuid(Map<String, IBuildFolderHandle> items) {
		if (hasItemMapByUuid) {
			itemMapByUuid.putAll(items);
		}
	}

	/*************************
	 *
	 * Generic Collection Clear
	 *
	 ************************/

	/**
	 * 
	 * @see #clearItemList()
	 * @see #clearItemMapByName()
	 * @see #clearItemMapByUuid()
	 */
	@Override
	public final void clear() {
		clearItemList();
		clearItemMapByName();
		clearItemMapByUuid();
		// Platform lists are dropped together with the root collections, so no cached per-platform
		// list outlives the items it was built from.
		clearPlatformEntry();
	}

	/**
	 * 
	 * @see #clear()
	 */
	@Override
	public final void clearItemList() {
		if (hasItemList) {
			synchronized (itemList) {
				itemList.clear();
			}
		}
	}

	/**
	 * 
	 * @see #clear()
	 */
	@Override
	public final void clearItemMapByName() {
		if (hasItemMapByName) {
			itemMapByName.clear();
		}
	}

	/**
	 * 
	 * @see #clear()
	 */
	@Override
	public final void clearItemMapByUuid() {
		if (hasItemMapByUuid) {
			itemMapByUuid.clear();
		}
	}

	/*************************
	 *
	 * Generic Collection Contains
	 *
	 ************************/

	/**
	 * {@inheritDoc}
	 * 
	 * @see #contains(IBuildFolderHandle)
	 * @see #itemListContains(IBuildFolderHandle)
	 * @see #itemMapByNameContains(IBuildFolderHandle)
	 * @see #itemMapByUuidContains(IBuildFolderHandle)
	 */
	@Override
	public final boolean contains(IBuildFolderHandle item) {
		boolean result = false;

		if (hasItemList) {
			result = itemListContains(item);
		} else if (hasItemMapByName) {
			result = itemMapByNameContains(item);
		} else {
			result = itemMapByUuidContains(item);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #contains(String)
	 * @see #contains(UUID)
	 * @see #containsName(String)
	 * @see #containsUuid(String)
	 * @see #itemListContainsName(String)
	 * @see #itemListContainsUuid(String)
	 * @see #itemMapByNameContains(String)
	 * @see #itemMapByUuidContains(String)
	 */
	@Override
	public final boolean contains(String item) {
		// Is this a UUID string
		if (Verification.isUUID(item)) {
			return containsUuid(item);
		} else {
			return containsName(item);
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @see #contains(String)
	 * @see #contains(UUID)
	 * @see #containsName(String)
	 * @see #containsUuid(String)
	 * @see #itemListContainsName(String)
	 * @see #itemListContainsUuid(String)
	 * @see #itemMapByNameContains(String)
	 * @see #itemMapByUuidContains(String)
	 */
	@Override
	public final boolean contains(UUID item) {
		// item must not be null, because its UUID value is read directly.
		return containsUuid(item.getUuidValue());
	}

	/**
	 * Checks to see if all of the items in the list supplied are in this collections list.
	 * 
	 * @param itemList The list of items to be checked, all must be in this collections list. This can be of type
	 *        IBuildFolderHandle , UUID or String. If nulls exist in the list the check will fail.
	 * @return - True when every item in the list is in this collections list. - False when at least one item in the
	 *         list is null, the list is not of a supported type or an item is not in this collections list.
	 * @see #contains(IBuildFolderHandle)
	 * @see #contains(String)
	 * @see #contains(UUID)
	 */
	@Override
	public final boolean containsAll(List<?> itemList) {
		boolean result = false;

		// A null or empty list returns false, not true.
		if (itemList != null && itemList.size() > 0) {
			boolean search = true;
			// The type of the first element decides how every element is treated. For strings, the
			// first one also decides whether all of them are checked as UUIDs or as names. A null
			// first element matches no branch and gives false.
			Iterator<?> iterator = itemList.iterator();

			// Determine if the list content is of IBuildFolderHandle data type
			if (itemList.get(0) instanceof IBuildFolderHandle) {
				// Search for each IBuildFolderHandle
				while (search && iterator.hasNext()) {
					Object item = iterator.next();
					// The loop stops at the first null or missing item, so for example a list of
					// three handles where the second is not cached returns false after two checks.
					search = item != null && contains((IBuildFolderHandle) item);
				}

			} else if (itemList.get(0) instanceof UUID) {
				// Search for each UUID
				while (search && iterator.hasNext()) {
					Object item = iterator.next();
					search = item != null && contains((UUID) item);
				}

			} else if (itemList.get(0) instanceof String) {
				// Determine if this is a list of UUID strings or name strings
				if (Verification.isUUID((String) itemList.get(0))) {
					// Search for each UUID
					while (search && iterator.hasNext()) {
						Object item = iterator.next();
						search = item != null && containsUuid((String) item);
					}

				} else {
					// Search for each name
					while (search && iterator.hasNext()) {
						Object item = iterator.next();
						search = item != null && containsName((String) item);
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
	 * 
	 * @param name The name of the item that is being searched for.
	 * @return True is the item is in the list, map of any type provided. Otherwise false.
	 * @see #itemListContainsName(String)
	 * @see #itemMapByNameContains(String)
	 */
	@Override
	public final boolean containsName(String name) {
		boolean result = false;

		if (hasItemMapByName) {
			result = itemMapByNameContains(name);
		} else {
			// Without a name map this goes through itemListContainsName, which queries the
			// repository by path on each call.
			result = itemListContainsName(name);
		}

		return result;
	}

	/**
	 * 
	 * @param uuid The UUID of the item that is being searched for.
	 * @return True is the item is in the list, map of any type provided. Otherwise false.
	 * @see #itemListContainsUuid(String)
	 * @see #itemMapByUuidContains(String)
	 */
	@Override
	public final boolean containsUuid(String uuid) {
		boolean result = false;

		if (hasItemMapByUuid) {
			result = itemMapByUuidContains(uuid);
		} else {
			result = itemListContainsUuid(uuid);
		}

		return result;
	}

	/*************************
	 *
	 * ArrayList Collection
	 *
	 ************************/

	/**
	 * {@inheritDoc}
	 * 
	 * Uses IBuildFolderHandle.equals(Object) and IBuildFolderHandle.SameItemId(Object) RTC API to test for the UUID and
	 * item type match. It does not test for matching content.
	 */
	@Override
	public final boolean itemListContains(IBuildFolderHandle item) {
		boolean result = false;

		if (hasItemList) {
			synchronized (itemList) {
				// Membership here uses the list's own contains, while the map variants use
				// sameItemId.
				result = itemList.contains(item);
			}
		}

		return result;
	}

	/**
	 * 
	 * @param name The name of the item that is being searched for.
	 * @return True is the item is in the list, map of any type provided. Otherwise false.
	 * @see #contains(String)
	 * @see #containsName(String)
	 */
	@Override
	public final boolean itemListContainsName(String name) {
		boolean result = false;

		if (name != null) {
			IBuildFolderHandle handle = BuildFolder.findBuildFolderViaPath(repository, processArea, name);
			if (handle != null) {
				// After the repository lookup, presence is decided by UUID against whatever
				// collections are kept. A folder that exists only in the repository still returns
				// false.
				result = containsUuid(handle.getItemId().getUuidValue());
			}
		}

		return result;
	}

	/**
	 * 
	 * @param uuid The UUID of the item that is being searched for.
	 * @return True is the item is in the list, map of any type provided. Otherwise false.
	 * @see #contains(String)
	 * @see #containsUuid(String)
	 */
	@Override
	public final boolean itemListContainsUuid(String uuid) {
		boolean result = false;

		if (uuid != null) {
			// Check if item UUID is in list
			if (hasItemList) {
				synchronized (itemList) {
					for (IBuildFolderHandle item : itemList) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = true;
							break;
						}
					}
				}

				// Check if item UUID is in map by name
			} else if (hasItemMapByName) {
				synchronized (itemMapByName) {
					for (IBuildFolderHandle item : itemMapByName.values()) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = true;
							break;
						}
					}
				}

				// There is no other collection to be checked so let fall through
			}
		}

		return result;
	}

	/**********************
	 *
	 * Map by Name Object
	 *
	 *********************/

	/**
	 * {@inheritDoc}
	 * 
	 * @see #contains(String)
	 * @see #containsName(String)
	 */
	@Override
	public final boolean itemMapByNameContains(String name) {
		boolean result = false;

		if (hasItemMapByName) {
			result = itemMapByName.containsKey(name);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Uses IBuildFolderHandle.SameItemId(Object) RTC API to test for the UUID and item type match. It does not test for
	 * matching content.
	 * 
	 * @see #contains(IBuildFolderHandle)
	 */
	@Override
	public final boolean itemMapByNameContains(IBuildFolderHandle item) {
		boolean result = false;

		if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (IBuildFolderHandle entry : itemMapByName.values()) {
					// Null values are skipped because the maps accept null items through
					// addItemMapByName.
					if (entry != null && entry.sameItemId(item)) {
						result = true;
						break;
					}
					// No else because don't change result
				}
			}
		}

		return result;
	}

	/**********************
	 *
	 * Map by Uuid Object
	 *
	 *********************/

	/**
	 * {@inheritDoc}
	 * 
	 * @see #contains(String)
	 * @see #containsUuid(String)
	 */
	@Override
	public final boolean itemMapByUuidContains(String uuid) {
		boolean result = false;

		if (hasItemMapByUuid) {
			result = itemMapByUuid.containsKey(uuid);
		}

		return result;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * Uses IBuildFolderHandle.SameItemId(Object) RTC API to test for the UUID and item type match. It does not test for
	 * matching content.
	 * 
	 * @see #contains(IBuildFolderHandle)
	 */
	@Override
	public final boolean itemMapByUuidContains(IBuildFolderHandle item) {
		boolean result = false;

		if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (IBuildFolderHandle entry : itemMapByUuid.values()) {
					// Null values are skipped for the same reason as in the name map scan.
					if (entry != null && entry.sameItemId(item)) {
						result = true;
						break;
					}
					// No else because don't change result
				}
			}
		}

		return result;
	}

	/*************************
	 *
	 * ArrayList Collection
	 *
	 ************************/

	/**
	 * 
	 * @param item The item object that is to be removed from the list.
	 * @return True means that the item was removed from the list. False means the item did not exist.
	 * @see #removeItemMapByName(String)
	 * @see #removeItemMapByUuid(String)
	 */
	@Override
	public final boolean removeItemList(IBuildFolderHandle item) {
		boolean result = false;

		if (hasItemList) {
			synchronized (itemList) {
				// Removal touches only the list. Unlike add, it does not cascade, so the map
				// entries must be removed separately by name and UUID.
				result = itemList.remove(item);
			}
		}

		return result;
	}

	/**********************
	 *
	 * Map by Name Object
	 *
	 *********************/

	/**
	 * 
	 * @param name The name value to be removed.
	 * @see #removeItemList(IBuildFolderHandle)
	 */
	@Override
	public final void removeItemMapByName(String name) {
		if (hasItemMapByName) {
			// Only the entry under this exact key is removed. The same item stays in the list and
			// in the UUID map.
			itemMapByName.remove(name);
		}
	}

	/**********************
	 *
	 * Map by Uuid Object
	 *
	 *********************/

	/**
	 * 
	 * @param uuid The UUID value to be removed.
	 * @see #removeItemList(IBuildFolderHandle)
	 */
	@Override
	public final void removeItemMapByUuid(String uuid) {
		if (hasItemMapByUuid) {
			itemMapByUuid.remove(uuid);
		}
	}

}
