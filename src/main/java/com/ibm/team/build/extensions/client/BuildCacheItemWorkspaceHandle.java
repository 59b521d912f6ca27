/*
 * Holds a cache of workspace handles in up to three storages chosen once at construction: an
 * ItemArrayList, a map keyed by name and a map keyed by UUID string. It also keeps repository and
 * process-area context, usage codes, a completeness state and per-platform lists. Handle-based
 * lookups and membership tests try the list, then the name map, then the UUID map. String calls
 * use Verification.isUUID to decide between UUID and name, and name resolution without a name map
 * queries the repository given to setRepository, so that must be set first. Calls on a disabled
 * storage are ignored or return null, false or "empty".
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.client.util.SCMWorkspace;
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
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The three storage flags are final and the storage references are assigned only in the
 * constructor, so which storages exist never changes; only their contents do.
 */
public class BuildCacheItemWorkspaceHandle implements
        IBuildCacheItem<IWorkspaceHandle>, IBuildCachePlatform<IWorkspaceHandle> {
    // Repository and process area
    private ITeamRepository repository;
    private IProcessAreaHandle processArea;
    
    // Optional members
    private IItemHandle itemHandle;
    private String repositoryId;
    private String processAreaId;
    private String itemHandleId;
    
    // States
    private boolean partial;
    /**
     * At most one of partial, standard and complete is true, because each of setPartial,
     * setStandard and setComplete clears the other two; all three start false.
     */
    private boolean standard;
    private boolean complete;
    
    // Which storage types are in use
    private final boolean hasItemList;
    private final boolean hasItemMapByName;
    private final boolean hasItemMapByUuid;
    
    // Storage, created in the constructor according to the flags above
    private ItemArrayList<IWorkspaceHandle> itemList;
    /**
     * Both maps are wrapped by Collections.synchronizedMap, so single get, put and remove calls
     * are atomic. Iterating values() still needs the map's monitor, which is why the search loops
     * below synchronize on the map itself.
     */
    private Map<String, IWorkspaceHandle> itemMapByName;
    private Map<String, IWorkspaceHandle> itemMapByUuid;
    
    /**
     * Usage codes: addUsage accumulates them, while setUsage replaces the whole set with a single
     * code.
     */
    private final Set<Integer> usages = new HashSet<Integer>();
    /**
     * Keyed first by Platform, then by usage code; the inner map for a platform is created on its
     * first setPlatformEntry.
     */
    private final Map<Platform, Map<Integer, List<IWorkspaceHandle>>> platformLists = new HashMap<Platform, Map<Integer, List<IWorkspaceHandle>>>();
    
    public BuildCacheItemWorkspaceHandle(boolean hasItemList,
            boolean hasItemMapByName, boolean hasItemMapByUuid) throws TeamRepositoryException {
        this.hasItemList = hasItemList;
        this.hasItemMapByName = hasItemMapByName;
        this.hasItemMapByUuid = hasItemMapByUuid;
        // Throws only when the UUID map is the sole storage requested. With all three flags false
        // the object is still built, and every lookup and contains call then yields null or false.
        if (!this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid) {
            throw new TeamRepositoryException(NLS.bind(
                    Common.COMMON_BUILDCACHE_ITEM_EMPTY,
                    this.getClass().getSimpleName()));
        }
        if (this.hasItemList) {
            itemList = new ItemArrayList<IWorkspaceHandle>();
        }
        if (this.hasItemMapByName) {
            itemMapByName = Collections.synchronizedMap(new HashMap<String, IWorkspaceHandle>());
        }
        if (this.hasItemMapByUuid) {
            itemMapByUuid = Collections.synchronizedMap(new HashMap<String, IWorkspaceHandle>());
        }
    }
    
    public final void addUsage(final int usage){
        usages.add(usage);
    }
    
    public final boolean hasUsage(final int usage){
        return usages.contains(usage);
    }
    
    public final void setUsage(final int usage){
        usages.clear();
        usages.add(usage);
    }
    
    /**
     * Returns null both when the platform is absent and when it lacks this usage. A stored null
     * list also returns null; hasPlatformEntry(platform, usage) tells a stored null apart from a
     * missing key.
     */
    public final List<IWorkspaceHandle> getPlatformEntry(final Platform platform, final Integer usage){
        if(platformLists.containsKey(platform)){
            return platformLists.get(platform).get(usage);
        }
        return null;
    }
    
    public final void clearPlatformEntry(){
        platformLists.clear();
    }
    
    public final boolean hasPlatformEntry(final Platform platform){
        return platformLists.containsKey(platform);
    }
    
    public final boolean hasPlatformEntry(final Platform platform, final Integer usage){
        if(platformLists.containsKey(platform)){
            return platformLists.get(platform).containsKey(usage);
        }
        return false;
    }
    
    /**
     * Replaces any list already stored for this platform and usage; the given list reference
     * itself is stored.
     */
    public final void setPlatformEntry(final Platform platform, final Integer usage, final List<IWorkspaceHandle> items){
        if(!platformLists.containsKey(platform)){
            platformLists.put(platform, new HashMap<Integer, List<IWorkspaceHandle>>());
        }
        platformLists.get(platform).put(usage, items);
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
     * Returns the live list, not a copy, and null when list storage is disabled; getItemList
     * behaves the same.
     */
    public final List<?> getList() {
        return itemList;
    }

    public final List<IWorkspaceHandle> getItemList() {
        return itemList;
    }

    /**
     * Returns the live synchronized map, or null when disabled; callers iterating it must
     * synchronize on it.
     */
    public final Map<String, IWorkspaceHandle> getItemMapByName() {
        return itemMapByName;
    }

    public final Map<String, IWorkspaceHandle> getItemMapByUuid() {
        return itemMapByUuid;
    }

    /**
     * Only the first enabled storage is consulted. For example, with the list and the UUID map
     * both enabled, a handle missing from the list yields null even if the UUID map holds it.
     */
    public final IWorkspaceHandle get(final IWorkspaceHandle item) {
        IWorkspaceHandle result = null;
        // Order matters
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
     * Strings accepted by Verification.isUUID go to getUuid; anything else is treated as a
     * workspace name, which may query the repository.
     */
    public final IWorkspaceHandle get(final String item){
        if(Verification.isUUID(item)){
            return getUuid(item);
        }
        return getName(item);
    }
    
    public final IWorkspaceHandle getName(final String name){
        IWorkspaceHandle result = null;
        // Prefer the name map, otherwise resolve the name in the repository
        if (hasItemMapByName) {
            result = getItemMapByName(name);
        } else {
            // Without a name map, the name is resolved to a handle in the repository and then
            // looked up by its UUID, so a hit still needs that handle stored locally.
            result = getItemListByName(name);
        }
        return result;
    }
    
    public final IWorkspaceHandle getUuid(final String uuid){
        IWorkspaceHandle result = null;
        // Prefer the uuid map, otherwise search the list or name map
        if (hasItemMapByUuid) {
            result = getItemMapByUuid(uuid);
        } else {
            // Falls back to a linear scan of the list, or of the name map's values when there is
            // no list; with neither, the result is null.
            result = getItemListByUuid(uuid);
        }
        return result;
    }

    public final IWorkspaceHandle getItemList(final int location) {
        IWorkspaceHandle result = null;
        if (hasItemList) {
            synchronized (itemList) {
                // Out-of-range positions return null instead of throwing: with three items,
                // location 3 or -1 gives null.
                if (location >= 0 && location < itemList.size()) {
                    result = itemList.get(location);
                }
            }
        }
        return result;
    }

    /**
     * Matching is delegated to ItemArrayList.get(handle) while holding the list's monitor.
     */
    public final IWorkspaceHandle getItemList(final IWorkspaceHandle item) {
        IWorkspaceHandle result = null;
        if (hasItemList) {
            synchronized (itemList) {
                result = itemList.get(item);
            }
        }
        return result;
    }

    /**
     * Queries the repository set by setRepository for the name, then passes the found handle's
     * UUID to getUuid. getUuid reads the UUID map or scans stored values, so a workspace that
     * exists in the repository but is not cached returns null.
     */
    public final IWorkspaceHandle getItemListByName(final String name) {
        IWorkspaceHandle result = null;
        if (name != null) {
            IWorkspaceHandle handle = SCMWorkspace
                    .findWorkspaceHandleViaName(repository, name);
            if (handle != null) {
                result = getUuid(handle.getItemId().getUuidValue());
            }
        }
        return result;
    }

    /**
     * Compares each stored handle's UUID string with the argument and returns the first match; the
     * list is scanned in preference to the name map, and a null uuid returns null.
     */
    public final IWorkspaceHandle getItemListByUuid(final String uuid) {
        IWorkspaceHandle result = null;
        if (uuid != null) {
            if (hasItemList) {
                synchronized (itemList) {
                    for (IWorkspaceHandle item : itemList) {
                        if (uuid.equals(item.getItemId().getUuidValue())) {
                            result = item;
                            break;
                        }
                    }
                }
            } else if (hasItemMapByName) {
                synchronized (itemMapByName) {
                    for (IWorkspaceHandle item : itemMapByName.values()) {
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
     * A plain key lookup; the synchronized wrapper makes the single get atomic without an explicit
     * block.
     */
    public final IWorkspaceHandle getItemMapByName(final String name) {
        IWorkspaceHandle result = null;
        if(hasItemMapByName){
            result = itemMapByName.get(name);
        }
        return result;
    }

    /**
     * Scans values with sameItemId, so a handle matches whatever key it was stored under. itemArg
     * is dereferenced for each value, so it must be non-null when the map has entries.
     */
    public final IWorkspaceHandle getItemMapByName(final IWorkspaceHandle itemArg) {
        IWorkspaceHandle result = null;
        if (hasItemMapByName) {
            synchronized (itemMapByName) {
                for (IWorkspaceHandle item : itemMapByName.values()) {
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
     * Direct key lookup by UUID string; null when the UUID map is disabled.
     */
    public final IWorkspaceHandle getItemMapByUuid(final String uuid) {
        IWorkspaceHandle result = null;
        if(hasItemMapByUuid){
            result = itemMapByUuid.get(uuid);
        }
        return result;
    }

    /**
     * Same item-ID scan as the name-map variant, over the UUID map's values.
     */
    public final IWorkspaceHandle getItemMapByUuid(final IWorkspaceHandle itemArg) {
        IWorkspaceHandle result = null;
        if (hasItemMapByUuid) {
            synchronized (itemMapByUuid) {
                for (IWorkspaceHandle item : itemMapByUuid.values()) {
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

    public final boolean hasItemList() {
        return hasItemList;
    }

    public final boolean hasItemMapByName() {
        return hasItemMapByName;
    }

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
     * Disabled storages count as empty. With the list disabled and both maps empty, this returns
     * true. Platform lists and usages are not considered.
     */
    public final boolean isEmpty() {
        if (isItemListEmpty() && isItemMapByNameEmpty()
                && isItemMapByUuidEmpty()) {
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
        // size() on the synchronized wrapper is atomic, so no explicit block is needed here.
        return (hasItemMapByName) ? itemMapByName.size() == 0 : true;
    }

    public final boolean isItemMapByUuidEmpty() {
        return (hasItemMapByUuid) ? itemMapByUuid.size() == 0 : true;
    }

    /**
     * Name-based lookups (getItemListByName, itemListContainsName) pass this repository to
     * SCMWorkspace, so set it before using them.
     */
    public final void setRepository(final ITeamRepository repository) {
        this.repository = repository;
    }

    public final void setProcessArea(final IProcessAreaHandle processArea) {
        this.processArea = processArea;
    }

    public final void setItemHandle(final IItemHandle itemHandle) {
        this.itemHandle = itemHandle;
    }

    public final void setRepositoryId(final String repositoryId) {
        this.repositoryId = repositoryId;
    }

    public final void setProcessAreaId(final String processAreaId) {
        this.processAreaId = processAreaId;
    }

    public final void setItemHandleId(final String itemHandleId) {
        this.itemHandleId = itemHandleId;
    }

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
     * Clear and addAll run under the list's monitor, so a reader that also synchronizes never sees
     * the list half replaced. The call is ignored when list storage is disabled.
     */
    public final void setItemList(final List<IWorkspaceHandle> itemList) {
        if (hasItemList) {
            synchronized (this.itemList) {
                this.itemList.clear();
                this.itemList.addAll(itemList);
            }
        }
    }

    public final void setItemMapByName(
            final Map<String, IWorkspaceHandle> itemMapByName) {
        if (hasItemMapByName) {
            // The synchronized wrapper locks on itself, so holding its monitor across clear and
            // putAll makes the replacement atomic to every other call on the map.
            synchronized (this.itemMapByName) {
                this.itemMapByName.clear();
                this.itemMapByName.putAll(itemMapByName);
            }
        }
    }

    public final void setItemMapByUuid(
            final Map<String, IWorkspaceHandle> itemMapByUuid) {
        if (hasItemMapByUuid) {
            synchronized (this.itemMapByUuid) {
                this.itemMapByUuid.clear();
                this.itemMapByUuid.putAll(itemMapByUuid);
            }
        }
    }

    /**
     * Returns a new ItemArrayList snapshot taken under the lock, or null when the list is
     * disabled; later changes to the cache do not show in it.
     */
    public final List<IWorkspaceHandle> toItemList() {
        List<IWorkspaceHandle> result = null;
        if (hasItemList) {
            synchronized (itemList) {
                result = new ItemArrayList<IWorkspaceHandle>(itemList);
            }
        }
        return result;
    }

    /**
     * Returns a new HashMap copy, or null when the name map is disabled.
     */
    public final Map<String, IWorkspaceHandle> toItemMapByName() {
        Map<String, IWorkspaceHandle> result = null;
        if (hasItemMapByName) {
            result = new HashMap<String, IWorkspaceHandle>(itemMapByName);
        }
        return result;
    }

    public final Map<String, IWorkspaceHandle> toItemMapByUuid() {
        Map<String, IWorkspaceHandle> result = null;
        if (hasItemMapByUuid) {
            result = new HashMap<String, IWorkspaceHandle>(itemMapByUuid);
        }
        return result;
    }

    /**
     * Writes the handle to each enabled storage, and both maps key it by its item UUID string. The
     * handle is dereferenced whenever either map is enabled.
     */
    public final void add(final IWorkspaceHandle item) {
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

    /**
     * Calls removeAny before appending, so a matching earlier entry is dropped rather than kept
     * alongside the new one. The return value is the list's add result.
     */
    public final boolean addItemList(final IWorkspaceHandle item) {
        boolean result = false;
        if (hasItemList) {
            synchronized (itemList) {
                itemList.removeAny(item);
                result = itemList.add(item);
            }
        }
        return result;
    }

    public final void addItemMapByName(final String name,
            final IWorkspaceHandle item) {
        if (hasItemMapByName) {
            itemMapByName.put(name, item);
        }
    }

    public final void addItemMapByUuid(final String uuid,
            final IWorkspaceHandle item) {
        if (hasItemMapByUuid) {
            itemMapByUuid.put(uuid, item);
        }
    }

    /**
     * Drops each incoming handle's existing match first, then appends the batch in the given
     * order. Duplicates within items itself are not collapsed.
     */
    public final boolean addAllItemList(final List<IWorkspaceHandle> items) {
        boolean result = false;
        if (hasItemList) {
            synchronized (itemList) {
                for (IWorkspaceHandle item : items) {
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
     * putAll overwrites entries whose keys already exist and keeps the rest.
     */
    public final void addAllItemMapByName(
            final Map<String, IWorkspaceHandle> items) {
        if (hasItemMapByName) {
            itemMapByName.putAll(items);
        }
    }

    public final void addAllItemMapByUuid(
            final Map<String, IWorkspaceHandle> items) {
        if (hasItemMapByUuid) {
            itemMapByUuid.putAll(items);
        }
    }

    /**
     * Empties every storage and the platform lists, but leaves usages, repository, process area,
     * IDs and the partial/standard/complete state unchanged.
     */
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
     * Uses the same single-storage preference as get(IWorkspaceHandle), so only the first enabled
     * storage decides the answer.
     */
    public final boolean contains(final IWorkspaceHandle item) {
        boolean result = false;
        // Order matters
        if (hasItemList) {
            result = itemListContains(item);
        } else if (hasItemMapByName) {
            result = itemMapByNameContains(item);
        } else {
            result = itemMapByUuidContains(item);
        }
        return result;
    }

    public final boolean contains(final String item) {
        if (Verification.isUUID(item)) {
            return containsUuid(item);
        }
        return containsName(item);
    }

    /**
     * The UUID is dereferenced to get its string value, so it must be non-null.
     */
    public final boolean contains(final UUID item) {
        return containsUuid(item.getUuidValue());
    }

    /**
     * Returns false for a null or empty list. The first element alone decides how every element is
     * read: handle, UUID, UUID string or name. A list of any other type gives false. Because the
     * loops leave search true on a null element, [h1, null, h3] with h1 cached returns true
     * without checking h3.
     */
    public final boolean containsAll(final List<?> itemList) {
        boolean result = false;
        if (itemList != null && itemList.size() > 0) {
            boolean search = true;
            Iterator<?> iterator = itemList.iterator();
            // Checking stops at the first null element
            if (itemList.get(0) instanceof IWorkspaceHandle) {
                while (search && iterator.hasNext()) {
                    Object next = iterator.next();
                    if (next == null) {
                        break;
                    }
                    search = contains((IWorkspaceHandle) next);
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
                search = false;
            }
            result = search;
        }
        return result;
    }

    /**
     * Without a name map, this resolves the name in the repository and then tests the handle's
     * UUID through containsUuid.
     */
    public final boolean containsName(final String name) {
        boolean result = false;
        if (hasItemMapByName) {
            result = itemMapByNameContains(name);
        } else {
            result = itemListContainsName(name);
        }
        return result;
    }

    /**
     * Reads the UUID map when enabled; otherwise it scans the list, or the name map's values.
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

    public final boolean itemListContains(final IWorkspaceHandle item) {
        boolean result = false;
        if (hasItemList) {
            synchronized (itemList) {
                result = itemList.contains(item);
            }
        }
        return result;
    }

    /**
     * A name unknown to the repository, or a null name, gives false without touching the local
     * storages.
     */
    public final boolean itemListContainsName(final String name) {
        boolean result = false;
        if (name != null) {
            IWorkspaceHandle handle = SCMWorkspace
                    .findWorkspaceHandleViaName(repository, name);
            if (handle != null) {
                result = containsUuid(handle.getItemId().getUuidValue());
            }
        }
        return result;
    }

    /**
     * The list is preferred over the name map; with neither enabled, or a null uuid, the result is
     * false.
     */
    public final boolean itemListContainsUuid(final String uuid) {
        boolean result = false;
        if (uuid != null) {
            if (hasItemList) {
                synchronized (itemList) {
                    for (IWorkspaceHandle item : itemList) {
                        if (uuid.equals(item.getItemId().getUuidValue())) {
                            result = true;
                            break;
                        }
                    }
                }
            } else if (hasItemMapByName) {
                synchronized (itemMapByName) {
                    for (IWorkspaceHandle item : itemMapByName.values()) {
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

    public final boolean itemMapByNameContains(final String name) {
        boolean result = false;
        if(hasItemMapByName){
            result = itemMapByName.containsKey(name);
        }
        return result;
    }
    
    /**
     * Null values in the map are skipped, so a null entry never reaches sameItemId.
     */
    public final boolean itemMapByNameContains(final IWorkspaceHandle itemArg) {
        boolean result = false;
        if (hasItemMapByName) {
            synchronized (itemMapByName) {
                for (IWorkspaceHandle item : itemMapByName.values()) {
                    if (item != null && item.sameItemId(itemArg)) {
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
        if(hasItemMapByUuid){
            result = itemMapByUuid.containsKey(uuid);
        }
        return result;
    }
    
    /**
     * Same scan as the name-map variant, over the UUID map's values.
     */
    public final boolean itemMapByUuidContains(final IWorkspaceHandle itemArg) {
        boolean result = false;
        if (hasItemMapByUuid) {
            synchronized (itemMapByUuid) {
                for (IWorkspaceHandle item : itemMapByUuid.values()) {
                    if (item != null && item.sameItemId(itemArg)) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Only the list is changed; any map entries for the same handle stay until removed through
     * their own remove methods.
     */
    public final boolean removeItemList(final IWorkspaceHandle item) {
        boolean result = false;
        if (hasItemList) {
            synchronized (itemList) {
                result = itemList.remove(item);
            }
        }
        return result;
    }

    /**
     * Removes by key only; the list and the UUID map keep their entries.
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
