/*
 * Holds a cache of system definition handles in up to three structures chosen once at
 * construction: an ordered list, a map keyed by name and a map keyed by UUID string. Each
 * structure is allocated only when its flag is set. Writers such as add fill every enabled
 * structure, while lookups and contains checks use one structure in a fixed order (list, then name
 * map, then UUID map). When the keyed map is missing, they fall back to linear scans over item
 * UUID values. The list is guarded by synchronizing on itself, and the maps are synchronized
 * wrappers that are also locked while their values are iterated. Alongside the items it records
 * repository, process area and item handle context, integer usages, a partial/standard/complete
 * mode and per-platform, per-usage handle lists.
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
 * Tracks everything we need to know about a build cache item.
 */
@SuppressWarnings({ "rawtypes" })
public class BuildCacheItemDatasetHandle implements IBuildCacheItem<ISystemDefinitionHandle>, IBuildCachePlatform<ISystemDefinitionHandle>
{
    // Context of the cached items; each handle and its id string are set separately, so setting
    // one never fills the other, and each has its own null-check method.
    private ITeamRepository repository;
    private IProcessAreaHandle processArea;
    private IItemHandle itemHandle;
    private String repositoryId;
    private String processAreaId;
    private String itemHandleId;

    // Mode flags; each mode setter below leaves exactly one of them true, but all three stay false
    // until one is called.
    private boolean partial;
    private boolean standard;
    private boolean complete;

    // Fixed at construction; every method checks these flags before touching the matching
    // structure, which is null when its flag is false.
    private final boolean hasItemList;
    private final boolean hasItemMapByName;
    private final boolean hasItemMapByUuid;

    // Stays null unless hasItemList is set; guarded by synchronizing on the list object itself.
    private ItemArrayList<ISystemDefinitionHandle> itemList;
    // Both maps are Collections.synchronizedMap wrappers: single calls are atomic, but iterating
    // values() must hold the map's lock, which is why the scans below synchronize on the map.
    private Map<String, ISystemDefinitionHandle> itemMapByName;
    private Map<String, ISystemDefinitionHandle> itemMapByUuid;

    // Integer usage codes; addUsage accumulates them while setUsage replaces the whole set with
    // one code.
    private final Set<Integer> usages = new HashSet<Integer>();
    // Two-level cache from platform to usage to handle list; these are plain HashMaps with no
    // locking, unlike the item structures.
    private final Map<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>> platformLists = new HashMap<ISystemDefinition.Platform, Map<Integer, List<ISystemDefinitionHandle>>>();

