/*
 * Caches system definition handles in up to three stores fixed at construction: an item list, a
 * map searched by name and a map searched by UUID. The add method writes to every enabled store,
 * while each lookup or contains check reads one store chosen by a fixed preference: the list
 * first, then the name map, then the UUID map for handle arguments, and the matching map with a
 * scan fallback for string arguments. Each compound read or write locks the list or map object
 * itself. Beside the stores it holds context handles and ids, one of three mutually exclusive
 * modes, a set of integer usages and a table of handle lists keyed by platform and usage.
 */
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
 * The three has-flags are final, so the set of enabled stores never changes after construction; a
 * disabled store's field stays null, and every method checks its flag before touching the field.
 */
public class BuildCacheItemVersionHandle implements IBuildCacheItem<ISystemDefinitionHandle>, IBuildCachePlatform<ISystemDefinitionHandle> {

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

	private ItemArrayList<ISystemDefinitionHandle> itemList;
	private Map<String, ISystemDefinitionHandle> itemMapByName;
	private Map<String, ISystemDefinitionHandle> itemMapByUuid;

	/**
	 * Plain HashSet with no locking, unlike the item stores.
	 */
	private final Set<Integer> usages = new HashSet<Integer>();

	/**
	 * Two-level table: platform to usage to handle list. Inner maps are created lazily by
	 * setPlatformEntry.
	 */
	private final Map<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>> platformLists = new HashMap<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>>();

