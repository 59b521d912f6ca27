/*
 * Caches workspace content items for a build in up to three stores chosen at construction: an
 * ordered item list, a map keyed by name and a map keyed by UUID string. Writes through add go to
 * every enabled store. Reads and containment checks pick one store by a fixed preference, and fall
 * back to a linear scan of another store when the preferred index is disabled. Alongside the items
 * it keeps context fields (repository, process area, item handle and their ids), a mutually
 * exclusive partial/standard/complete state, a set of integer usages, and item lists per platform
 * and usage. The list, and iteration over the maps, are guarded by synchronizing on the collection
 * itself.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.IWorkspaceContent;
import com.ibm.team.build.extensions.common.ItemArrayList;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The set of stores is fixed for the object's life. The three has* flags are final and a disabled
 * store's field stays null, so every accessor checks its flag before touching the collection.
 */
public class BuildCacheItemWorkspace implements IBuildCacheItem<IWorkspaceContent>, IBuildCachePlatform<IWorkspaceContent> {
    /**
     * Context fields start null and are only assigned through the setters below; the matching has*
     * methods report whether each one was set.
     */
    private ITeamRepository                  repository;
    private IProcessAreaHandle               processArea;
    private IItemHandle                      itemHandle;
    private String                           repositoryId;
    private String                           processAreaId;
    private String                           itemHandleId;
    /**
     * At most one of these three flags is true. All start false, and each of setPartial,
     * setStandard and setComplete sets one flag and clears the other two.
     */
    private boolean                          partial;
    private boolean                          standard;
    private boolean                          complete;
    /**
     * These final flags decide which stores exist. They are checked before every store access
     * because a disabled store's field is never created and stays null.
     */
    private final boolean                    hasItemList;
    private final boolean                    hasItemMapByName;
    private final boolean                    hasItemMapByUuid;
    private ItemArrayList<IWorkspaceContent> itemList;
    /**
     * Both maps are Collections.synchronizedMap wrappers, so a single get, put or remove locks
     * internally. Iterating values() still needs an explicit synchronized block on the map, which
     * the scanning methods below hold.
     */
    private Map<String, IWorkspaceContent>   itemMapByName;
    private Map<String, IWorkspaceContent>   itemMapByUuid;
    /**
     * Usage codes attached to this cache entry; it is a set, so adding the same code twice keeps
     * one copy.
     */
    private final Set<Integer>               usages          = new HashSet<Integer>();
    /**
     * Two-level index from platform to usage code to the item list stored for that pair. Inner
     * maps are created lazily by setPlatformEntry, and unlike the item maps these are plain
     * HashMaps with no locking.
     */
    private final Map<Platform, Map<Integer, List<IWorkspaceContent>>> platformLists
                                                             = new HashMap<Platform, Map<Integer, List<IWorkspaceContent>>>();
    
    public BuildCacheItemWorkspace(final boolean hasItemList, final boolean hasItemMapByName, final boolean hasItemMapByUuid)
            throws TeamRepositoryException {
        
        this.hasItemList = hasItemList;
        this.hasItemMapByName = hasItemMapByName;
        this.hasItemMapByUuid = hasItemMapByUuid;
        
        if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid) {
            throw new TeamRepositoryException(NLS.bind(
                Common.COMMON_BUILDCACHE_ITEM_EMPTY,
                getClass().getSimpleName(), new Object[0]));
        }
        