    public BuildCacheItemDatasetHandle(final boolean hasItemList, final boolean hasItemMapByName, final boolean hasItemMapByUuid) throws TeamRepositoryException
    {
        this.hasItemList = hasItemList;
        this.hasItemMapByName = hasItemMapByName;
        this.hasItemMapByUuid = hasItemMapByUuid;

        if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid)
        {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, getClass().getSimpleName(), new Object[0]));
        }

        // Disabled structures remain null and are never dereferenced, because every access is
        // gated on the same flag.
        if (this.hasItemList)
        {
            itemList = new ItemArrayList<ISystemDefinitionHandle>();
        }

        if (this.hasItemMapByName)
        {
            itemMapByName = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
        }

        if (this.hasItemMapByUuid)
        {
            itemMapByUuid = Collections.synchronizedMap(new HashMap<String, ISystemDefinitionHandle>());
        }
    }

    public final void addUsage(final int usage)
    {
        usages.add(usage);
    }

    public final boolean hasUsage(final int usage)
    {
        return usages.contains(usage);
    }

    // Clearing first means hasUsage is afterwards true only for this code; for example, after
    // addUsage(1), setUsage(2) leaves the set holding just 2.
    public final void setUsage(final int usage)
    {
        usages.clear();
        usages.add(usage);
    }

    // Returns null both when the platform has no entry and when the platform exists but that usage
    // was never set; hasPlatformEntry with a usage tells these apart from a stored null list.
    public final List<ISystemDefinitionHandle> getPlatformEntry(ISystemDefinition.Platform platform, Integer usage)
    {
        if (platformLists.containsKey(platform))
        {
            // The inner map's get yields null for a usage not recorded under this platform.
            return platformLists.get(platform).get(usage);
        }

        return null;
    }

    public final void clearPlatformEntry()
    {
        platformLists.clear();
    }

    public final boolean hasPlatformEntry(ISystemDefinition.Platform platform)
    {
        return platformLists.containsKey(platform);
    }

    public final boolean hasPlatformEntry(final ISystemDefinition.Platform platform, Integer usage)
    {
        if (platformLists.containsKey(platform))
        {
            return platformLists.get(platform).containsKey(usage);
        }
        return false;
    }

    // Creates the inner usage map the first time a platform is seen, then stores the caller's list
    // object as given, replacing any list already held for that usage.
    public final void setPlatformEntry(final ISystemDefinition.Platform platform, Integer usage, List<ISystemDefinitionHandle> items)
    {
        if (!platformLists.containsKey(platform))
        {
            platformLists.put(platform, new HashMap<Integer, List<ISystemDefinitionHandle>>());
        }
        platformLists.get(platform).put(usage, items);
    }

    public final ITeamRepository getRepository()
    {
        return repository;
    }

    public final IProcessAreaHandle getProcessArea()
    {
        return processArea;
    }

    public final IItemHandle getItemHandle()
    {
        return itemHandle;
    }

    public final String getRepositoryId()
    {
        return repositoryId;
    }

    public final String getProcessAreaId()
    {
        return processAreaId;
    }

    public final String getItemHandleId()
    {
        return itemHandleId;
    }

    // Both getters hand back the internal list itself, not a copy, so outside iteration should
    // hold its lock as the methods here do; toItemList gives a snapshot instead.
    public final List<?> getList()
    {
        return itemList;
    }

    public final List<ISystemDefinitionHandle> getItemList()
    {
        return itemList;
    }

    // Returns the live synchronized map, or null when that structure is disabled.
    public final Map<String, ISystemDefinitionHandle> getItemMapByName()
    {
        return itemMapByName;
    }

    public final Map<String, ISystemDefinitionHandle> getItemMapByUuid()
    {
        return itemMapByUuid;
    }

    // Only the first enabled structure in the order list, name map, UUID map is asked; if the item
    // sits only in a later structure, the result is still null.
    @Override
    public final ISystemDefinitionHandle get(final ISystemDefinitionHandle item)
    {
        ISystemDefinitionHandle result = null;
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
            // Default to UUID lookups
            result = getItemMapByUuid(item);
        }
        return result;
    }

    // A string that Verification.isUUID accepts is looked up as a UUID and anything else as a
    // name, so a plain text name goes to getName.
    @Override
    public final ISystemDefinitionHandle get(final String item)
    {
        if (Verification.isUUID(item))
        {
            return getUuid(item);
        }
        return getName(item);
    }

    // Without a name map, the fallback getItemListByName returns null, so name lookups need the
    // name map enabled.
    @Override
    public final ISystemDefinitionHandle getName(final String name)
    {
        ISystemDefinitionHandle result = null;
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

    // Uses the keyed map when present; otherwise it scans item UUID values one by one through
    // getItemListByUuid.
    @Override
    public final ISystemDefinitionHandle getUuid(final String uuid)
    {
        ISystemDefinitionHandle result = null;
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

    // An index at or past the end yields null instead of an exception; with three items, location
    // 3 returns null.
    @Override
    public final ISystemDefinitionHandle getItemList(final int location)
    {
        ISystemDefinitionHandle result = null;
        if (hasItemList)
        {
            synchronized (itemList)
            {
                if (location < itemList.size())
                {
                    result = itemList.get(location);
                }
            }
        }
        return result;
    }

    @Override
    public final ISystemDefinitionHandle getItemList(final ISystemDefinitionHandle item)
    {
        ISystemDefinitionHandle result = null;
        if (hasItemList)
        {
            synchronized (itemList)
            {
                result = itemList.get(item);
            }
        }
        return result;
    }

    // Returns null for every input, which makes getName depend entirely on the name map.
    @Override
    public final ISystemDefinitionHandle getItemListByName(final String name)
    {
        ISystemDefinitionHandle result = null;
        /** not available for ISystemDefinition */
        return result;
    }

    // A null uuid returns null at once. Otherwise the string is compared with each item's
    // getItemId().getUuidValue(), scanning the list if enabled or else the name map values, and
    // the first match is returned. The UUID map is not consulted, since getUuid only calls this
    // when that map is absent.
    @Override
    public final ISystemDefinitionHandle getItemListByUuid(final String uuid)
    {
        ISystemDefinitionHandle result = null;
        if (uuid != null)
        {
            if (hasItemList)
            {
                synchronized (itemList)
                {
                    for (ISystemDefinitionHandle item : itemList)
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
                // The map stays locked for the whole scan because iterating a synchronized map's
                // values view is not atomic.
                synchronized (itemMapByName)
                {
                    for (ISystemDefinitionHandle item : itemMapByName.values())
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

    // A single get on the synchronized map needs no extra lock.
    @Override
    public final ISystemDefinitionHandle getItemMapByName(final String name)
    {
        ISystemDefinitionHandle result = null;
        if (hasItemMapByName)
        {
            result = itemMapByName.get(name);
        }
        return result;
    }

    // Matches by sameItemId rather than by key, so it finds the handle whatever key it was stored
    // under, at the cost of scanning all values.
    @Override
    public final ISystemDefinitionHandle getItemMapByName(final ISystemDefinitionHandle itemArg)
    {
        ISystemDefinitionHandle result = null;
        if (hasItemMapByName)
        {
            synchronized (itemMapByName)
            {
                for (ISystemDefinitionHandle item : itemMapByName.values())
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

    @Override
    public final ISystemDefinitionHandle getItemMapByUuid(final String uuid)
    {
        ISystemDefinitionHandle result = null;
        if (hasItemMapByUuid)
        {
            result = itemMapByUuid.get(uuid);
        }
        return result;
    }

    // Same identity scan as the name-map variant, over the UUID map's values.
    @Override
    public final ISystemDefinitionHandle getItemMapByUuid(final ISystemDefinitionHandle itemArg)
    {
        ISystemDefinitionHandle result = null;
        if (hasItemMapByUuid)
        {
            synchronized (itemMapByUuid)
            {
                for (ISystemDefinitionHandle item : itemMapByUuid.values())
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

    // Each of these has methods reports whether the matching setter was last given a non-null
    // value.
    public final boolean hasRepository()
    {
        if (repository != null)
        {
            return true;
        }
        return false;
    }

    public final boolean hasProcessArea()
    {
        if (processArea != null)
        {
            return true;
        }
        return false;
    }

    public final boolean hasItemHandle()
    {
        if (itemHandle != null)
        {
            return true;
        }
        return false;
    }

    public final boolean hasRepositoryId()
    {
        if (repositoryId != null)
        {
            return true;
        }
        return false;
    }

    public final boolean hasProcessAreaId()
    {
        if (processAreaId != null)
        {
            return true;
        }
        return false;
    }

    public final boolean hasItemHandleId()
    {
        if (itemHandleId != null)
        {
            return true;
        }
        return false;
    }

    @Override
    public final boolean hasItemList()
    {
        return hasItemList;
    }

    @Override
    public final boolean hasItemMapByName()
    {
        return hasItemMapByName;
    }

    @Override
    public final boolean hasItemMapByUuid()
    {
        return hasItemMapByUuid;
    }

    public final boolean isPartial()
    {
        return partial;
    }

    public final boolean isStandard()
    {
        return standard;
    }

    public final boolean isComplete()
    {
        return complete;
    }

    // A disabled structure counts as empty, so this is true when every enabled structure holds
    // nothing.
    public final boolean isEmpty()
    {
        if (isItemListEmpty() && isItemMapByNameEmpty() && isItemMapByUuidEmpty())
        {
            return true;
        }
        return false;
    }

    // Starts true so that a disabled list reports empty.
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

    public final boolean isItemMapByNameEmpty()
    {
        // A single size call on the synchronized map is atomic, so no explicit lock is taken here,
        // unlike the list check.
        return hasItemMapByName ? (itemMapByName.size() == 0) : true;
    }

    public final boolean isItemMapByUuidEmpty()
    {
        return hasItemMapByUuid ? (itemMapByUuid.size() == 0) : true;
    }

    public final void setRepository(ITeamRepository repository)
    {
        this.repository = repository;
    }

    public final void setProcessArea(IProcessAreaHandle processArea)
    {
        this.processArea = processArea;
    }

    public final void setItemHandle(IItemHandle itemHandle)
    {
        this.itemHandle = itemHandle;
    }

    public final void setRepositoryId(final String repositoryId)
    {
        this.repositoryId = repositoryId;
    }

    public final void setProcessAreaId(final String processAreaId)
    {
        this.processAreaId = processAreaId;
    }

    public final void setItemHandleId(final String itemHandleId)
    {
        this.itemHandleId = itemHandleId;
    }

    // Each mode setter clears the other two flags, keeping the modes mutually exclusive.
    public final void setPartial()
    {
        this.partial = true;
        this.standard = false;
        this.complete = false;
    }

    public final void setStandard()
    {
        this.partial = false;
        this.standard = true;
        this.complete = false;
    }

    public final void setComplete()
    {
        this.partial = false;
        this.standard = false;
        this.complete = true;
    }

    // Clear and refill run inside one locked block, so no synchronized reader sees a half-filled
    // list. The argument's elements are copied in rather than the list object being kept, and
    // nothing happens if the list is disabled.
    public final void setItemList(final List<ISystemDefinitionHandle> itemList)
    {
        if (hasItemList)
        {
            synchronized (this.itemList)
            {
                this.itemList.clear();
                this.itemList.addAll(itemList);
            }
        }
    }

    // Clear and putAll run under the map's own lock, so other synchronized users see the
    // replacement as one step; ignored when the name map is disabled.
    public final void setItemMapByName(final Map<String, ISystemDefinitionHandle> itemMapByName)
    {
        if (hasItemMapByName)
        {
            synchronized (this.itemMapByName)
            {
                this.itemMapByName.clear();
                this.itemMapByName.putAll(itemMapByName);
            }
        }
    }

    public final void setItemMapByUuid(final Map<String, ISystemDefinitionHandle> itemMapByUuid)
    {
        if (hasItemMapByUuid)
        {
            synchronized (this.itemMapByUuid)
            {
                this.itemMapByUuid.clear();
                this.itemMapByUuid.putAll(itemMapByUuid);
            }
        }
    }

    // Returns an independent ItemArrayList copy taken under the lock, or null rather than an empty
    // list when the list is disabled.
    public final List<ISystemDefinitionHandle> toItemList()
    {
        List<ISystemDefinitionHandle> result = null;
        if (hasItemList)
        {
            synchronized (itemList)
            {
                result = new ItemArrayList<ISystemDefinitionHandle>(itemList);
            }
        }
        return result;
    }

    // Independent HashMap copy; null when the name map is disabled.
    public final Map<String, ISystemDefinitionHandle> toItemMapByName()
    {
        Map<String, ISystemDefinitionHandle> result = null;
        if (hasItemMapByName)
        {
            result = new HashMap<String, ISystemDefinitionHandle>(itemMapByName);
        }
        return result;
    }

    public final Map<String, ISystemDefinitionHandle> toItemMapByUuid()
    {
        Map<String, ISystemDefinitionHandle> result = null;
        if (hasItemMapByUuid)
        {
            result = new HashMap<String, ISystemDefinitionHandle>(itemMapByUuid);
        }
        return result;
    }

    // Unlike the lookups, which read one structure, this writes to every enabled one. Both maps
    // are keyed by the item's UUID string: a handle whose item id has UUID value u is stored under
    // u in each map.
    @Override
    public final void add(final ISystemDefinitionHandle item)
    {
        if (hasItemList)
        {
            addItemList(item);
        }
        if (hasItemMapByName)
        {
            addItemMapByName(item.getItemId().getUuidValue(), item);
        }
        if (hasItemMapByUuid)
        {
            addItemMapByUuid(item.getItemId().getUuidValue(), item);
        }
    }

    // removeAny and add run under one lock, so no other thread sees the list between the two
    // steps; the returned value is the add result, or false when the list is disabled.
    @Override
    public final boolean addItemList(final ISystemDefinitionHandle item)
    {
        boolean result = false;
        if (hasItemList)
        {
            synchronized (itemList)
            {
                itemList.removeAny(item);
                result = itemList.add(item);
            }
        }
        return result;
    }

    // Overwrites any handle already under this key; ignored when the map is disabled.
    @Override
    public final void addItemMapByName(final String name, final ISystemDefinitionHandle item)
    {
        if (hasItemMapByName)
        {
            itemMapByName.put(name, item);
        }
    }

    @Override
    public final void addItemMapByUuid(final String uuid, final ISystemDefinitionHandle item)
    {
        if (hasItemMapByUuid)
        {
            itemMapByUuid.put(uuid, item);
        }
    }

    // Items already present are passed to removeAny before the whole batch is appended with one
    // addAll call, all under the list lock; the result comes from addAll, or is false when
    // disabled.
    @Override
    public final boolean addAllItemList(final List<ISystemDefinitionHandle> items)
    {
        boolean result = false;
        if (hasItemList)
        {
            synchronized (itemList)
            {
                for (ISystemDefinitionHandle item : items)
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

    @Override
    public final void addAllItemMapByName(final Map<String, ISystemDefinitionHandle> items)
    {
        // putAll replaces values for keys that already exist and keeps other entries.
        if (hasItemMapByName)
        {
            itemMapByName.putAll(items);
        }
    }

    @Override
    public final void addAllItemMapByUuid(Map<String, ISystemDefinitionHandle> items)
    {
        if (hasItemMapByUuid)
        {
            itemMapByUuid.putAll(items);
        }
    }

    // Empties every item structure and the platform lists; usages, mode flags and the repository,
    // process area and item handle fields are kept.
    @Override
    public final void clear()
    {
        clearItemList();
        clearItemMapByName();
        clearItemMapByUuid();
        clearPlatformEntry();
    }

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

    public final void clearItemMapByName()
    {
        if (hasItemMapByName)
        {
            itemMapByName.clear();
        }
    }

    public final void clearItemMapByUuid()
    {
        if (hasItemMapByUuid)
        {
            itemMapByUuid.clear();
        }
    }

    // Same order as get(handle): only the first enabled structure is asked.
    @Override
    public final boolean contains(final ISystemDefinitionHandle item)
    {
        boolean result = false;
        if (hasItemList)
        {
            result = itemListContains(item);
        }
        else if (hasItemMapByName)
        {
            result = itemMapByNameContains(item);
        }
        else
        {
            // Default to UUID lookups
            result = itemMapByUuidContains(item);
        }
        return result;
    }

    // Same UUID-or-name split as get(String).
    @Override
    public final boolean contains(final String item)
    {
        if (Verification.isUUID(item))
        {
            return containsUuid(item);
        }
        return containsName(item);
    }

    // Passes the UUID's string form on, so it follows containsUuid's map-or-scan path.
    public final boolean contains(final UUID item)
    {
        return containsUuid(item.getUuidValue());
    }

    // Returns false for a null or empty list. The first element's type chooses the branch, and
    // every later element is cast to that same type, so the list has to be uniform. For strings,
    // whether the first one passes isUUID decides if all are checked as UUIDs or as names. A first
    // element of any other type, or null, gives false.
    public final boolean containsAll(final List<?> itemList)
    {
        boolean result = false;
        if (itemList != null && itemList.size() > 0)
        {
            boolean search = true;
            Iterator<?> iterator = itemList.iterator();
            Object next;
            // Stops at the first missing or null entry
            if (itemList.get(0) instanceof ISystemDefinitionHandle)
            {
                // The loop ends as soon as one contains check fails, leaving search false.
                while (search && iterator.hasNext() && (next = iterator.next()) != null)
                {
                    search = contains((ISystemDefinitionHandle) next);
                }
            }
            else if (itemList.get(0) instanceof UUID)
            {
                while (search && iterator.hasNext() && (next = iterator.next()) != null)
                {
                    search = contains((UUID) next);
                }
            }
            else if (itemList.get(0) instanceof String)
            {
                if (Verification.isUUID((String) itemList.get(0)))
                {
                    while (search && iterator.hasNext() && (next = iterator.next()) != null)
                    {
                        search = containsUuid((String) next);
                    }
                }
                else
                {
                    while (search && iterator.hasNext() && (next = iterator.next()) != null)
                    {
                        search = containsName((String) next);
                    }
                }
            }
            else
            {
                search = false;
            }
            result = search;
        }
        return result;
    }

    // Without the name map this falls to itemListContainsName, which is always false.
    @Override
    public final boolean containsName(final String name)
    {
        boolean result = false;
        if (hasItemMapByName)
        {
            result = itemMapByNameContains(name);
        }
        else
        {
            result = itemListContainsName(name);
        }
        return result;
    }

    // Key lookup when the UUID map exists, otherwise a linear scan of item UUID values.
    @Override
    public final boolean containsUuid(final String uuid)
    {
        boolean result = false;
        if (hasItemMapByUuid)
        {
            result = itemMapByUuidContains(uuid);
        }
        else
        {
            result = itemListContainsUuid(uuid);
        }
        return result;
    }

    @Override
    public final boolean itemListContains(final ISystemDefinitionHandle item)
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

    // Always false, matching getItemListByName.
    public final boolean itemListContainsName(final String name)
    {
        final boolean result = false;
        /** not available for ISystemDefinition */
        return result;
    }

    // Same scan order as getItemListByUuid (list, else name map values) but reports only whether a
    // match exists; a null uuid gives false.
    public final boolean itemListContainsUuid(final String uuid)
    {
        boolean result = false;
        if (uuid != null)
        {
            if (hasItemList)
            {
                synchronized (itemList)
                {
                    for (ISystemDefinitionHandle item : itemList)
                    {
                        if (uuid.equals(item.getItemId().getUuidValue()))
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
                    for (ISystemDefinitionHandle item : itemMapByName.values())
                    {
                        if (uuid.equals(item.getItemId().getUuidValue()))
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

    public final boolean itemMapByNameContains(final String name)
    {
        boolean result = false;
        if (hasItemMapByName)
        {
            result = itemMapByName.containsKey(name);
        }
        return result;
    }

    // Null values in the map are skipped before sameItemId is called on them.
    @Override
    public final boolean itemMapByNameContains(final ISystemDefinitionHandle itemArg)
    {
        boolean result = false;
        if (hasItemMapByName)
        {
            synchronized (itemMapByName)
            {
                for (ISystemDefinitionHandle item : itemMapByName.values())
                {
                    if (item != null && item.sameItemId(itemArg))
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    public final boolean itemMapByUuidContains(final String uuid)
    {
        boolean result = false;
        if (hasItemMapByUuid)
        {
            result = itemMapByUuid.containsKey(uuid);
        }
        return result;
    }

    @Override
    public final boolean itemMapByUuidContains(final ISystemDefinitionHandle itemArg)
    {
        boolean result = false;
        if (hasItemMapByUuid)
        {
            synchronized (itemMapByUuid)
            {
                for (ISystemDefinitionHandle item : itemMapByUuid.values())
                {
                    if (item != null && item.sameItemId(itemArg))
                    {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    // Touches only the list, so an item added through add() stays in any enabled map until removed
    // there too; returns the remove result, or false when disabled.
    @Override
    public final boolean removeItemList(final ISystemDefinitionHandle item)
    {
        boolean result = false;
        if (hasItemList)
        {
            synchronized (itemList)
            {
                result = itemList.remove(item);
            }
        }
        return result;
    }

    // Keys written by add() are UUID strings, so removing an item added that way takes its UUID
    // value here.
    public final void removeItemMapByName(final String name)
    {
        if (hasItemMapByName)
        {
            itemMapByName.remove(name);
        }
    }

    // Ignored when disabled, and has no effect on the list or the name map.
    public final void removeItemMapByUuid(final String uuid)
    {
        if (hasItemMapByUuid)
        {
            itemMapByUuid.remove(uuid);
        }
    }
}