	/**
	 * @param hasList Set to {@code true} to enable the ItemArrayList.
	 * @param hasName Set to {@code true} to enable the ItemMap by Name.
	 * @param hasUuid Set to {@code true} to enable the ItemMap by UUID.
	 * 
	 * @throws TeamRepositoryException Throws an exception if the list parameter and the name map parameter are {@code false} and the
	 *             UUID map parameter is {@code true}.
	 */
	public BuildCacheItemVersionHandle(final boolean hasList, final boolean hasName, final boolean hasUuid) throws TeamRepositoryException {

		super();

		this.hasItemList = hasList;
		this.hasItemMapByName = hasName;
		this.hasItemMapByUuid = hasUuid;

		// Only the UUID-map-only combination is rejected: (false, false, true) throws, while
		// (false, false, false) is accepted and yields a cache whose lookups all return null or
		// false.
		if ((!this.hasItemList) && (!this.hasItemMapByName) && (this.hasItemMapByUuid)) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, this.getClass().getSimpleName()));
		}

		if (hasItemList) {
			itemList = new ItemArrayList<ISystemDefinitionHandle>();
		}

		if (hasItemMapByName) {
			// A synchronized map makes single get, put and remove calls atomic, but iteration over
			// its values still needs an explicit lock on the map, which the scanning methods below
			// take.
			itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
		}

		if (hasItemMapByUuid) {
			itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
		}

	}

	public final void addUsage(final int usage) {
		usages.add(usage);
	}

	public final boolean hasUsage(final int usage) {
		return usages.contains(usage);
	}

	/**
	 * Replaces all existing usages with the single given one, unlike addUsage which accumulates.
	 */
	public final void setUsage(final int usage) {
		usages.clear();
		usages.add(usage);
	}

	/**
	 * Returns null both when the platform has no entry and when the platform exists but the usage
	 * does not, so callers cannot tell those cases apart from the result.
	 */
	public final List<ISystemDefinitionHandle> getPlatformEntry(final ISystemDefinition.Platform platform,
			final Integer usage) {

		if (platformLists.containsKey(platform)) {
			return platformLists.get(platform).get(usage);
		}
		return null;

	}

	public final void clearPlatformEntry() {
		platformLists.clear();
	}

	public final boolean hasPlatformEntry(final ISystemDefinition.Platform platform) {
		return platformLists.containsKey(platform);
	}

	public final boolean hasPlatformEntry(final ISystemDefinition.Platform platform, final Integer usage) {
		if (platformLists.containsKey(platform)) {
			return platformLists.get(platform).containsKey(usage);
		}
		return false;
	}

	/**
	 * Creates the platform's inner map on first use, then stores the given list reference as is,
	 * replacing any list already held for that usage.
	 */
	public final void setPlatformEntry(final ISystemDefinition.Platform platform, final Integer usage,
			final List<ISystemDefinitionHandle> itemList) {

		if (!platformLists.containsKey(platform)) {
			platformLists.put(platform, new HashMap<Integer, List<ISystemDefinitionHandle>>());
		}
		platformLists.get(platform).put(usage, itemList);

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

	/**
	 * Returns the live internal list, not a copy, or null when the list store is disabled; the
	 * same holds for the two map getters below.
	 */
	public final List<?> getList() {
		return itemList;
	}

	public final List<ISystemDefinitionHandle> getItemList() {
		return itemList;
	}

	public final Map<String, ISystemDefinitionHandle> getItemMapByName() {
		return itemMapByName;
	}

	public final Map<String, ISystemDefinitionHandle> getItemMapByUuid() {
		return itemMapByUuid;
	}

	@Override
	public final ISystemDefinitionHandle get(final ISystemDefinitionHandle item) {
		ISystemDefinitionHandle result = null;
		if (hasItemList) {
			result = getItemList(item);
		} else if (hasItemMapByName) {
			result = getItemMapByName(item);
		} else {
			result = getItemMapByUuid(item);
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle get(final String item) {
		if (Verification.isUUID(item)) {
			return getUuid(item);
		}
		return getName(item);
	}

	@Override
	public final ISystemDefinitionHandle getName(final String name) {
		ISystemDefinitionHandle result = null;
		if (hasItemMapByName) {
			result = getItemMapByName(name);
		} else {
			result = getItemListByName(name);
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getUuid(final String uuid) {
		ISystemDefinitionHandle result = null;
		if (hasItemMapByUuid) {
			result = getItemMapByUuid(uuid);
		} else {
			result = getItemListByUuid(uuid);
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getItemList(final int location) {
		ISystemDefinitionHandle result = null;
		if (hasItemList) {
			synchronized (itemList) {
				// Out-of-range positions return null rather than throwing: with three items,
				// locations 0 to 2 resolve, while -1 and 3 give null.
				if ((location >= 0) && (location < itemList.size())) {
					result = itemList.get(location);
				}
			}
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getItemList(final ISystemDefinitionHandle item) {
		ISystemDefinitionHandle result = null;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.get(item);
			}
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getItemListByName(final String name) {
		final ISystemDefinitionHandle result = null;
		// Lookup by name is not supported on the item list
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getItemListByUuid(final String uuid) {
		// Returns the first entry whose item id's UUID value equals the argument, or null. A null
		// uuid returns null before any store is touched.
		ISystemDefinitionHandle result = null;
		if (uuid != null) {
			if (hasItemList) {
				// The list is preferred, and the name map values are scanned only when the list is
				// disabled; the UUID map is never scanned here.
				synchronized (itemList) {
					for (final Iterator<ISystemDefinitionHandle> i = itemList.iterator(); i.hasNext();) {
						final ISystemDefinitionHandle item = i.next();
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = item;
							break;
						}
					}
				}
			} else {
				if (hasItemMapByName) {
					synchronized (itemMapByName) {
						for (final Iterator<ISystemDefinitionHandle> i = itemMapByName.values().iterator(); i.hasNext();) {
							final ISystemDefinitionHandle item = i.next();
							if (uuid.equals(item.getItemId().getUuidValue())) {
								result = item;
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getItemMapByName(final String name) {
		ISystemDefinitionHandle result = null;
		if (hasItemMapByName) {
			// A single get on the synchronized map is atomic, so no explicit lock is taken here.
			result = itemMapByName.get(name);
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getItemMapByName(final ISystemDefinitionHandle itemArg) {
		// Linear scan over the name map's values matching by item id, not by key; itemArg must be
		// non-null because sameItemId is called on it.
		ISystemDefinitionHandle result = null;
		if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (final Iterator<ISystemDefinitionHandle> i = itemMapByName.values().iterator(); i.hasNext();) {
					final ISystemDefinitionHandle item = i.next();
					if (itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getItemMapByUuid(final String uuid) {
		ISystemDefinitionHandle result = null;
		if (hasItemMapByUuid) {
			result = itemMapByUuid.get(uuid);
		}
		return result;
	}

	@Override
	public final ISystemDefinitionHandle getItemMapByUuid(final ISystemDefinitionHandle itemArg) {
		// Same linear scan as the name-map variant, run over the UUID map's values.
		ISystemDefinitionHandle result = null;
		if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (final Iterator<ISystemDefinitionHandle> i = itemMapByUuid.values().iterator(); i.hasNext();) {
					final ISystemDefinitionHandle item = i.next();
					if (itemArg.sameItemId(item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	public final boolean hasRepository() {
		if (repository != null) {
			return true;
		}
		return false;
	}

	public final boolean hasProcessArea() {
		if (processArea != null) {
			return true;
		}
		return false;
	}

	public final boolean hasItemHandle() {
		if (itemHandle != null) {
			return true;
		}
		return false;
	}

	public final boolean hasRepositoryId() {
		if (repositoryId != null) {
			return true;
		}
		return false;
	}

	public final boolean hasProcessAreaId() {
		if (processAreaId != null) {
			return true;
		}
		return false;
	}

	public final boolean hasItemHandleId() {
		if (itemHandleId != null) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean hasItemList() {
		return hasItemList;
	}

	@Override
	public final boolean hasItemMapByName() {
		return hasItemMapByName;
	}

	@Override
	public final boolean hasItemMapByUuid() {
		return hasItemMapByUuid;
	}

	public final boolean isPartial() {
		return partial;
	}

	public final boolean isStandard() {
		return standard;
	}

	public final boolean isComplete() {
		return complete;
	}

	/**
	 * A disabled store counts as empty, so a cache with no stores enabled always reports empty.
	 */
	public final boolean isEmpty() {
		if ((isItemListEmpty()) && (isItemMapByNameEmpty()) && (isItemMapByUuidEmpty())) {
			return true;
		}
		return false;
	}

	public final boolean isItemListEmpty() {
		boolean result = true;
		if (hasItemList) {
			synchronized (itemList) {
				// Size is read under the list lock so it cannot interleave with setItemList's
				// clear and refill.
				result = (itemList.size() == 0) ? true : false;
			}
		}
		return result;
	}

	public final boolean isItemMapByNameEmpty() {
		// Evaluates to true when the name map is disabled, otherwise to whether its size is zero.
		return (hasItemMapByName) ? (itemMapByName.size() == 0) ? true : false : true;
	}

	public final boolean isItemMapByUuidEmpty() {
		return (hasItemMapByUuid) ? (itemMapByUuid.size() == 0) ? true : false : true;
	}

	public final void setRepository(final ITeamRepository repository) {
		this.repository = repository;
	}

	public final void setProcessArea(final IProcessAreaHandle processArea) {
		this.processArea = processArea;
	}

	public final void setItemHandle(final IItemHandle itemHandle) {
		this.itemHandle = itemHandle;
	}

	public final void setRepositoryId(final String id) {
		repositoryId = id;
	}

	public final void setProcessAreaId(final String id) {
		processAreaId = id;
	}

	public final void setItemHandleId(final String id) {
		itemHandleId = id;
	}

	/**
	 * Each of the three mode setters sets its own flag and clears the other two, so at most one
	 * mode is true; before any setter runs, all three are false.
	 */
	public final void setPartial() {
		partial = true;
		standard = false;
		complete = false;
	}

	public final void setStandard() {
		partial = false;
		standard = true;
		complete = false;
	}

	public final void setComplete() {
		partial = false;
		standard = false;
		complete = true;
	}

	/**
	 * Clears and refills under one lock, so a reader holding the same lock sees either the old
	 * contents or the new ones. Nothing happens when the list store is disabled.
	 */
	public final void setItemList(final List<ISystemDefinitionHandle> itemList) {
		if (hasItemList) {
			synchronized (this.itemList) {
				this.itemList.clear();
				this.itemList.addAll(itemList);
			}
		}
	}

	public final void setItemMapByName(final Map<String, ISystemDefinitionHandle> itemMapByName) {
		if (hasItemMapByName) {
			// Locking the synchronized map object holds off its own single-call methods, so the
			// clear and putAll pair runs as one step for them.
			synchronized (this.itemMapByName) {
				this.itemMapByName.clear();
				this.itemMapByName.putAll(itemMapByName);
			}
		}
	}

	public final void setItemMapByUuid(final Map<String, ISystemDefinitionHandle> itemMapByUuid) {
		if (hasItemMapByUuid) {
			synchronized (this.itemMapByUuid) {
				this.itemMapByUuid.clear();
				this.itemMapByUuid.putAll(itemMapByUuid);
			}
		}
	}

	/**
	 * Returns a fresh ItemArrayList copied under the lock, so changes to the result leave the
	 * cache untouched; null when the list is disabled.
	 */
	public final List<ISystemDefinitionHandle> toItemList() {
		List<ISystemDefinitionHandle> result = null;
		if (hasItemList) {
			synchronized (itemList) {
				result = new ItemArrayList<ISystemDefinitionHandle>(itemList);
			}
		}
		return result;
	}

	/**
	 * Returns a new HashMap built from the name map, or null when that store is disabled.
	 */
	public final Map<String, ISystemDefinitionHandle> toItemMapByName() {
		Map<String, ISystemDefinitionHandle> result = null;
		if (hasItemMapByName) {
			result = new HashMap<String, ISystemDefinitionHandle>(itemMapByName);
		}
		return result;
	}

	public final Map<String, ISystemDefinitionHandle> toItemMapByUuid() {
		Map<String, ISystemDefinitionHandle> result = null;
		if (hasItemMapByUuid) {
			result = new HashMap<String, ISystemDefinitionHandle>(itemMapByUuid);
		}
		return result;
	}

	@Override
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

	@Override
	public final boolean addItemList(final ISystemDefinitionHandle item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				// Removal and append happen under one lock so no other locked reader sees the item
				// missing in between.
				itemList.removeAny(item); // drop any other version of the item first
				result = itemList.add(item);
			}
		}
		return result;
	}

	@Override
	public final void addItemMapByName(final String name, final ISystemDefinitionHandle item) {
		if (hasItemMapByName) {
			itemMapByName.put(name, item);
		}
	}

	@Override
	public final void addItemMapByUuid(final String uuid, final ISystemDefinitionHandle item) {
		if (hasItemMapByUuid) {
			itemMapByUuid.put(uuid, item);
		}
	}

	@Override
	public final boolean addAllItemList(final List<ISystemDefinitionHandle> items) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				for (final ISystemDefinitionHandle item : items) {
					if (itemList.contains(item)) {
						itemList.removeAny(item); // drop any other version of the item first
					}
				}
				result = itemList.addAll(items);
			}
		}
		return result;
	}

	@Override
	public final void addAllItemMapByName(final Map<String, ISystemDefinitionHandle> items) {
		if (hasItemMapByName) {
			// Merges into the existing entries; keys already present are overwritten and other
			// entries stay.
			itemMapByName.putAll(items);
		}
	}

	@Override
	public final void addAllItemMapByUuid(final Map<String, ISystemDefinitionHandle> items) {
		if (hasItemMapByUuid) {
			itemMapByUuid.putAll(items);
		}
	}

	@Override
	public final void clear() {
		clearItemList();
		clearItemMapByName();
		clearItemMapByUuid();
		clearPlatformEntry();
	}

	public final void clearItemList() {
		if (hasItemList) {
			synchronized (itemList) {
				itemList.clear();
			}
		}
	}

	public final void clearItemMapByName() {
		if (hasItemMapByName) {
			itemMapByName.clear();
		}
	}

	public final void clearItemMapByUuid() {
		if (hasItemMapByUuid) {
			itemMapByUuid.clear();
		}
	}

	@Override
	public final boolean contains(final ISystemDefinitionHandle item) {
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

	@Override
	public final boolean contains(final String item) {
		if (Verification.isUUID(item)) {
			return containsUuid(item);
		}
		return containsName(item);
	}

	public final boolean contains(final UUID item) {
		return containsUuid(item.getUuidValue());
	}

	/**
	 * The type of the first element decides how all elements are looked up; the search stops at the first {@code null} element.
	 */
	public final boolean containsAll(final List<?> list) {

		// A null or empty list yields false rather than the vacuous true.
		boolean result = false;

		if ((list != null) && (list.size() > 0)) {

			boolean contains = true;
			final Iterator<?> i = list.iterator();

			// The first element's type picks one lookup for the whole list: a handle goes through
			// contains, a UUID through containsUuid, and a String through containsUuid or
			// containsName depending on whether the first string is accepted as a UUID. Any other
			// first type, or a null first element, gives false.
			if (list.get(0) instanceof ISystemDefinitionHandle) {
				while (contains && i.hasNext()) {
					final Object item = i.next();
					// A null element ends the scan with the result so far, so [h1, null, h9]
					// returns true whenever h1 is present, whatever h9 is.
					if (item == null) {
						break;
					}
					contains = contains((ISystemDefinitionHandle) item);
				}
			} else if (list.get(0) instanceof UUID) {
				while (contains && i.hasNext()) {
					final Object item = i.next();
					if (item == null) {
						break;
					}
					contains = contains((UUID) item);
				}
			} else if (list.get(0) instanceof String) {
				if (Verification.isUUID((String) list.get(0))) {
					while (contains && i.hasNext()) {
						final Object item = i.next();
						if (item == null) {
							break;
						}
						contains = containsUuid((String) item);
					}
				} else {
					while (contains && i.hasNext()) {
						final Object item = i.next();
						if (item == null) {
							break;
						}
						contains = containsName((String) item);
					}
				}
			} else {
				contains = false;
			}

			result = contains;
		}

		return result;

	}

	@Override
	public final boolean containsName(final String name) {
		boolean result = false;
		if (hasItemMapByName) {
			result = itemMapByNameContains(name);
		} else {
			result = itemListContainsName(name);
		}
		return result;
	}

	@Override
	public final boolean containsUuid(final String uuid) {
		boolean result = false;
		// Without a UUID map this scans the list, or the name map values when the list is
		// disabled.
		if (hasItemMapByUuid) {
			result = itemMapByUuidContains(uuid);
		} else {
			result = itemListContainsUuid(uuid);
		}
		return result;
	}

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

	public final boolean itemListContainsName(final String name) {
		final boolean result = false;
		// Lookup by name is not supported on the item list
		return result;
	}

	public final boolean itemListContainsUuid(final String uuid) {
		// Mirrors getItemListByUuid but reports only whether a match exists; a null uuid gives
		// false.
		boolean result = false;
		if (uuid != null) {
			if (hasItemList) {
				synchronized (itemList) {
					for (final Iterator<ISystemDefinitionHandle> i = itemList.iterator(); i.hasNext();) {
						final ISystemDefinitionHandle item = i.next();
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = true;
							break;
						}
					}
				}
			} else {
				if (hasItemMapByName) {
					synchronized (itemMapByName) {
						for (final Iterator<ISystemDefinitionHandle> i = itemMapByName.values().iterator(); i.hasNext();) {
							final ISystemDefinitionHandle item = i.next();
							if (uuid.equals(item.getItemId().getUuidValue())) {
								result = true;
								break;
							}
						}
					}
				}
			}
		}
		return result;
	}

	public final boolean itemMapByNameContains(final String name) {
		boolean result = false;
		if (hasItemMapByName) {
			// containsKey tests keys only, unlike the handle overload below, which matches stored
			// values by item id.
			result = itemMapByName.containsKey(name);
		}
		return result;
	}

	@Override
	public final boolean itemMapByNameContains(final ISystemDefinitionHandle itemArg) {
		boolean result = false;
		if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (final Iterator<ISystemDefinitionHandle> i = itemMapByName.values().iterator(); i.hasNext();) {
					final ISystemDefinitionHandle item = i.next();
					// Null values are skipped before sameItemId is called on the stored item with
					// the argument.
					if ((item != null) && (item.sameItemId(itemArg))) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public final boolean itemMapByUuidContains(final String uuid) {
		boolean result = false;
		if (hasItemMapByUuid) {
			result = itemMapByUuid.containsKey(uuid);
		}
		return result;
	}

	@Override
	public final boolean itemMapByUuidContains(final ISystemDefinitionHandle itemArg) {
		boolean result = false;
		if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (final Iterator<ISystemDefinitionHandle> i = itemMapByUuid.values().iterator(); i.hasNext();) {
					final ISystemDefinitionHandle item = i.next();
					if ((item != null) && (item.sameItemId(itemArg))) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public final boolean removeItemList(final ISystemDefinitionHandle item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.remove(item);
			}
		}
		return result;
	}

	/**
	 * Removes by key; a missing key or a disabled map leaves the cache unchanged.
	 */
	public final void removeItemMapByName(final String name) {
		if (hasItemMapByName) {
			itemMapByName.remove(name);
		}
	}

	public final void removeItemMapByUuid(final String uuid) {
		if (hasItemMapByUuid) {
			itemMapByUuid.remove(uuid);
		}
	}

}
