/*
 * Keeps an in-memory cache of system definition handles in up to three stores chosen once at
 * construction: an ordered list, a map read by name and a map read by UUID string. Lookups and
 * membership tests pick one store by a fixed priority (list, then name map, then UUID map), while
 * `add` writes to every configured store. Every access to the list and every walk over a map's
 * values is wrapped in a `synchronized` block on that store, so callers on different threads can
 * share one cache. Alongside the handles it carries context values (repository, process area, item
 * handle and their id strings), a single partial/standard/complete level, a set of usage numbers
 * and a per-platform, per-usage table of handle lists. None of these extra values takes part in
 * the handle lookups.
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
 * Serves both as a handle cache and as a holder of per-platform results, and every method is
 * final, so subclasses cannot change how the stores are chosen or locked.
 */
public class BuildCacheItemLanguageHandle implements IBuildCacheItem<ISystemDefinitionHandle>, IBuildCachePlatform<ISystemDefinitionHandle> {
    /**
     * Context values stay null until their setters are called; the matching has methods only test
     * for null.
     */
    private ITeamRepository                                                        repository;
    private IProcessAreaHandle                                                     processArea;
    private IItemHandle                                                            itemHandle;

    private String                                                                 repositoryId;
    private String                                                                 processAreaId;
    private String                                                                 itemHandleId;

    /**
     * At most one of these three levels is true at a time, because each setter below sets one and
     * clears the other two; right after construction all three are false.
     */
    private boolean                                                                partial;
    private boolean                                                                standard;
    private boolean                                                                complete;

    /**
     * These flags are fixed for the life of the object and decide which stores exist. Methods that
     * read or change a store test its flag first, so an absent store is simply skipped.
     */
    private final boolean                                                          hasItemList;
    private final boolean                                                          hasItemMapByName;
    private final boolean                                                          hasItemMapByUuid;

    /**
     * A store is null when its flag is false. The plain getters return these fields directly, so
     * they can hand back null.
     */
    private ItemArrayList<ISystemDefinitionHandle>                                 itemList;
    private Map<String, ISystemDefinitionHandle> itemMapByName;
    private Map<String, ISystemDefinitionHandle> itemMapByUuid;

    /**
     * Usage numbers form a set, so adding the same number twice keeps a single entry.
     */
    private final Set<Integer>                                                      usages         = new HashSet<Integer>();
    /**
     * Two-level table from platform to usage number to list. An inner map is created only on the
     * first `setPlatformEntry` for its platform, so every inner map holds at least one entry.
     */
    private final Map<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>> platformLists = new HashMap<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>>();