        // Only enabled stores are allocated; for example (true, false, true) creates the list and
        // the UUID map and leaves itemMapByName null.
        if (this.hasItemList) {
            itemList = new ItemArrayList<IWorkspaceContent>();
        }
        if (this.hasItemMapByName) {
            itemMapByName = Collections
                    .synchronizedMap(new HashMap<String, IWorkspaceContent>());
        }
        if (this.hasItemMapByUuid) {
            itemMapByUuid = Collections
                    .synchronizedMap(new HashMap<String, IWorkspaceContent>());
        }
    }
    
    public final void addUsage(final int usage) {
        usages.add(usage);
    }
    
    public final boolean hasUsage(final int usage) {
        return usages.contains(usage);
    }
    
    /**
     * Replaces all existing usages with this one, unlike addUsage which accumulates; after
     * addUsage(1), addUsage(2) and setUsage(3), only 3 remains.
     */
    public final void setUsage(final int usage) {
        usages.clear();
        usages.add(usage);
    }
    
    /**
     * Returns null when the platform has no entry and also when the platform exists but has no
     * list for this usage. A stored null list reads the same way, so use
     * hasPlatformEntry(platform, usage) to tell these cases apart.
     */
    public final List<IWorkspaceContent> getPlatformEntry(final Platform platform,
            final Integer usage) {
        if (platformLists.containsKey(platform)) {
            return platformLists.get(platform).get(usage);
        } else {
            return null;
        }
    }
    
    /**
     * Drops every platform and usage list at once; the usages set itself is not touched.
     */
    public final void clearPlatformEntry() {
        platformLists.clear();
    }
    
    public final boolean hasPlatformEntry(final Platform platform) {
        return platformLists.containsKey(platform);
    }
    
    public final boolean hasPlatformEntry(final Platform platform, final Integer usage) {
        if (platformLists.containsKey(platform)) {
            return platformLists.get(platform).containsKey(usage);
        } else {
            return false;
        }
    }
    
    /**
     * Creates the platform's inner map on first use, then stores the list by reference, replacing
     * any earlier list for the same usage.
     */
    public final void setPlatformEntry(final Platform platform, final Integer usage,
            final List<IWorkspaceContent> items) {
        if (!platformLists.containsKey(platform)) {
            platformLists
                    .put(platform, new HashMap<Integer, List<IWorkspaceContent>>());
        }
        platformLists.get(platform).put(usage, items);
    }
    
    @Override
    public final ITeamRepository getRepository() {
        return repository;
    }
    
    @Override
    public final IProcessAreaHandle getProcessArea() {
        return processArea;
    }
    
    @Override
    public final IItemHandle getItemHandle() {
        return itemHandle;
    }
    
    @Override
    public final String getRepositoryId() {
        return repositoryId;
    }
    
    @Override
    public final String getProcessAreaId() {
        return processAreaId;
    }
    
    @Override
    public final String getItemHandleId() {
        return itemHandleId;
    }
    
    /**
     * Returns the live internal list, not a copy, or null when the list store is disabled. Code
     * that iterates it should synchronize on it as this class does.
     */
    @Override
    public final List<?> getList() {
        return itemList;
    }
    
    @Override
    public final List<IWorkspaceContent> getItemList() {
        return itemList;
    }
    
    /**
     * Live internal synchronized map, or null when disabled; toItemMapByName gives a snapshot
     * instead.
     */
    @Override
    public final Map<String, IWorkspaceContent> getItemMapByName() {
        return itemMapByName;
    }
    
    @Override
    public final Map<String, IWorkspaceContent> getItemMapByUuid() {
        return itemMapByUuid;
    }
    
    /**
     * Looks up the stored instance matching the given item in the first enabled store, in the
     * order list, name map, UUID map. The map variants match by sameItemId over all values rather
     * than by key.
     */
    @Override
    public final IWorkspaceContent get(final IWorkspaceContent item) {
        IWorkspaceContent result = null;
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
    public final IWorkspaceContent get(final String item) {
        if (Verification.isUUID(item)) {
            return getUuid(item);
        } else {
            return getName(item);
        }
    }
    
    @Override
    public final IWorkspaceContent getName(final String name) {
        IWorkspaceContent result = null;
        if (hasItemMapByName) {
            result = getItemMapByName(name);
        } else {
            result = getItemListByName(name);
        }
        
        return result;
    }
    
    @Override
    public final IWorkspaceContent getUuid(final String uuid) {
        IWorkspaceContent result = null;
        if (hasItemMapByUuid) {
            result = getItemMapByUuid(uuid);
        } else {
            result = getItemListByUuid(uuid);
        }
        
        return result;
    }
    
    @Override
    public final IWorkspaceContent getItemList(final int location) {
        IWorkspaceContent result = null;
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
    public final IWorkspaceContent getItemList(final IWorkspaceContent item) {
        IWorkspaceContent result = null;
        if (hasItemList) {
            synchronized (itemList) {
                result = itemList.get(item);
            }
        }
        
        return result;
    }
    
    @Override
    public final IWorkspaceContent getItemListByName(final String name) {
        IWorkspaceContent result = null;
        if (name != null) {
            if (hasItemList) {
                synchronized (itemList) {
                    for (IWorkspaceContent item : itemList) {
                        if (name.equals(item.getName())) {
                            result = item;
                            break; // out of for loop
                        }
                    }
                }
            } else if (hasItemMapByUuid) {
                synchronized (itemMapByUuid) {
                    for (IWorkspaceContent item : itemMapByUuid.values()) {
                        if (name.equals(item.getName())) {
                            result = item;
                            break; // out of for loop
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final IWorkspaceContent getItemListByUuid(final String uuid) {
        IWorkspaceContent result = null;
        if (uuid != null) {
            if (hasItemList) {
                synchronized (itemList) {
                    for (IWorkspaceContent item : itemList) {
                        if (uuid.equals(item.getItemId().getUuidValue())) {
                            result = item;
                            break; // out of for loop
                        }
                    }
                }
            } else if (hasItemMapByName) {
                synchronized (itemMapByName) {
                    for (IWorkspaceContent item : itemMapByName.values()) {
                        if (uuid.equals(item.getItemId().getUuidValue())) {
                            result = item;
                            break; // out of for loop
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final IWorkspaceContent getItemMapByName(final String name) {
        IWorkspaceContent result = null;
        if (hasItemMapByName) {
            result = itemMapByName.get(name);
        }
        
        return result;
    }
    
    @Override
    public final IWorkspaceContent getItemMapByName(final IWorkspaceContent item) {
        IWorkspaceContent result = null;
        if (hasItemMapByName) {
            synchronized (itemMapByName) {
                for (IWorkspaceContent o : itemMapByName.values()) {
                    if (item.sameItemId(o)) {
                        result = o;
                        break; // out of for loop
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final IWorkspaceContent getItemMapByUuid(final String uuid) {
        IWorkspaceContent result = null;
        if (hasItemMapByUuid) {
            result = itemMapByUuid.get(uuid);
        }
        
        return result;
    }
    
    @Override
    public final IWorkspaceContent getItemMapByUuid(final IWorkspaceContent item) {
        IWorkspaceContent result = null;
        if (hasItemMapByUuid) {
            synchronized (itemMapByUuid) {
                for (IWorkspaceContent o : itemMapByUuid.values()) {
                    if (item.sameItemId(o)) {
                        result = o;
                        break; // out of for loop
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final boolean hasRepository() {
        if (repository != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean hasProcessArea() {
        if (processArea != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean hasItemHandle() {
        if (itemHandle != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean hasRepositoryId() {
        if (repositoryId != null) {
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean hasProcessAreaId() {
        if (processAreaId != null) {
            return true;
        }
        return false;
    }
    
    @Override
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
    
    @Override
    public final boolean isPartial() {
        return partial;
    }
    
    @Override
    public final boolean isStandard() {
        return standard;
    }
    
    @Override
    public final boolean isComplete() {
        return complete;
    }
    
    /**
     * Disabled stores count as empty, so a cache with only a list reports empty exactly when the
     * list has no items.
     */
    @Override
    public final boolean isEmpty() {
        if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty()) {
            return true;
        }
        return false;
    }
    
    @Override
    public final boolean isItemListEmpty() {
        boolean result = true;
        if (hasItemList) {
            synchronized (itemList) {
                result = (itemList.size() == 0);
            }
        }
        
        return result;
    }
    
    @Override
    public final boolean isItemMapByNameEmpty() {
        // A disabled map reports true; an enabled one reads its size through the wrapper's
        // internal lock.
        return hasItemMapByName ? (itemMapByName.size() == 0) : true;
    }
    
    @Override
    public final boolean isItemMapByUuidEmpty() {
        return hasItemMapByUuid ? (itemMapByUuid.size() == 0) : true;
    }
    
    @Override
    public final void setRepository(final ITeamRepository repository) {
        this.repository = repository;
    }
    
    @Override
    public final void setProcessArea(final IProcessAreaHandle processArea) {
        this.processArea = processArea;
    }
    
    @Override
    public final void setItemHandle(final IItemHandle itemHandle) {
        this.itemHandle = itemHandle;
    }
    
    @Override
    public final void setRepositoryId(final String repositoryId) {
        this.repositoryId = repositoryId;
    }
    
    @Override
    public final void setProcessAreaId(final String processAreaId) {
        this.processAreaId = processAreaId;
    }
    
    @Override
    public final void setItemHandleId(final String itemHandleId) {
        this.itemHandleId = itemHandleId;
    }
    
    @Override
    public final void setPartial() {
        partial = true;
        standard = false;
        complete = false;
    }
    
    @Override
    public final void setStandard() {
        partial = false;
        standard = true;
        complete = false;
    }
    
    @Override
    public final void setComplete() {
        partial = false;
        standard = false;
        complete = true;
    }
    
    @Override
    public final void setItemList(final List<IWorkspaceContent> itemList) {
        if (hasItemList) {
            synchronized (this.itemList) {
                this.itemList.clear();
                this.itemList.addAll(itemList);
            }
        }
    }
    
    @Override
    public final void setItemMapByName(
            final Map<String, IWorkspaceContent> itemMapByName) {
        if (hasItemMapByName) {
            synchronized (this.itemMapByName) {
                this.itemMapByName.clear();
                this.itemMapByName.putAll(itemMapByName);
            }
        }
    }
    
    @Override
    public final void setItemMapByUuid(
            final Map<String, IWorkspaceContent> itemMapByUuid) {
        if (hasItemMapByUuid) {
            synchronized (this.itemMapByUuid) {
                this.itemMapByUuid.clear();
                this.itemMapByUuid.putAll(itemMapByUuid);
            }
        }
    }
    
    @Override
    public final List<IWorkspaceContent> toItemList() {
        List<IWorkspaceContent> result = null;
        if (hasItemList) {
            synchronized (itemList) {
                // use ItemArrayList copy constructor
                result = new ItemArrayList<IWorkspaceContent>(itemList);
            }
        }
        
        return result;
    }
    
    @Override
    public final Map<String, IWorkspaceContent> toItemMapByName() {
        Map<String, IWorkspaceContent> result = null;
        if (hasItemMapByName) {
            result = new HashMap<String, IWorkspaceContent>(itemMapByName);
        }
        
        return result;
    }
    
    @Override
    public final Map<String, IWorkspaceContent> toItemMapByUuid() {
        Map<String, IWorkspaceContent> result = null;
        if (hasItemMapByUuid) {
            result = new HashMap<String, IWorkspaceContent>(itemMapByUuid);
        }
        
        return result;
    }
    
    @Override
    public final void add(final IWorkspaceContent item) {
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
    
    @Override
    public final boolean addItemList(final IWorkspaceContent item) {
        boolean result = false;
        if (hasItemList) {
            synchronized (itemList) {
                itemList.removeAny(item);
                result = itemList.add(item);
            }
        }
        
        return result;
    }
    
    @Override
    public final void addItemMapByName(final String name, final IWorkspaceContent item) {
        if (hasItemMapByName) {
            itemMapByName.put(name, item);
        }
    }
    
    @Override
    public final void addItemMapByUuid(final String uuid, final IWorkspaceContent item) {
        if (hasItemMapByUuid) {
            itemMapByUuid.put(uuid, item);
        }
    }
    
    @Override
    public final boolean addAllItemList(final List<IWorkspaceContent> items) {
        boolean result = false;
        if (hasItemList) {
            synchronized (itemList) {
                for (IWorkspaceContent item : items) {
                    // since duplicates are not allowed, remove any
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
    public final void addAllItemMapByName(
            final Map<String, IWorkspaceContent> items) {
        if (hasItemMapByName) {
            itemMapByName.putAll(items);
        }
    }
    
    @Override
    public final void addAllItemMapByUuid(
            final Map<String, IWorkspaceContent> items) {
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
    
    @Override
    public final void clearItemList() {
        if (hasItemList) {
            synchronized (itemList) {
                itemList.clear();
            }
        }
    }
    
    @Override
    public final void clearItemMapByName() {
        if (hasItemMapByName) {
            itemMapByName.clear();
        }
    }
    
    @Override
    public final void clearItemMapByUuid() {
        if (hasItemMapByUuid) {
            itemMapByUuid.clear();
        }
    }
    
    @Override
    public final boolean contains(final IWorkspaceContent item) {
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
     * Workspace and handle checks use only the UUID string of the item id, through containsUuid.
     */
    public final boolean contains(final IWorkspace item) {
        return containsUuid(item.getItemId().getUuidValue());
    }
    
    public final boolean contains(final IWorkspaceHandle item) {
        return containsUuid(item.getItemId().getUuidValue());
    }
    
    @Override
    public final boolean contains(final String item) {
        if (Verification.isUUID(item)) {
            return containsUuid(item);
        } else {
            return containsName(item);
        }
    }
    
    @Override
    public final boolean contains(final UUID item) {
        return containsUuid(item.getUuidValue());
    }
    
    @Override
    public final boolean containsAll(final List<?> itemList) {
        boolean result = false;
        if (itemList != null && itemList.size() > 0) {
            boolean search = true;
            Iterator<?> iterator = itemList.iterator();
            if (itemList.get(0) instanceof IWorkspaceContent) {
                while (search && iterator.hasNext()) {
                    IWorkspaceContent o = (IWorkspaceContent) iterator.next();
                    if (o == null) {
                        break;
                    }
                    search = contains(o);
                }
            } else if (itemList.get(0) instanceof IWorkspace) {
                while (search && iterator.hasNext()) {
                    IWorkspace o = (IWorkspace) iterator.next();
                    if (o == null) {
                        break;
                    }
                    search = contains(o);
                }
            } else if (itemList.get(0) instanceof IWorkspaceHandle) {
                while (search && iterator.hasNext()) {
                    IWorkspaceHandle o = (IWorkspaceHandle) iterator.next();
                    if (o == null) {
                        break;
                    }
                    search = contains(o);
                }
            } else if (itemList.get(0) instanceof UUID) {
                while (search && iterator.hasNext()) {
                    UUID o = (UUID) iterator.next();
                    if (o == null) {
                        break;
                    }
                    search = contains(o);
                }
            } else if (itemList.get(0) instanceof String) {
                // For strings, only the first element is tested with isUUID, and the whole list is
                // then checked as UUIDs or as names to match.
                if (Verification.isUUID((String) itemList.get(0))) {
                    while (search && iterator.hasNext()) {
                        String o = (String) iterator.next();
                        if (o == null) {
                            break;
                        }
                        search = containsUuid(o);
                    }
                } else {
                    while (search && iterator.hasNext()) {
                        String o = (String) iterator.next();
                        if (o == null) {
                            break;
                        }
                        search = containsName(o);
                    }
                }
            } else {
                // An element type other than those above makes the result false.
                search = false;
            }
            result = search;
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
        if (hasItemMapByUuid) {
            result = itemMapByUuidContains(uuid);
        } else {
            result = itemListContainsUuid(uuid);
        }
        
        return result;
    }
    
    @Override
    public final boolean itemListContains(final IWorkspaceContent item) {
        boolean result = false;
        if (hasItemList) {
            synchronized (itemList) {
                result = itemList.contains(item);
            }
        }
        
        return result;
    }
    
    @Override
    public final boolean itemListContainsName(final String name) {
        boolean result = false;
        if (name != null) {
            if (hasItemList) {
                synchronized (itemList) {
                    for (IWorkspaceContent item : itemList) {
                        if (name.equals(item.getName())) {
                            result = true;
                            break; // out of for loop
                        }
                    }
                }
            } else if (hasItemMapByUuid) {
                synchronized (itemMapByUuid) {
                    for (IWorkspaceContent item : itemMapByUuid.values()) {
                        if (name.equals(item.getName())) {
                            result = true;
                            break; // out of for loop
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final boolean itemListContainsUuid(final String uuid) {
        boolean result = false;
        if (uuid != null) {
            if (hasItemList) {
                synchronized (itemList) {
                    for (IWorkspaceContent item : itemList) {
                        if (uuid.equals(item.getItemId().getUuidValue())) {
                            result = true;
                            break; // out of for loop
                        }
                    }
                }
            } else if (hasItemMapByName) {
                synchronized (itemMapByName) {
                    for (IWorkspaceContent item : itemMapByName.values()) {
                        if (uuid.equals(item.getItemId().getUuidValue())) {
                            result = true;
                            break; // out of for loop
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final boolean itemMapByNameContains(final String name) {
        boolean result = false;
        if (hasItemMapByName) {
            result = itemMapByName.containsKey(name);
        }
        
        return result;
    }
    
    @Override
    public final boolean itemMapByNameContains(final IWorkspaceContent item) {
        boolean result = false;
        if (hasItemMapByName) {
            synchronized (itemMapByName) {
                for (IWorkspaceContent o : itemMapByName.values()) {
                    if (o != null && o.sameItemId(item)) {
                        result = true;
                        break; // out of for loop
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final boolean itemMapByUuidContains(final String uuid) {
        boolean result = false;
        if (hasItemMapByUuid) {
            result = itemMapByUuid.containsKey(uuid);
        }
        
        return result;
    }
    
    @Override
    public final boolean itemMapByUuidContains(final IWorkspaceContent item) {
        boolean result = false;
        if (hasItemMapByUuid) {
            synchronized (itemMapByUuid) {
                for (IWorkspaceContent o : itemMapByUuid.values()) {
                    if (o != null && o.sameItemId(item)) {
                        result = true;
                        break; // out of for loop
                    }
                }
            }
        }
        
        return result;
    }
    
    @Override
    public final boolean removeItemList(final IWorkspaceContent item) {
        boolean result = false;
        if (hasItemList) {
            synchronized (itemList) {
                result = itemList.remove(item);
            }
        }
        
        return result;
    }
    
    @Override
    public final void removeItemMapByName(final String name) {
        if (hasItemMapByName) {
            itemMapByName.remove(name);
        }
    }
    
    @Override
    public final void removeItemMapByUuid(final String uuid) {
        if (hasItemMapByUuid) {
            itemMapByUuid.remove(uuid);
        }
    }
}
