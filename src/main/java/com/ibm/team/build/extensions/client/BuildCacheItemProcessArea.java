/*
 * Caches process areas in up to three stores chosen at construction: an ordered list, a map keyed
 * by name and a map keyed by UUID string. Beside the stores it holds repository, process-area and
 * handle context, a partial, standard or complete state, a set of integer usage codes, and
 * per-platform, per-usage result lists. add writes to every enabled store, but each lookup reads
 * one store by a fixed preference and may fall back to a linear scan of another. Each store locks
 * on its own object; the usage set and platform map have no locking.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.process.common.IProcessArea;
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

public class BuildCacheItemProcessArea implements IBuildCacheItem<IProcessArea>, IBuildCachePlatform<IProcessArea> {
	private ITeamRepository repository;
	private IProcessAreaHandle processArea;
	private IItemHandle itemHandle;
	private String repositoryId;
	private String processAreaId;
	private String itemHandleId;
	/**
	 * Only setPartial, setStandard and setComplete change these three flags, and each sets exactly
	 * one of them, so at most one is true; all three stay false until one of those setters runs.
	 */
	private boolean partial;
	private boolean standard;
	private boolean complete;
	/**
	 * These flags are fixed at construction and each store field is non-null exactly when its flag
	 * is true, which is why every accessor checks the flag before touching the store.
	 */
	private final boolean hasItemList;
	private final boolean hasItemMapByName;
	private final boolean hasItemMapByUuid;
	/**
	 * All reads and writes of the list go through synchronized (itemList), including the plain get
	 * in getItemList(int).
	 */
	private ItemArrayList<IProcessArea> itemList;
	/**
	 * The synchronizedMap wrapper makes single get, put and remove calls atomic, but iterating
	 * values() needs the wrapper's own monitor, which the scanning methods take explicitly.
	 */
	private Map<String, IProcessArea> itemMapByName;
	private Map<String, IProcessArea> itemMapByUuid;

	private final Set<Integer> usages = new HashSet<Integer>();
	/**
	 * The outer key is the platform and the inner key is a usage code; inner maps are created
	 * lazily, only by setPlatformEntry.
	 */
	private final Map<Platform, Map<Integer, List<IProcessArea>>> platformLists = new HashMap<IBuildCachePlatform.Platform, Map<Integer,List<IProcessArea>>>();

	/**
	 * Builds only the stores whose flag is true; a disabled store stays null for the object's
	 * whole life.
	 */
	public BuildCacheItemProcessArea(boolean hasItemList, boolean hasItemMapByName, boolean hasItemMapByUuid) throws TeamRepositoryException {
		this.hasItemList = hasItemList;
		this.hasItemMapByName = hasItemMapByName;
		this.hasItemMapByUuid = hasItemMapByUuid;
		if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid) {
			throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, this.getClass().getSimpleName()));
		}
		if (this.hasItemList) {
			this.itemList = new ItemArrayList<IProcessArea>();
		}
		if (this.hasItemMapByName) {
			// synchronizedMap locks on the wrapper it returns, so the synchronized (itemMapByName)
			// blocks below share the monitor with the map's own calls.
			this.itemMapByName = Collections.synchronizedMap(new HashMap<String, IProcessArea>());
		}
		if (this.hasItemMapByUuid) {
			this.itemMapByUuid = Collections.synchronizedMap(new HashMap<String, IProcessArea>());
		}
	}

	/**
	 * Adds to the existing codes, while setUsage replaces them all with one; hasUsage checks
	 * membership only.
	 */
	public final void addUsage(int usage) {
		this.usages.add(usage);
	}

	public final boolean hasUsage(int usage) {
		return this.usages.contains(usage);
	}

	public final void setUsage(int usage) {
		this.usages.clear();
		this.usages.add(usage);
	}

	/**
	 * Returns null both for an unknown platform and for a usage missing under a known platform,
	 * and also when a null list was stored; hasPlatformEntry(platform, usage) tells these apart.
	 */
	public final List<IProcessArea> getPlatformEntry(Platform platform, Integer usage) {
		if (this.platformLists.containsKey(platform)) {
			return this.platformLists.get(platform).get(usage);
		}
		return null;
	}

	public final void clearPlatformEntry() {
		this.platformLists.clear();
	}

	public final boolean hasPlatformEntry(Platform platform) {
		return this.platformLists.containsKey(platform);
	}

	public final boolean hasPlatformEntry(Platform platform, Integer usage) {
		if (this.platformLists.containsKey(platform)) {
			return this.platformLists.get(platform).containsKey(usage);
		}
		return false;
	}

	/**
	 * The list reference is stored as given, not copied. Example: on an empty map,
	 * setPlatformEntry(P, 2, L) creates P -> {2: L}; a later call with P and 2 replaces L, while
	 * one with P and 3 adds a second entry under P.
	 */
	public final void setPlatformEntry(Platform platform, Integer usage, List<IProcessArea> items) {
		if (!this.platformLists.containsKey(platform)) {
			this.platformLists.put(platform, new HashMap<Integer, List<IProcessArea>>());
		}
		this.platformLists.get(platform).put(usage, items);
	}

	@Override
	public final ITeamRepository getRepository() {
		return this.repository;
	}

	@Override
	public final IProcessAreaHandle getProcessArea() {
		return this.processArea;
	}

	@Override
	public final IItemHandle getItemHandle() {
		return this.itemHandle;
	}

	@Override
	public final String getRepositoryId() {
		return this.repositoryId;
	}

	@Override
	public final String getProcessAreaId() {
		return this.processAreaId;
	}

	@Override
	public final String getItemHandleId() {
		return this.itemHandleId;
	}

	/**
	 * Both list getters return the live store, not a copy, so a caller iterating it concurrently
	 * with writers must hold the list's lock; toItemList returns a snapshot instead.
	 */
	@Override
	public final List<?> getList() {
		return this.itemList;
	}

	@Override
	public final List<IProcessArea> getItemList() {
		return this.itemList;
	}

	@Override
	public final Map<String, IProcessArea> getItemMapByName() {
		return this.itemMapByName;
	}

	@Override
	public final Map<String, IProcessArea> getItemMapByUuid() {
		return this.itemMapByUuid;
	}

	@Override
	public final IProcessArea get(IProcessArea item) {
		IProcessArea result = null;
		if (this.hasItemList) {
			result = getItemList(item);
		} else if (this.hasItemMapByName) {
			result = getItemMapByName(item);
		} else {
			result = getItemMapByUuid(item);
		}
		return result;
	}

	@Override
	public final IProcessArea get(String item) {
		if (Verification.isUUID(item)) {
			return getUuid(item);
		}
		return getName(item);
	}

	@Override
	public final IProcessArea getName(String name) {
		IProcessArea result = null;
		if (this.hasItemMapByName) {
			result = getItemMapByName(name);
		} else {
			result = getItemListByName(name);
		}
		return result;
	}

	@Override
	public final IProcessArea getUuid(String uuid) {
		IProcessArea result = null;
		if (this.hasItemMapByUuid) {
			result = getItemMapByUuid(uuid);
		} else {
			result = getItemListByUuid(uuid);
		}
		return result;
	}

	@Override
	public final IProcessArea getItemList(int location) {
		IProcessArea result = null;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				if (location < this.itemList.size()) {
					result = this.itemList.get(location);
				}
			}
		}
		return result;
	}

	@Override
	public final IProcessArea getItemList(IProcessArea item) {
		IProcessArea result = null;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				result = this.itemList.get(item);
			}
		}
		return result;
	}

	@Override
	public final IProcessArea getItemListByName(String name) {
		IProcessArea result = null;
		if (name != null) {
			if (this.hasItemList) {
				synchronized (this.itemList) {
					for (IProcessArea item : this.itemList) {
						if (name.equals(item.getName())) {
							result = item;
							break;
						}
					}
				}
			} else if (this.hasItemMapByUuid) {
				synchronized (this.itemMapByUuid) {
					for (IProcessArea item : this.itemMapByUuid.values()) {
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

	@Override
	public final IProcessArea getItemListByUuid(String uuid) {
		IProcessArea result = null;
		if (uuid != null) {
			if (this.hasItemList) {
				synchronized (this.itemList) {
					for (IProcessArea item : this.itemList) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = item;
							break;
						}
					}
				}
			} else if (this.hasItemMapByName) {
				synchronized (this.itemMapByName) {
					for (IProcessArea item : this.itemMapByName.values()) {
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

	@Override
	public final IProcessArea getItemMapByName(String name) {
		IProcessArea result = null;
		if (this.hasItemMapByName) {
			result = this.itemMapByName.get(name);
		}
		return result;
	}

	@Override
	public final IProcessArea getItemMapByName(IProcessArea itemArg) {
		IProcessArea result = null;
		if (this.hasItemMapByName) {
			synchronized (this.itemMapByName) {
				for (IProcessArea item : this.itemMapByName.values()) {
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
	public final IProcessArea getItemMapByUuid(String uuid) {
		IProcessArea result = null;
		if (this.hasItemMapByUuid) {
			result = this.itemMapByUuid.get(uuid);
		}
		return result;
	}

	@Override
	public final IProcessArea getItemMapByUuid(IProcessArea itemArg) {
		IProcessArea result = null;
		if (this.hasItemMapByUuid) {
			synchronized (this.itemMapByUuid) {
				for (IProcessArea item : this.itemMapByUuid.values()) {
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
	public final boolean hasRepository() {
		if (this.repository != null) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean hasProcessArea() {
		if (this.processArea != null) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean hasItemHandle() {
		if (this.itemHandle != null) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean hasRepositoryId() {
		if (this.repositoryId != null) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean hasProcessAreaId() {
		if (this.processAreaId != null) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean hasItemHandleId() {
		if (this.itemHandleId != null) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean hasItemList() {
		return this.hasItemList;
	}

	@Override
	public final boolean hasItemMapByName() {
		return this.hasItemMapByName;
	}

	@Override
	public final boolean hasItemMapByUuid() {
		return this.hasItemMapByUuid;
	}

	@Override
	public final boolean isPartial() {
		return this.partial;
	}

	@Override
	public final boolean isStandard() {
		return this.standard;
	}

	@Override
	public final boolean isComplete() {
		return this.complete;
	}

	@Override
	public final boolean isEmpty() {
		// True when every enabled store is empty, since a disabled store counts as empty; usages
		// and platform entries are not considered.
		if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) {
			return true;
		}
		return false;
	}

	@Override
	public final boolean isItemListEmpty() {
		boolean result = true;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				result = this.itemList.size() == 0;
			}
		}
		return result;
	}

	@Override
	public final boolean isItemMapByNameEmpty() {
		return this.hasItemMapByName ? this.itemMapByName.size() == 0 : true;
	}

	@Override
	public final boolean isItemMapByUuidEmpty() {
		return this.hasItemMapByUuid ? this.itemMapByUuid.size() == 0 : true;
	}

	@Override
	public final void setRepository( ITeamRepository repository ) {
		this.repository  = repository;
	}

	@Override
	public final void setProcessArea( IProcessAreaHandle processArea ) {
		this.processArea = processArea;
	}

	@Override
	public final void setItemHandle( IItemHandle itemHandle ) {
		this.itemHandle  = itemHandle;
	}

	@Override
	public final void setRepositoryId( String repositoryId ) {
		this.repositoryId = repositoryId;
	}

	@Override
	public final void setProcessAreaId( String processAreaId ) {
		this.processAreaId = processAreaId;
	}

	@Override
	public final void setItemHandleId( String itemHandleId ) {
		this.itemHandleId = itemHandleId;
	}

	@Override
	public final void setPartial() {
		this.partial = true;
		this.standard = false;
		this.complete = false;
	}

	@Override
	public final void setStandard() {
		this.partial = false;
		this.standard = true;
		this.complete = false;
	}

	@Override
	public final void setComplete() {
		this.partial = false;
		this.standard = false;
		this.complete = true;
	}

	@Override
	public final void setItemList( List<IProcessArea> itemList ) {
		if (this.hasItemList) {
			synchronized (this.itemList) {
				this.itemList.clear();
				this.itemList.addAll(itemList);
			}
		}
	}

	@Override
	public final void setItemMapByName( Map<String, IProcessArea> itemMapByName ) {
		if (this.hasItemMapByName) {
			synchronized (this.itemMapByName) {
				this.itemMapByName.clear();
				this.itemMapByName.putAll(itemMapByName);
			}
		}
	}

	@Override
	public final void setItemMapByUuid( Map<String, IProcessArea> itemMapByUuid ) {
		if (this.hasItemMapByUuid) {
			synchronized (this.itemMapByUuid) {
				this.itemMapByUuid.clear();
				this.itemMapByUuid.putAll(itemMapByUuid);
			}
		}
	}

	@Override
	public final List<IProcessArea> toItemList( ) {
		List<IProcessArea> result = null;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				result = new ItemArrayList<IProcessArea>(this.itemList);
			}
		}
		return result;
	}

	@Override
	public final Map<String, IProcessArea> toItemMapByName( ) {
		Map<String, IProcessArea> result = null;
		if (this.hasItemMapByName) {
			// Returns an independent HashMap copy, or null when the name map is disabled.
			result = new HashMap<String, IProcessArea>(this.itemMapByName);
		}
		return result;
	}

	@Override
	public final Map<String, IProcessArea> toItemMapByUuid( ) {
		Map<String, IProcessArea> result = null;
		if (this.hasItemMapByUuid) {
			result = new HashMap<String, IProcessArea>(this.itemMapByUuid);
		}
		return result;
	}

	@Override
	public final void add( IProcessArea item ) {
		if (this.hasItemList) {
			addItemList(item);
		}
		if (this.hasItemMapByName) {
			addItemMapByName(item.getName(), item);
		}
		if (this.hasItemMapByUuid) {
			addItemMapByUuid(item.getItemId().getUuidValue(), item);
		}
	}

	@Override
	public final boolean addItemList( IProcessArea item ) {
		boolean result = false;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				this.itemList.removeAny(item);
				result = this.itemList.add(item);
			}
		}
		return result;
	}

	@Override
	public final void addItemMapByName( String name, IProcessArea item ) {
		if (this.hasItemMapByName) {
			this.itemMapByName.put(name, item);
		}
	}

	@Override
	public final void addItemMapByUuid( String uuid, IProcessArea item ) {
		if (this.hasItemMapByUuid) {
			this.itemMapByUuid.put(uuid, item);
		}
	}

	@Override
	public final boolean addAllItemList( List<IProcessArea> items ) {
		boolean result = false;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				for (IProcessArea item : items) {
					if (this.itemList.contains(item)) {
						this.itemList.removeAny(item);
					}
				}
				result = this.itemList.addAll(items);
			}
		}
		return result;
	}

	@Override
	public final void addAllItemMapByName( Map<String, IProcessArea> items ) {
		if (this.hasItemMapByName) {
			this.itemMapByName.putAll(items);
		}
	}

	@Override
	public final void addAllItemMapByUuid( Map<String, IProcessArea> items ) {
		if (this.hasItemMapByUuid) {
			this.itemMapByUuid.putAll(items);
		}
	}

	@Override
	public final void clear() {
		clearItemList();
		clearItemMapByName();
		clearItemMapByUuid();
		clearPlatformEntry();
	}

	@Override
	public final void clearItemList() {
		if (this.hasItemList) {
			synchronized (this.itemList) {
				this.itemList.clear();
			}
		}
	}

	@Override
	public final void clearItemMapByName() {
		if (this.hasItemMapByName) {
			this.itemMapByName.clear();
		}
	}

	@Override
	public final void clearItemMapByUuid() {
		if (this.hasItemMapByUuid) {
			this.itemMapByUuid.clear();
		}
	}

	@Override
	public final boolean contains(IProcessArea item) {
		boolean result = false;
		if (this.hasItemList) {
			result = itemListContains(item);
		} else if (this.hasItemMapByName) {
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
		}
		return containsName(item);
	}

	@Override
	public final boolean contains(UUID item) {
		return containsUuid(item.getUuidValue());
	}

	@Override
	public final boolean containsAll(List<?> itemList) {
		boolean result = false;
		if (itemList != null && itemList.size() > 0) {
			boolean search = true;
			Iterator<?> iterator = itemList.iterator();
			// Element type is taken from the first entry; a null entry ends the scan
			Object next;
			if (itemList.get(0) instanceof IProcessArea) {
				while (search && iterator.hasNext() && (next = iterator.next()) != null) {
					search = contains((IProcessArea)next);
				}
			} else if (itemList.get(0) instanceof UUID) {
				while (search && iterator.hasNext() && (next = iterator.next()) != null) {
					search = contains((UUID)next);
				}
			} else if (itemList.get(0) instanceof String) {
				if (Verification.isUUID((String)itemList.get(0))) {
					while (search && iterator.hasNext() && (next = iterator.next()) != null) {
						search = containsUuid((String)next);
					}
				} else {
					while (search && iterator.hasNext() && (next = iterator.next()) != null) {
						search = containsName((String)next);
					}
				}
			} else {
				search = false;
			}
			result = search;
		}
		return result;
	}

	@Override
	public final boolean containsName(String name) {
		boolean result = false;
		if (this.hasItemMapByName) {
			result = itemMapByNameContains(name);
		} else {
			result = itemListContainsName(name);
		}
		return result;
	}

	@Override
	public final boolean containsUuid(String uuid) {
		boolean result = false;
		if (this.hasItemMapByUuid) {
			result = itemMapByUuidContains(uuid);
		} else {
			result = itemListContainsUuid(uuid);
		}
		return result;
	}

	@Override
	public final boolean itemListContains( IProcessArea item ) {
		boolean result = false;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				result = this.itemList.contains(item);
			}
		}
		return result;
	}

	@Override
	public final boolean itemListContainsName(String name) {
		boolean result = false;
		if (name != null) {
			if (this.hasItemList) {
				synchronized (this.itemList) {
					for (IProcessArea item : this.itemList) {
						if (name.equals(item.getName())) {
							result = true;
							break;
						}
					}
				}
			} else if (this.hasItemMapByUuid) {
				synchronized (this.itemMapByUuid) {
					for (IProcessArea item : this.itemMapByUuid.values()) {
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

	@Override
	public final boolean itemListContainsUuid(String uuid) {
		boolean result = false;
		if (uuid != null) {
			if (this.hasItemList) {
				synchronized (this.itemList) {
					for (IProcessArea item : this.itemList) {
						if (uuid.equals(item.getItemId().getUuidValue())) {
							result = true;
							break;
						}
					}
				}
			} else if (this.hasItemMapByName) {
				synchronized (this.itemMapByName) {
					for (IProcessArea item : this.itemMapByName.values()) {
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

	@Override
	public final boolean itemMapByNameContains( String name ) {
		boolean result = false;
		if (this.hasItemMapByName) {
			result = this.itemMapByName.containsKey(name);
		}
		return result;
	}

	@Override
	public final boolean itemMapByNameContains( IProcessArea itemArg ) {
		boolean result = false;
		if (this.hasItemMapByName) {
			synchronized (this.itemMapByName) {
				for (IProcessArea item : this.itemMapByName.values()) {
					if (item != null && item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public final boolean itemMapByUuidContains( String uuid ) {
		boolean result = false;
		if (this.hasItemMapByUuid) {
			result = this.itemMapByUuid.containsKey(uuid);
		}
		return result;
	}

	@Override
	public final boolean itemMapByUuidContains( IProcessArea itemArg ) {
		boolean result = false;
		if (this.hasItemMapByUuid) {
			synchronized (this.itemMapByUuid) {
				for (IProcessArea item : this.itemMapByUuid.values()) {
					if (item != null && item.sameItemId(itemArg)) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	@Override
	public final boolean removeItemList( IProcessArea item ) {
		boolean result = false;
		if (this.hasItemList) {
			synchronized (this.itemList) {
				result = this.itemList.remove(item);
			}
		}
		return result;
	}

	@Override
	public final void removeItemMapByName( String name ) {
		if (this.hasItemMapByName) {
			this.itemMapByName.remove(name);
		}
	}

	@Override
	public final void removeItemMapByUuid( String uuid ) {
		if (this.hasItemMapByUuid) {
			this.itemMapByUuid.remove(uuid);
		}
	}
}
