/*
 * Caches system definitions in up to three stores chosen at construction: an ordered list, a map
 * keyed by name, and a map keyed by UUID string. add writes an item into every enabled store.
 * Lookups and membership checks prefer one store and fall back to another, so the stores must be
 * filled consistently, through add or matching set calls, for their answers to agree. Each store
 * is locked on itself for compound steps. Beside the items it holds repository, process-area and
 * handle context, a set of usage bits, a partial/standard/complete state, and per-platform lists
 * keyed by usage.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.client.IBuildCacheItemId;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.enterprise.systemdefinition.common.ISystemDefinition.Platform;
import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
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

public class BuildCacheItemFunction implements IBuildCacheItem<ISystemDefinition>, IBuildCacheItemId<ISystemDefinition>,
		IBuildCachePlatform<ISystemDefinition> {
	private ITeamRepository repository;
	private IProcessAreaHandle processArea;
	private IItemHandle itemHandle;
	private String repositoryId;
	private String processAreaId;
	private String itemHandleId;
	/**
	 * After any of setPartial, setStandard or setComplete, exactly one of these three flags is
	 * true; until one is called, all three are false.
	 */
	private boolean partial;
	private boolean standard;
	private boolean complete;
	/**
	 * These flags are fixed at construction, at least one of them is true, and each one that is
	 * false leaves its store field null.
	 */
	private final boolean hasItemList;
	private final boolean hasItemMapByName;
	private final boolean hasItemMapByUuid;
	private ItemArrayList<ISystemDefinition> itemList;
	private Map<String, ISystemDefinition> itemMapByName;
	private Map<String, ISystemDefinition> itemMapByUuid;
	/**
	 * Usage bits are plain ints: addUsage adds to the set, while setUsage replaces the whole set
	 * with one bit.
	 */
	private final Set<Integer> usages = new HashSet<Integer>();
	/**
	 * Nested as platform, then usage, then list, with no locking of its own; lists are stored as
	 * given.
	 */
	private final Map<Platform, Map<Integer, List<ISystemDefinition>>> platformLists = new HashMap<Platform, Map<Integer, List<ISystemDefinition>>>();
	
	/**
	 * Fails when all three flags are false, so every instance has a store for get and contains to
	 * fall back on; for example, (false, true, false) gives only the name map, leaving getItemList
	 * null and isItemListEmpty true.
	 */
	public BuildCacheItemFunction(boolean hasItemList, boolean hasItemMapByName, boolean hasItemMapByUuid) throws TeamRepositoryException {
		this.hasItemList = hasItemList;
		this.hasItemMapByName = hasItemMapByName;
		this.hasItemMapByUuid = hasItemMapByUuid;
		if (!this.hasItemList && !this.hasItemMapByName && !this.hasItemMapByUuid) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, getClass().getSimpleName(), new Object[0]));
		}
		if (this.hasItemList) {
			this.itemList = new ItemArrayList<ISystemDefinition>();
		}
		if (this.hasItemMapByName) {
			// A synchronized map makes single get and put calls atomic, but iterating values()
			// still needs the map's own lock, which is why the scanning methods below synchronize
			// on it.
			this.itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
		}
		if (this.hasItemMapByUuid) {
			this.itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinition>());
		}
	}
	
	public final void addUsage(int bit) {
		this.usages.add(bit);
	}
	
	public final boolean hasUsage(int bit) {
		return this.usages.contains(bit);
	}

	public final void setUsage(int bit) {
		this.usages.clear();
		this.usages.add(bit);
	}
	
	/**
	 * Returns null when the platform is unknown, when the usage is absent, or when a null list was
	 * stored; hasPlatformEntry(platform, usage) tells these cases apart.
	 */
	public final List<ISystemDefinition> getPlatformEntry(Platform platformName, Integer usage) {
		if (this.platformLists.containsKey(platformName)) {
			return this.platformLists.get(platformName).get(usage);
		}
		return null;
	}

	public final void clearPlatformEntry() {
		this.platformLists.clear();
	}

	public final boolean hasPlatformEntry(Platform platformName) {
		return this.platformLists.containsKey(platformName);
	}
	
	public final boolean hasPlatformEntry(Platform platformName, Integer usage) {
		if (this.platformLists.containsKey(platformName)) {
			return this.platformLists.get(platformName).containsKey(usage);
		}
		return false;
	}
	
	/**
	 * Creates the inner usage map the first time a platform is seen; a second call with the same
	 * platform and usage replaces the earlier list.
	 */
	public final void setPlatformEntry(Platform platformName, Integer usage, List<ISystemDefinition> list) {
		if (!this.platformLists.containsKey(platformName)) {
			this.platformLists.put(platformName, new HashMap<Integer, List<ISystemDefinition>>());
		}
		this.platformLists.get(platformName).put(usage, list);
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
	 * Both getters return the live list field, not a copy, and null when the list store is
	 * disabled; callers who change it bypass the lock, whereas toItemList returns a snapshot.
	 */
	public final List<?> getList() {
		return itemList;
	}

	public final List<ISystemDefinition> getItemList() {
		return itemList;
	}

	public final Map<String, ISystemDefinition> getItemMapByName() {
		return itemMapByName;
	}

	public final Map<String, ISystemDefinition> getItemMapByUuid() {
		return itemMapByUuid;
	}

	/**
	 * Picks one store by priority: the list, then the name map, then the UUID map. The constructor
	 * guarantees that the final branch has a UUID map whenever neither of the others exists.
	 */
	@Override
	public final ISystemDefinition get(ISystemDefinition item) {
		ISystemDefinition result = null;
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
	 * Verification.isUUID routes the string to a UUID lookup or a name lookup, so the string is
	 * never tried both ways.
	 */
	@Override
	public final ISystemDefinition get(String item) {
		if (Verification.isUUID(item)) {
			return getUuid(item);
		} else {
			return getName(item);
		}
	}

	/**
	 * Matches on the id of IFunctionDefinition, so every stored item is cast to that type; an item
	 * of another type would throw ClassCastException.
	 */
	@Override
	public final ISystemDefinition getId(String id) {
		return getItemListById(id);
	}

	/**
	 * Uses a keyed lookup when the name map exists; otherwise getItemListByName scans the list or
	 * the UUID map.
	 */
	@Override
	public final ISystemDefinition getName(String name) {
		ISystemDefinition result = null;
		if (hasItemMapByName) {
			result = getItemMapByName(name);
		} else {
			result = getItemListByName(name);
		}
		return result;
	}

	@Override
	public final ISystemDefinition getUuid(String uuid) {
		ISystemDefinition result = null;
		if (hasItemMapByUuid) {
			result = getItemMapByUuid(uuid);
		} else {
			result = getItemListByUuid(uuid);
		}
		return result;
	}

	/**
	 * An index at or past the end returns null instead of throwing, as does a disabled list store.
	 */
	@Override
	public final ISystemDefinition getItemList(int location) {
		ISystemDefinition result = null;
		if (hasItemList) {
			synchronized (itemList) {
				if (location < itemList.size()) {
					result = itemList.get(location);
				}
			}
		}
		return result;
	}

	@Override
	public final ISystemDefinition getItemList(ISystemDefinition item) {
		ISystemDefinition result = null;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.get(item);
			}
		}
		return result;
	}

	/**
	 * Scans the list if present, else the UUID map; with only a name map, the result is null even
	 * when a matching item is cached.
	 */
	@Override
	public final ISystemDefinition getItemListById(String id) {
		ISystemDefinition result = null;
		if (id != null) {
			if (hasItemList) {
				synchronized (itemList) {
					for (ISystemDefinition item : itemList) {
						if (id.equals(((IFunctionDefinition) item).getId())) {
							result = item;
							break;
						}
					}
				}
			} else if (hasItemMapByUuid) {
				synchronized (itemMapByUuid) {
					for (ISystemDefinition item : itemMapByUuid.values()) {
						if (id.equals(((IFunctionDefinition) item).getId())) {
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
	 * Falls back to the UUID map rather than the name map, because getName uses the name map
	 * directly and only reaches here when it is absent.
	 */
	@Override
	public final ISystemDefinition getItemListByName(String name) {
		ISystemDefinition result = null;
		if (name != null) {
			if (hasItemList) {
				synchronized (itemList) {
					for (ISystemDefinition item : itemList) {
						if (name.equals(item.getName())) {
							result = item;
							break;
						}
					}
				}
			} else if (hasItemMapByUuid) {
				synchronized (itemMapByUuid) {
					for (ISystemDefinition item : itemMapByUuid.values()) {
						if (name.equals(item.getName())) {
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
	 * Compares against each item's UUID value; without a list it scans the name map, which getUuid
	 * never reaches keyed by UUID.
	 */
	@Override
	public final ISystemDefinition getItemListByUuid(String uuid) {
		ISystemDefinition result = null;
		if (uuid != null) {
			if (hasItemList) {
				synchronized (itemList) {
					for (ISystemDefinition item : itemList) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = item;
							break;
						}
					}
				}
			} else if (hasItemMapByName) {
				synchronized (itemMapByName) {
					for (ISystemDefinition item : itemMapByName.values()) {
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
	 * The synchronized map's get is atomic, so no explicit lock is needed for a single lookup.
	 */
	@Override
	public final ISystemDefinition getItemMapByName(String name) {
		ISystemDefinition result = null;
		if (hasItemMapByName) {
			result = itemMapByName.get(name);
		}
		return result;
	}

	/**
	 * Finds the item by sameItemId over all values rather than by key, so it succeeds even if the
	 * item was stored under another name; a null itemArg throws at the first comparison.
	 */
	@Override
	public final ISystemDefinition getItemMapByName(ISystemDefinition itemArg) {
		ISystemDefinition result = null;
		if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (ISystemDefinition item : itemMapByName.values()) {
					if (itemArg.sameItemId((ISystemDefinition) item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public final ISystemDefinition getItemMapByUuid(String uuid) {
		ISystemDefinition result = null;
		if (hasItemMapByUuid) {
			result = itemMapByUuid.get(uuid);
		}
		return result;
	}
	
	@Override
	public final ISystemDefinition getItemMapByUuid(ISystemDefinition itemArg) {
		ISystemDefinition result = null;
		if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (ISystemDefinition item : itemMapByUuid.values()) {
					if (itemArg.sameItemId((ISystemDefinition) item)) {
						result = item;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Each of these reports only whether the matching setter stored a non-null value.
	 */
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
	 * A disabled store counts as empty, so this is true when every enabled store is empty.
	 */
	public final boolean isEmpty() {
		if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) {
			return true;
		}
		return false;
	}

	public final boolean isItemListEmpty() {
		boolean result = true;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.size() == 0;
			}
		}
		return result;
	}

	public final boolean isItemMapByNameEmpty() {
		return hasItemMapByName ? itemMapByName.size() == 0 : true;
	}

	public final boolean isItemMapByUuidEmpty() {
		return hasItemMapByUuid ? itemMapByUuid.size() == 0 : true;
	}

	public final void setRepository(ITeamRepository repository) {
		this.repository = repository;
	}
	
	public final void setProcessArea(IProcessAreaHandle processArea) {
		this.processArea = processArea;
	}
	
	public final void setItemHandle(IItemHandle itemHandle) {
		this.itemHandle = itemHandle;
	}
	
	public final void setRepositoryId(String repositoryId) {
		this.repositoryId = repositoryId;
	}
	
	public final void setProcessAreaId(String processAreaId) {
		this.processAreaId = processAreaId;
	}
	
	public final void setItemHandleId(String itemHandleId) {
		this.itemHandleId = itemHandleId;
	}

	/**
	 * Each state setter clears the other two flags, which keeps the three states mutually
	 * exclusive.
	 */
	public final void setPartial() {
		this.partial = true;
		this.standard = false;
		this.complete = false;
	}

	public final void setStandard() {
		this.partial = false;
		this.standard = true;
		this.complete = false;
	}

	public final void setComplete() {
		this.partial = false;
		this.standard = false;
		this.complete = true;
	}

	/**
	 * Replaces the contents in place under the lock, so other holders of the live list see the new
	 * items; when the list store is disabled, the call does nothing.
	 */
	public final void setItemList(List<ISystemDefinition> itemList) {
		if (hasItemList) {
			synchronized (this.itemList) {
				this.itemList.clear();
				this.itemList.addAll(itemList);
			}
		}
	}

	public final void setItemMapByName(Map<String, ISystemDefinition> itemMapByName) {
		if (hasItemMapByName) {
			synchronized (this.itemMapByName) {
				this.itemMapByName.clear();
				this.itemMapByName.putAll(itemMapByName);
			}
		}
	}
	
	public final void setItemMapByUuid(Map<String, ISystemDefinition> itemMapByUuid) {
		if (hasItemMapByUuid) {
			synchronized (this.itemMapByUuid) {
				this.itemMapByUuid.clear();
				this.itemMapByUuid.putAll(itemMapByUuid);
			}
		}
	}
	
	/**
	 * Copies under the list's lock so the snapshot cannot see a half-applied change; returns null
	 * when the list store is disabled.
	 */
	public final List<ISystemDefinition> toItemList() {
		List<ISystemDefinition> result = null;
		if (hasItemList) {
			synchronized (itemList) {
				result = new ItemArrayList<ISystemDefinition>(itemList);
			}
		}
		return result;
	}

	/**
	 * Returns an independent HashMap, or null when the name store is disabled; later changes to
	 * the cache do not show in it.
	 */
	public final Map<String, ISystemDefinition> toItemMapByName() {
		Map<String, ISystemDefinition> result = null;
		if (hasItemMapByName) {
			result = new HashMap<String, ISystemDefinition>(itemMapByName);
		}
		return result;
	}

	public final Map<String, ISystemDefinition> toItemMapByUuid() {
		Map<String, ISystemDefinition> result = null;
		if (hasItemMapByUuid) {
			result = new HashMap<String, ISystemDefinition>(itemMapByUuid);
		}
		return result;
	}
	
	/**
	 * Keys the name map by getName and the UUID map by the item's UUID value. Two different items
	 * with the same name leave only the second in the name map, while the list and UUID map keep
	 * both.
	 */
	@Override
	public final void add(ISystemDefinition item) {
		if (hasItemList) {
			addItemList(item);
		}
		if (hasItemMapByName) {
			addItemMapByName(item.getName(), item);
		}
		if (hasItemMapByUuid) {
			addItemMapByUuid(item.getItemId().getUuidValue(), item);
		}
	}
	
	/**
	 * Removing any match before adding means that re-adding an item moves it to the end instead of
	 * duplicating it; the return value is that of the add.
	 */
	@Override
	public final boolean addItemList(ISystemDefinition item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				itemList.removeAny((ISystemDefinition) item);
				result = itemList.add(item);
			}
		}
		return result;
	}

	@Override
	public final void addItemMapByName(String name, ISystemDefinition item) {
		if (hasItemMapByName) {
			itemMapByName.put(name, item);
		}
	}

	@Override
	public final void addItemMapByUuid(String uuid, ISystemDefinition item) {
		if (hasItemMapByUuid) {
			itemMapByUuid.put(uuid, item);
		}
	}

	/**
	 * Clears existing matches of every incoming item first, then appends the whole batch in order;
	 * duplicates inside the batch itself are all appended.
	 */
	@Override
	public final boolean addAllItemList(List<ISystemDefinition> items) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				Iterator<ISystemDefinition> iterator = items.iterator();
				while (iterator.hasNext()) {
					ISystemDefinition item = (ISystemDefinition) iterator.next();
					if (itemList.contains(item)) {
						itemList.removeAny(item);
					}
				}
				result = itemList.addAll(items);
			}
		}
		return result;
	}

	@Override
	public final void addAllItemMapByName(Map<String, ISystemDefinition> items) {
		if (hasItemMapByName) {
			itemMapByName.putAll(items);
		}
	}
	
	@Override
	public final void addAllItemMapByUuid(Map<String, ISystemDefinition> items) {
		if (hasItemMapByUuid) {
			itemMapByUuid.putAll(items);
		}
	}

	/**
	 * Also drops all platform lists, but keeps the usage bits, the state flags and the repository,
	 * process-area and handle context.
	 */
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
	
	/**
	 * Uses the same store priority as get(ISystemDefinition), so in a cache whose stores disagree,
	 * the answer depends on which stores were enabled.
	 */
	@Override
	public final boolean contains(ISystemDefinition item) {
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
	public final boolean contains(String item) {
		if (Verification.isUUID(item)) {
			return containsUuid(item);
		} else {
			return containsName(item);
		}
	}

	/**
	 * Reduces the UUID to its string value and reuses the string path; a null argument throws.
	 */
	public final boolean contains(UUID item) {
		return containsUuid(item.getUuidValue());
	}

	/*
	 * The type of the first entry decides how every entry is looked up; the
	 * search stops at the first entry that is missing or null.
	 */
	public final boolean containsAll(List<?> itemList) {
		// A null or empty list gives false, not true. A first entry of another type also gives
		// false. Later entries are cast to the first entry's type, so a mixed list throws
		// ClassCastException. A null entry ends the loop with the result from earlier entries, so
		// [found, null] gives true.
		boolean result = false;
		if (itemList != null && itemList.size() > 0) {
			boolean search = true;
			Iterator<?> iterator = itemList.iterator();
			Object element;
			if (itemList.get(0) instanceof ISystemDefinition) {
				while (search && iterator.hasNext() && (element = iterator.next()) != null) {
					search = contains(((ISystemDefinition) element));
				}
			} else if (itemList.get(0) instanceof UUID) {
				while (search && iterator.hasNext() && (element = iterator.next()) != null) {
					search = contains(((UUID) element));
				}
			} else if (itemList.get(0) instanceof String) {
				// The mode is fixed by the first string: for ["a", "b"], both are checked as
				// names; if "a" is present and "b" absent, the result is false.
				if (Verification.isUUID((String) itemList.get(0))) {
					while (search && iterator.hasNext() && (element = iterator.next()) != null) {
						search = containsUuid(((String) element));
					}
				} else {
					while (search && iterator.hasNext() && (element = iterator.next()) != null) {
						search = containsName(((String) element));
					}
				}
			} else {
				search = false;
			}
			result = search;
		}
		return result;
	}

	public final boolean containsId(String id) {
		return itemListContainsId(id);
	}

	/**
	 * Uses a key check on the name map when present; otherwise it scans, as getName does.
	 */
	@Override
	public final boolean containsName(String name) {
		boolean result = false;
		if (hasItemMapByName) {
			result = itemMapByNameContains(name);
		} else {
			result = itemListContainsName(name);
		}
		return result;
	}

	/**
	 * Uses a key check on the UUID map when present; otherwise it scans the list or the name map
	 * for a matching UUID value.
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

	@Override
	public final boolean itemListContains(ISystemDefinition item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.contains(item);
			}
		}
		return result;
	}

	/**
	 * Follows the same store fallback and cast as getItemListById, and returns true instead of the
	 * item.
	 */
	public final boolean itemListContainsId(String id) {
		boolean result = false;
		if (id != null) {
			if (hasItemList) {
				synchronized (itemList) {
					for (ISystemDefinition item : itemList) {
						if (id.equals(((IFunctionDefinition) item).getId())) {
							result = true;
							break;
						}
					}
				}
			} else if (hasItemMapByUuid) {
				synchronized (itemMapByUuid) {
					for (ISystemDefinition item : itemMapByUuid.values()) {
						if (id.equals(((IFunctionDefinition) item).getId())) {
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
	 * Scans the list, else the UUID map; with only a name map, containsName never calls this.
	 */
	public final boolean itemListContainsName(String name) {
		boolean result = false;
		if (name != null) {
			if (hasItemList) {
				synchronized (itemList) {
					for (ISystemDefinition item : itemList) {
						if (name.equals(item.getName())) {
							result = true;
							break;
						}
					}
				}
			} else if (hasItemMapByUuid) {
				synchronized (itemMapByUuid) {
					for (ISystemDefinition item : itemMapByUuid.values()) {
						if (name.equals(item.getName())) {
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
	 * Scans the list, else the name map, comparing each item's UUID value with the argument.
	 */
	public final boolean itemListContainsUuid(String uuid) {
		boolean result = false;
		if (uuid != null) {
			if (hasItemList) {
				synchronized (itemList) {
					for (ISystemDefinition item : itemList) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = true;
							break;
						}
					}
				}
			} else if (hasItemMapByName) {
				synchronized (itemMapByName) {
					for (ISystemDefinition item : itemMapByName.values()) {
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

	public final boolean itemMapByNameContains(String name) {
		boolean result = false;
		if (hasItemMapByName) {
			result = itemMapByName.containsKey(name);
		}
		return result;
	}

	/**
	 * Skips null values, then compares by sameItemId; this holds even when the key differs from
	 * the item's current name.
	 */
	@Override
	public final boolean itemMapByNameContains(ISystemDefinition itemArg) {
		boolean result = false;
		if (hasItemMapByName) {
			synchronized (itemMapByName) {
				for (ISystemDefinition item : itemMapByName.values()) {
					if (item != null && item.sameItemId((ISystemDefinition) itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	public final boolean itemMapByUuidContains(String uuid) {
		boolean result = false;
		if (hasItemMapByUuid) {
			result = itemMapByUuid.containsKey(uuid);
		}
		return result;
	}

	/**
	 * Works like the name-map version over the UUID map's values, so the keys themselves are never
	 * compared.
	 */
	@Override
	public final boolean itemMapByUuidContains(ISystemDefinition itemArg) {
		boolean result = false;
		if (hasItemMapByUuid) {
			synchronized (itemMapByUuid) {
				for (ISystemDefinition item : itemMapByUuid.values()) {
					if (item != null && item.sameItemId((ISystemDefinition) itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Removes only from the list; the maps keep the item until removeItemMapByName and
	 * removeItemMapByUuid are called with its keys.
	 */
	@Override
	public final boolean removeItemList(ISystemDefinition item) {
		boolean result = false;
		if (hasItemList) {
			synchronized (itemList) {
				result = itemList.remove(item);
			}
		}
		return result;
	}

	/**
	 * Removes by key alone, so the list and UUID map still hold the item.
	 */
	public final void removeItemMapByName(String name) {
		if (hasItemMapByName) {
			itemMapByName.remove(name);
		}
	}

	public final void removeItemMapByUuid(String uuid) {
		if (hasItemMapByUuid) {
			itemMapByUuid.remove(uuid);
		}
	}
}