    /**
     * A wrapper around a class that implements the ISystemDefinitionHandle interface.
     * 
     * @param hasItemList
     * @param hasItemMapByName
     * @param hasItemMapByUuid
     * @throws TeamRepositoryException An exception was detected
     */
    public BuildCacheItemLanguageHandle(boolean hasItemList, boolean hasItemMapByName, boolean hasItemMapByUuid) throws TeamRepositoryException {
        this.hasItemList = hasItemList;
        this.hasItemMapByName = hasItemMapByName;
        this.hasItemMapByUuid = hasItemMapByUuid;

        // Only a cache with just the UUID map is refused here. With all three flags false the
        // check passes, no store is created, and every lookup then answers null or false.
        if ((hasItemList == false) && (hasItemMapByName == false) && (hasItemMapByUuid == true)) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, getClass().getSimpleName()));
        }

        // Each store is allocated only when its flag is set. That keeps the rule that a null store
        // goes with a false flag, and the flag checks elsewhere depend on it.
        if (hasItemList == true) {
            this.itemList = new ItemArrayList<ISystemDefinitionHandle>();
        }

        if (hasItemMapByName == true) {
            // A synchronized map makes single calls such as get, put and containsKey atomic.
            // Walking over its values still needs the explicit lock taken in the loops below.
            this.itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
        }

        if (hasItemMapByUuid == true) {
            this.itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
        }
    }

    // Platform Methods
    public final void addUsage(int usage) {
        // Adds to the existing usages. `setUsage` instead replaces them all with one value.
        this.usages.add(usage);
    }
    
    public final boolean hasUsage(int usage) {
        return this.usages.contains(usage);
    }
    
    /**
     * Clearing first leaves exactly one usage. For example, usages {1, 2} followed by
     * `setUsage(3)` gives {3}.
     */
    public final void setUsage(int usage) {
        this.usages.clear();
        this.usages.add(usage);
    }
    
    /**
     * Will get a single entry.
     * 
     * @param platform The platform we want
     * @param usage The usage we are looking for
     * @return Will return all of the data
     */
    public final List<ISystemDefinitionHandle> getPlatformEntry(ISystemDefinition.Platform platform, Integer usage) {
        // Returns null in two cases that look the same to the caller: the platform has never been
        // set, or it has entries but none for this usage.
        List<ISystemDefinitionHandle> result = null;

        if (this.platformLists.containsKey(platform) == true) {
            result = this.platformLists.get(platform).get(usage);
        }

        return result;
    }
    
    /**
     * Will empty out the platform map
     */
    public final void clearPlatformEntry() {
        // Drops every platform and its inner map, so `hasPlatformEntry` is false for all platforms
        // afterwards. Usages are not touched.
        this.platformLists.clear();
    }

    /**
     * True once any usage has been stored for the platform, because an inner map only exists after
     * a `setPlatformEntry` call.
     */
    public final boolean hasPlatformEntry(ISystemDefinition.Platform platform) {
        return this.platformLists.containsKey(platform);
    }
    
    /**
     * Will return if we have the data available
     * 
     * @param platform The platform we are looking for
     * @param usage The usage we are looking for
     * @return Will return true or false
     */
    public final boolean hasPlatformEntry(ISystemDefinition.Platform platform, Integer usage) {
        boolean result = false;
        
        if (this.platformLists.containsKey(platform) == true) {
            // Tests for the key, not for a non-null value. After `setPlatformEntry(p, 1, null)`
            // this returns true for (p, 1), while `getPlatformEntry(p, 1)` returns null.
            result = this.platformLists.get(platform).containsKey(usage) == true;
        }
        
        return result;
    }
    
    /**
     * Will set the platform entry
     * 
     * @param platform The platform we are setting it for
     * @param usage The usage we are setting it for
     * @param items The list of items
     */
    public final void setPlatformEntry(ISystemDefinition.Platform platform, Integer usage, List<ISystemDefinitionHandle> items) {
        // Creates the inner map for a new platform before the put. Without it, the `get(platform)`
        // below would return null and the put would throw.
        if (this.platformLists.containsKey(platform) == false) {
            this.platformLists.put(platform, new HashMap<Integer, List<ISystemDefinitionHandle>>());
        }
        
        // Stores the caller's list object itself. Changes the caller later makes to that list show
        // up in later `getPlatformEntry` results.
        this.platformLists.get(platform).put(usage, items);
    }

    // Main Methods
    public final ITeamRepository getRepository() {
        return this.repository;
    }

    public final IProcessAreaHandle getProcessArea() {
        return this.processArea;
    }

    public final IItemHandle getItemHandle() {
        return this.itemHandle;
    }

    public final String getRepositoryId() {
        return this.repositoryId;
    }

    public final String getProcessAreaId() {
        return this.processAreaId;
    }

    public final String getItemHandleId() {
        return this.itemHandleId;
    }

    /**
     * Returns the same list object as `getItemList`, typed loosely for the interface. It is null
     * when the cache has no list.
     */
    public final List<?> getList() {
        return this.itemList;
    }

    /**
     * This will return the current ArrayList<ISystemDefinitionHandle>. Any modifications to the list might
     * alter the state of BuildCacheItemLanguageHandle.
     * 
     * @return Will return the existing ArrayList otherwise null.
     */
    public final List<ISystemDefinitionHandle> getItemList() {
        return this.itemList;
    }

    /**
     * This will return the current Map<String, ISystemDefinitionHandle>. Any modifications to the list might
     * alter the state of BuildCacheItemLanguageHandle.
     * 
     * @return Will return the existing Map otherwise null.
     */
    public final Map<String, ISystemDefinitionHandle> getItemMapByName() {
        return this.itemMapByName;
    }

    /**
     * This will return the current Map<String, ISystemDefinitionHandle>. Any modifications to the list might
     * alter the state of BuildCacheItemLanguageHandle.
     * 
     * @return Will return the existing Map otherwise null.
     */
    public final Map<String, ISystemDefinitionHandle> getItemMapByUuid() {
        return this.itemMapByUuid;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#get(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final ISystemDefinitionHandle get(ISystemDefinitionHandle item) {
        ISystemDefinitionHandle result = null;

        // Uses the first store present in the fixed order list, name map, UUID map. When there is
        // no list, the name map is searched by item id, even if a UUID map also exists.
        if (this.hasItemList == true) {
            result = getItemList(item);
        } else
            if (this.hasItemMapByName == true) {
                result = getItemMapByName(item);
            } else {
                result = getItemMapByUuid(item);
            }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#get(java.lang.String)
     */
    @Override
    public final ISystemDefinitionHandle get(String item) {
        // The string's form decides the path: text that `Verification.isUUID` accepts goes to the
        // UUID lookup, and any other text is treated as a name.
        if (Verification.isUUID(item) == true) {
            return getUuid(item);
        }
        return getName(item);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getName(java.lang.String)
     */
    @Override
    public final ISystemDefinitionHandle getName(String name) {
        ISystemDefinitionHandle result = null;

        // Check if we have the map
        if (this.hasItemMapByName == true) {
            // Only the name map can answer a name. Without it, the list fallback always returns
            // null.
            result = getItemMapByName(name);
        } else
            // We just have the list
            {
                result = getItemListByName(name);
            }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getUuid(java.lang.String)
     */
    @Override
    public final ISystemDefinitionHandle getUuid(String uuid) {
        ISystemDefinitionHandle result = null;

        // Check if we have the uuid map
        if (this.hasItemMapByUuid == true) {
            // Without a UUID map this falls back to a linear scan of the list, or of the name
            // map's values when there is no list.
            result = getItemMapByUuid(uuid);
        } else
            // We just have the list
            {
                result = getItemListByUuid(uuid);
            }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getItemList(int)
     */
    @Override
    public final ISystemDefinitionHandle getItemList(int location) {
        ISystemDefinitionHandle result = null;

        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                // Out-of-range positions give null instead of an exception. For a list of size 3,
                // positions 0 to 2 return entries, while -1 and 3 return null.
                if ((location >= 0) && (location < this.itemList.size())) {
                    result = this.itemList.get(location);
                }
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getItemList(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final ISystemDefinitionHandle getItemList(ISystemDefinitionHandle item) {
        ISystemDefinitionHandle result = null;

        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                // Matching is left to the list's own handle lookup. It runs under the same lock as
                // writers so it sees a consistent list.
                result = this.itemList.get(item);
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getItemListByName(java.lang.String)
     */
    @Override
    public final ISystemDefinitionHandle getItemListByName(String name) {
        // Always returns null. Name lookups are only answered through the name map.
        ISystemDefinitionHandle result = null;

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getItemListByUuid(java.lang.String)
     */
    @Override
    public final ISystemDefinitionHandle getItemListByUuid(String uuid) {
        ISystemDefinitionHandle result = null;

        if (uuid != null) {
            // The list is scanned first when present, and otherwise the name map's values. A cache
            // with only a UUID map returns null here, since `getUuid` answers from that map
            // directly. A null uuid also returns null.
            if (this.hasItemList == true) {
                synchronized (this.itemList) {
                    for (ISystemDefinitionHandle item : this.itemList) {
                        if (uuid.equals(item.getItemId().getUuidValue()) == true) {
                            result = item;
                            break;
                        }
                    }
                }
            } else
                if (this.hasItemMapByName == true) {
                    // Walking `values()` of a synchronized map has to hold the map's own lock, or
                    // a concurrent put can break the iteration.
                    synchronized (this.itemMapByName) {
                        for (ISystemDefinitionHandle item : this.itemMapByName.values()) {
                            if (uuid.equals(item.getItemId().getUuidValue()) == true) {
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
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getItemMapByName(java.lang.String)
     */
    @Override
    public final ISystemDefinitionHandle getItemMapByName(String name) {
        ISystemDefinitionHandle result = null;

        if (this.hasItemMapByName == true) {
            // A single get on the synchronized map is atomic, so no explicit lock is needed here.
            result = this.itemMapByName.get(name);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getItemMapByName(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final ISystemDefinitionHandle getItemMapByName(ISystemDefinitionHandle itemArg) {
        ISystemDefinitionHandle result = null;

        if (this.hasItemMapByName == true) {
            synchronized (this.itemMapByName) {
                for (ISystemDefinitionHandle item : this.itemMapByName.values()) {
                    // Compares by item id rather than by map key, so a handle is found whatever
                    // key it was stored under. This costs a full walk of the values.
                    if (itemArg.sameItemId(item) == true) {
                        result = item;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getItemMapByUuid(java.lang.String)
     */
    @Override
    public final ISystemDefinitionHandle getItemMapByUuid(String uuid) {
        ISystemDefinitionHandle result = null;

        if (this.hasItemMapByUuid == true) {
            // Direct keyed get. The key must be the exact UUID string used when the entry was put.
            result = this.itemMapByUuid.get(uuid);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#getItemMapByUuid(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final ISystemDefinitionHandle getItemMapByUuid(ISystemDefinitionHandle itemArg) {
        ISystemDefinitionHandle result = null;

        if (this.hasItemMapByUuid == true) {
            synchronized (this.itemMapByUuid) {
                for (ISystemDefinitionHandle item : this.itemMapByUuid.values()) {
                    if (itemArg.sameItemId(item) == true) {
                        result = item;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /**
     * This method will detect if we have a repository.
     * 
     * @return true or false
     */
    public final boolean hasRepository() {
        // Reports only whether `setRepository` has stored a non-null value. It does not contact
        // the repository.
        if (this.repository != null) {
            return true;
        }
        return false;
    }

    /**
     * This method will detect if we have an IProcessArea
     * 
     * @return true or false
     */
    public final boolean hasProcessArea() {
        if (this.processArea != null) {
            return true;
        }
        return false;
    }

    /**
     * This method will detect if we have an IItemHandle
     * 
     * @return true or false
     */
    public final boolean hasItemHandle() {
        if (this.itemHandle != null) {
            return true;
        }
        return false;
    }

    /**
     * This method will detect if we have an IRepositoryID
     * 
     * @return true or false
     */
    public final boolean hasRepositoryId() {
        if (this.repositoryId != null) {
            return true;
        }
        return false;
    }

    /**
     * This method will detect if we have a process area id
     * 
     * @return true or false
     */
    public final boolean hasProcessAreaId() {
        if (this.processAreaId != null) {
            return true;
        }
        return false;
    }

    /**
     * This method will detect if we have an item handle id
     * 
     * @return true or false
     */
    public final boolean hasItemHandleId() {
        if (this.itemHandleId != null) {
            return true;
        }
        return false;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#hasItemList()
     */
    @Override
    public final boolean hasItemList() {
        return this.hasItemList;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#hasItemMapByName()
     */
    @Override
    public final boolean hasItemMapByName() {
        return this.hasItemMapByName;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#hasItemMapByUuid()
     */
    @Override
    public final boolean hasItemMapByUuid() {
        return this.hasItemMapByUuid;
    }

    public final boolean isPartial() {
        return this.partial;
    }

    public final boolean isStandard() {
        return this.standard;
    }

    public final boolean isComplete() {
        return this.complete;
    }

    public final boolean isEmpty() {
        // Stores that do not exist count as empty. A cache built with no stores always reports
        // empty, and one with a list and a name map is empty only when both hold nothing.
        if ((isItemListEmpty() == true) && (isItemMapByNameEmpty() == true) && (isItemMapByUuidEmpty() == true)) {
            return true;
        }
        return false;
    }

    public final boolean isItemListEmpty() {
        boolean result = true;

        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                // The size is read under the list lock, consistent with the other list accesses.
                result = (this.itemList.size() == 0);
            }
        }

        return result;
    }

    public final boolean isItemMapByNameEmpty() {
        // A missing map counts as empty, which avoids touching the null field.
        return this.hasItemMapByName ? (this.itemMapByName.size() == 0) : true;
    }

    public final boolean isItemMapByUuidEmpty() {
        return this.hasItemMapByUuid ? (this.itemMapByUuid.size() == 0) : true;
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
     * Each level setter turns on its own flag and clears the other two, keeping the
     * at-most-one-true rule.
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

    public final void setItemList(List<ISystemDefinitionHandle> itemList) {
        // Replaces the contents of the existing list rather than the list object, so references
        // handed out earlier by `getItemList` see the new contents. Does nothing when the cache
        // has no list.
        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                this.itemList.clear();
                this.itemList.addAll(itemList);
            }
        }
    }

    public final void setItemMapByName(Map<String, ISystemDefinitionHandle> itemMapByName) {
        // Clear and putAll run under one lock, so other synchronized callers never see the map
        // half-filled.
        if (this.hasItemMapByName == true) {
            synchronized (this.itemMapByName) {
                this.itemMapByName.clear();
                this.itemMapByName.putAll(itemMapByName);
            }
        }
    }

    public final void setItemMapByUuid(Map<String, ISystemDefinitionHandle> itemMapByUuid) {
        if (this.hasItemMapByUuid == true) {
            synchronized (this.itemMapByUuid) {
                this.itemMapByUuid.clear();
                this.itemMapByUuid.putAll(itemMapByUuid);
            }
        }
    }

    /**
     * Will copy the full list into a new list and return it.
     * 
     * @return Will return a list with all of the copied data
     */
    public final List<ISystemDefinitionHandle> toItemList() {
        List<ISystemDefinitionHandle> result = null;

        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                // The snapshot is taken under the lock, so later changes to the cache do not
                // affect it. Returns null when there is no list.
                result = new ItemArrayList<ISystemDefinitionHandle>(this.itemList);
            }
        }

        return result;
    }

    /**
     * Will copy the full map into a new map and return it.
     * 
     * @return Will return a map with all of the copied data
     */
    public final Map<String, ISystemDefinitionHandle> toItemMapByName() {
        Map<String, ISystemDefinitionHandle> result = null;

        if (this.hasItemMapByName == true) {
            // Builds an independent HashMap from the current entries, or returns null when the map
            // does not exist.
            result = new HashMap<String, ISystemDefinitionHandle>(this.itemMapByName);
        }

        return result;
    }

    /**
     * Will copy the full map into a new map and return it.
     * 
     * @return Will return a map with all of the copied data
     */
    public final Map<String, ISystemDefinitionHandle> toItemMapByUuid() {
        Map<String, ISystemDefinitionHandle> result = null;

        if (this.hasItemMapByUuid == true) {
            result = new HashMap<String, ISystemDefinitionHandle>(this.itemMapByUuid);
        }

        return result;
    }

    /**
     * Will add an object to the cache
     * 
     * @param item The item to add
     */
    @Override
    public final void add(ISystemDefinitionHandle item) {
        // Writes to every configured store, unlike the lookups, which read from only one. Each map
        // write replaces any earlier entry under the same key.
        if (this.hasItemList == true) {
            addItemList(item);
        }

        if (this.hasItemMapByName == true) {
            // Both maps are keyed here by the item's UUID string. A name lookup after `add`
            // therefore succeeds only when called with that UUID string.
            addItemMapByName(item.getItemId().getUuidValue(), item);
        }

        if (this.hasItemMapByUuid == true) {
            addItemMapByUuid(item.getItemId().getUuidValue(), item);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#addItemList(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final boolean addItemList(ISystemDefinitionHandle item) {
        boolean result = false;

        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                // `removeAny` and `add` run inside one lock, so no synchronized reader sees the
                // list between the two steps. The result is whatever the list's add reports.
                this.itemList.removeAny(item);
                result = this.itemList.add(item);
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#addItemMapByName(java.lang.String, com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final void addItemMapByName(String name, ISystemDefinitionHandle item) {
        if (this.hasItemMapByName == true) {
            // Put replaces an existing entry with the same name, so the last handle stored under a
            // name wins.
            this.itemMapByName.put(name, item);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#addItemMapByUuid(java.lang.String, com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final void addItemMapByUuid(String uuid, ISystemDefinitionHandle item) {
        if (this.hasItemMapByUuid == true) {
            this.itemMapByUuid.put(uuid, item);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#addAllItemList(java.util.List)
     */
    @Override
    public final boolean addAllItemList(List<ISystemDefinitionHandle> items) {
        boolean result = false;

        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                // Each incoming item already in the list has `removeAny` applied before the bulk
                // add, and the whole sequence holds the list lock.
                for (ISystemDefinitionHandle item : items) {
                    if (this.itemList.contains(item)) {
                        this.itemList.removeAny(item);
                    }
                }
                result = this.itemList.addAll(items);
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#addAllItemMapByName(java.util.Map)
     */
    @Override
    public final void addAllItemMapByName(Map<String, ISystemDefinitionHandle> items) {
        if (this.hasItemMapByName == true) {
            this.itemMapByName.putAll(items);
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#addAllItemMapByUuid(java.util.Map)
     */
    @Override
    public final void addAllItemMapByUuid(Map<String, ISystemDefinitionHandle> items) {
        if (this.hasItemMapByUuid == true) {
            this.itemMapByUuid.putAll(items);
        }
    }

    /**
     * Will clear the entire object and everything in it.
     */
    @Override
    public final void clear() {
        // Empties the three stores and the platform table only. Usages, the level flags and the
        // context values and ids keep their values.
        clearItemList();
        clearItemMapByName();
        clearItemMapByUuid();
        this.clearPlatformEntry();
    }

    public final void clearItemList() {
        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                this.itemList.clear();
            }
        }
    }

    public final void clearItemMapByName() {
        if (this.hasItemMapByName == true) {
            this.itemMapByName.clear();
        }
    }

    public final void clearItemMapByUuid() {
        if (this.hasItemMapByUuid == true) {
            this.itemMapByUuid.clear();
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#contains(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final boolean contains(ISystemDefinitionHandle item) {
        boolean result = false;

        // Uses the same store priority as `get(ISystemDefinitionHandle)`, so both methods always
        // consult the same store.
        if (this.hasItemList == true) {
            result = itemListContains(item);
        } else
            if (this.hasItemMapByName == true) {
                result = itemMapByNameContains(item);
            } else {
                result = itemMapByUuidContains(item);
            }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#contains(java.lang.String)
     */
    @Override
    public final boolean contains(String item) {
        // As in `get(String)`, the string's form decides whether it is checked as a UUID or as a
        // name.
        if (Verification.isUUID(item) == true) {
            return containsUuid(item);
        }
        return containsName(item);
    }

    public final boolean contains(UUID item) {
        // Converts the UUID to its string form and then follows the UUID membership path.
        return containsUuid(item.getUuidValue());
    }

    /**
     * Checks every entry of the list against the cache, using the type of the first entry
     * to decide how to look entries up. The check stops at the first null entry.
     * 
     * @param itemList The entries to look for
     * @return true if all checked entries are cached, otherwise false
     */
    @SuppressWarnings("unchecked")
    public final boolean containsAll(List<?> itemList) {
        boolean result = false;

        // A null or empty list answers false, so a true result always means at least one entry was
        // checked.
        if ((itemList != null) && (itemList.size() > 0)) {
            boolean search = true;
            Iterator<Object> iterator = (Iterator<Object>) itemList.iterator();
            Object item;

            // Only the first element's type picks the check for the whole list. Later elements are
            // cast to that type, so a mixed list throws ClassCastException when it reaches an
            // element of a different type.
            if (itemList.get(0) instanceof ISystemDefinitionHandle) {
                while ((search == true) && (iterator.hasNext() == true) && ((item = iterator.next()) != null)) {
                    search = contains((ISystemDefinitionHandle) item);
                }
            } else
                if (itemList.get(0) instanceof UUID) {
                    while ((search == true) && (iterator.hasNext() == true) && ((item = iterator.next()) != null)) {
                        search = contains((UUID) item);
                    }
                } else
                    if (itemList.get(0) instanceof String) {
                        // The first string's form also decides for every other string. For
                        // ["<uuid>", "name"], the second value is checked as a UUID too.
                        if (Verification.isUUID(((String) itemList.get(0))) == true) {
                            while ((search == true) && (iterator.hasNext() == true) && ((item = iterator.next()) != null)) {
                                search = containsUuid((String) item);
                            }
                        } else {
                            while ((search == true) && (iterator.hasNext() == true) && ((item = iterator.next()) != null)) {
                                search = containsName((String) item);
                            }
                        }
                    } else {
                        // Any type other than a handle, UUID or String makes the whole answer
                        // false without checking anything.
                        search = false;
                    }

            // Each loop stops at the first miss or at the first null element. For [h1, null, h3]
            // with h1 cached, the answer is true and h3 is never checked.
            result = search;
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#containsName(java.lang.String)
     */
    @Override
    public final boolean containsName(String name) {
        boolean result = false;

        // Without the name map, this always answers false, because the list fallback does not
        // support names.
        if (this.hasItemMapByName == true) {
            result = itemMapByNameContains(name);
        } else {
            result = itemListContainsName(name);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#containsUuid(java.lang.String)
     */
    @Override
    public final boolean containsUuid(String uuid) {
        boolean result = false;

        // Without a UUID map, this scans the list or the name map's values through
        // `itemListContainsUuid`.
        if (this.hasItemMapByUuid == true) {
            result = itemMapByUuidContains(uuid);
        } else {
            result = itemListContainsUuid(uuid);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#itemListContains(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final boolean itemListContains(ISystemDefinitionHandle item) {
        boolean result = false;

        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                // The list's own contains decides equality, under the same lock as writers.
                result = this.itemList.contains(item);
            }
        }

        return result;
    }

    // Lookup by name is not supported for the item list
    public final boolean itemListContainsName(String name) {
        boolean result = false;

        return result;
    }

    public final boolean itemListContainsUuid(String uuid) {
        boolean result = false;

        // Follows the same fallback order as `getItemListByUuid` but reports a boolean. A null
        // uuid, or a cache holding only a UUID map, gives false.
        if (uuid != null) {
            if (this.hasItemList == true) {
                synchronized (this.itemList) {
                    for (ISystemDefinitionHandle item : this.itemList) {
                        if (uuid.equals(item.getItemId().getUuidValue()) == true) {
                            result = true;
                            break;
                        }
                    }
                }
            } else
                if (this.hasItemMapByName == true) {
                    synchronized (this.itemMapByName) {
                        for (ISystemDefinitionHandle item : this.itemMapByName.values()) {
                            if (uuid.equals(item.getItemId().getUuidValue()) == true) {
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

        if (this.hasItemMapByName == true) {
            // Checks for the key only, so a name mapped to a null handle still counts as present.
            result = this.itemMapByName.containsKey(name);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#itemMapByNameContains(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final boolean itemMapByNameContains(ISystemDefinitionHandle itemArg) {
        boolean result = false;

        if (this.hasItemMapByName == true) {
            synchronized (this.itemMapByName) {
                for (ISystemDefinitionHandle item : this.itemMapByName.values()) {
                    // Null values in the map are skipped, so a null entry never causes an
                    // exception in the item-id comparison.
                    if ((item != null) && (item.sameItemId(itemArg) == true)) {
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

        if (this.hasItemMapByUuid == true) {
            // Key test only. A handle kept under a different string is not found here; the handle
            // overload walks the values instead.
            result = this.itemMapByUuid.containsKey(uuid);
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#itemMapByUuidContains(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final boolean itemMapByUuidContains(ISystemDefinitionHandle itemArg) {
        boolean result = false;

        if (this.hasItemMapByUuid == true) {
            synchronized (this.itemMapByUuid) {
                for (ISystemDefinitionHandle item : this.itemMapByUuid.values()) {
                    if ((item != null) && (item.sameItemId(itemArg) == true)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.client.IBuildCacheItem#removeItemList(com.ibm.team.repository.common.IItemHandle)
     */
    @Override
    public final boolean removeItemList(ISystemDefinitionHandle item) {
        boolean result = false;

        if (this.hasItemList == true) {
            synchronized (this.itemList) {
                // Reports whatever the list's remove returns for this handle. This removes only
                // from the list, so the same handle stays in the maps until removed there by key.
                result = this.itemList.remove(item);
            }
        }

        return result;
    }

    public final void removeItemMapByName(String name) {
        if (this.hasItemMapByName == true) {
            // Removes by key only. An absent name, or a cache with no name map, is a silent no-op.
            this.itemMapByName.remove(name);
        }
    }

    public final void removeItemMapByUuid(String uuid) {
        if (this.hasItemMapByUuid == true) {
            this.itemMapByUuid.remove(uuid);
        }
    }
}
