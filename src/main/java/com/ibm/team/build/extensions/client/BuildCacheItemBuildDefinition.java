package com.ibm.team.build.extensions.client;

import com.ibm.team.build.common.model.IBuildDefinition;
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
 * Cache of build definitions, held in a list and/or in maps keyed by name and by UUID string.
 */
public class BuildCacheItemBuildDefinition implements IBuildCacheItem<IBuildDefinition>, IBuildCachePlatform<IBuildDefinition> 
{
    private ITeamRepository    repository;
    private IProcessAreaHandle processArea;
    private IItemHandle        itemHandle;

    private String             repositoryId;
    private String             processAreaId;
    private String             itemHandleId;

    private boolean            partial;
    private boolean            standard;
    private boolean            complete;
    
    private final boolean hasItemList;
    private final boolean hasItemMapByName;
    private final boolean hasItemMapByUuid;
    
    private ItemArrayList<IBuildDefinition>   itemList;
    private Map<String, IBuildDefinition> itemMapByName;
    private Map<String, IBuildDefinition>    itemMapByUuid;
    
    /**
     * Plain HashSet with no locking, unlike the item structures.
     */
    private final Set<Integer> usages = new HashSet<Integer>();
    /**
     * These platform lists are separate from the item structures. Only clear() and
     * clearPlatformEntry() empty them.
     */
    private final Map<Platform, Map<Integer, List<IBuildDefinition>>> platformLists = new HashMap<Platform,Map<Integer, List<IBuildDefinition>>>();
    
    /**
     * The flags fix for the object's lifetime which structures exist. Disabled ones stay null, and
     * their add and remove calls do nothing.
     */
    public BuildCacheItemBuildDefinition(boolean hasItemList, boolean hasItemMapByName, boolean hasItemMapByUuid) throws TeamRepositoryException {
        this.hasItemList = hasItemList;
        this.hasItemMapByName = hasItemMapByName;
        this.hasItemMapByUuid = hasItemMapByUuid;
        
        if( !this.hasItemList && !this.hasItemMapByName && this.hasItemMapByUuid ) {
            throw new TeamRepositoryException(NLS.bind(Common.COMMON_BUILDCACHE_ITEM_EMPTY, this.getClass().getSimpleName(), new Object[]{}));
        }

        if (this.hasItemList) {
            this.itemList      = new ItemArrayList<IBuildDefinition>();
        }

        if (this.hasItemMapByName) {
            this.itemMapByName = Collections.synchronizedMap(new HashMap<String, IBuildDefinition>());
        }

        if (this.hasItemMapByUuid) {
            this.itemMapByUuid = Collections.synchronizedMap(new HashMap<String, IBuildDefinition>());
        }
    }

    // Implement usage part
    public final void addUsage(int usage) {
        this.usages.add(usage);
    }

    /**
     * This replaces every earlier usage with the single given one. addUsage keeps the existing
     * ones.
     */
    public final void setUsage(int usage) {
        this.usages.clear();
        this.usages.add(usage);
    }
    
    // implement IBuildCachePlatform
    public final List<IBuildDefinition> getPlatformEntry(Platform platform, Integer usage) {
        // Null is returned when the platform is absent, when the usage is absent, or when a null
        // list was stored. Use hasPlatformEntry(platform, usage) to tell these cases apart.
        if (this.platformLists.containsKey(platform)) {
            return this.platformLists.get(platform).get(usage);
        }
        else {
            return null;
        }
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
        else {
            return false;
        }
    }

    /**
     * The given list is stored as is, so later changes by the caller show through. A second call
     * for the same platform and usage replaces the earlier list.
     */
    public final void setPlatformEntry(Platform platform, Integer usage, List<IBuildDefinition> items) {
        if (!this.platformLists.containsKey(platform)) {
            this.platformLists.put(platform, new HashMap<Integer, List<IBuildDefinition>>());
        }
        this.platformLists.get(platform).put(usage, items);
    }
    
    // Implement Getters part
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
     * This returns the same live list as getItemList(), typed loosely, and gives null when no list
     * is kept.
     */
    public final List<?> getList() {
        return this.itemList;
    }

    public final List<IBuildDefinition> getItemList() {
        return this.itemList;
    }

    /**
     * This returns the live map, not a copy, and gives null when it is not enabled. Iteration must
     * lock on it.
     */
    public final Map<String, IBuildDefinition> getItemMapByName() {
        return this.itemMapByName;
    }

    public final Map<String, IBuildDefinition> getItemMapByUuid() {
        return this.itemMapByUuid;
    }

    public final IBuildDefinition get(IBuildDefinition item) {
        IBuildDefinition result = null;
        
        // Lookup by item uses one structure only, in the order list, name map, UUID map. Items
        // added to just one structure through the per-structure add methods may not be found here.
        if (this.hasItemList) {
            result = this.getItemList(item);
        }
        else if (this.hasItemMapByName) {
            result = this.getItemMapByName(item);
        }
        else {
            result = this.getItemMapByUuid(item);
        }
        
        return result;
    }
    
    public final IBuildDefinition get(String item) {
        // A name that is itself in UUID form is looked up only as a UUID, never by name.
        if (Verification.isUUID(item)) {
            return this.getUuid(item);
        }
        else {
            return this.getName(item);
        }
    }

    /**
     * A keyed lookup is used when the name map exists; otherwise a linear scan runs over the list
     * or the UUID map.
     */
    public final IBuildDefinition getName(String name) {
        IBuildDefinition result = null;
        
        if (this.hasItemMapByName) {
            result = this.getItemMapByName(name);
        }
        else {
            result = this.getItemListByName(name);
        }

        return result;
    }

    /**
     * A keyed lookup is used when the UUID map exists; otherwise a linear scan runs over the list
     * or the name map.
     */
    public final IBuildDefinition getUuid(String uuid) {
        IBuildDefinition result = null;

        if (this.hasItemMapByUuid) {
            result = this.getItemMapByUuid(uuid);
        }
        else {
            result = this.getItemListByUuid(uuid);
        }

        return result;
    }

    public final IBuildDefinition getItemList(int location) {
        IBuildDefinition result = null;
        
        if (this.hasItemList) {
            // ItemArrayList is not wrapped like the maps, so every read and write of the list is
            // done while holding its monitor. Code using the live list from getItemList() must
            // lock on it the same way.
            synchronized(this.itemList) {
                // An index at or past the end gives null instead of an exception. A missing list
                // also gives null.
                if (location < this.itemList.size()) {
                    result = this.itemList.get(location);
                }
            }
        }
        
        return result;
    }

    public final IBuildDefinition getItemList(IBuildDefinition item) {
        IBuildDefinition result = null;
        
        if (this.hasItemList) {
            synchronized(this.itemList) {
                result = this.itemList.get(item);
            }
        }
        
        return result;
    }

    public final IBuildDefinition getItemListByName(String name) {
        IBuildDefinition result = null;
        
        // first we need to check the name is not null
        if (name != null) {
            if (this.hasItemList) {
                synchronized(this.itemList) {
                    for (IBuildDefinition item : this.itemList) {
                        if (name.equals(item.getId())) {
                            result = item;
                            break;
                        }
                    }
                }
            }
            else {
                // With no list, the name scan falls back to the UUID map's values, matching on
                // getId(). If neither exists, the result is null.
                if (this.hasItemMapByUuid) {
                    synchronized(this.itemMapByUuid) {
                        for (IBuildDefinition item : this.itemMapByUuid.values()) {
                            if (name.equals(item.getId())) {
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

    public final IBuildDefinition getItemListByUuid(String uuid) {
        IBuildDefinition result = null;
        
        // first we need to check the item UUID is not null
        if (uuid != null) {
            if (this.hasItemList) {
                synchronized(this.itemList) {
                    for (IBuildDefinition item : this.itemList) {
                        if (uuid.equals(item.getItemId().getUuidValue())) {
                            result = item;
                            break;
                        }
                    }
                }
            }
            else {
                // With no list, the UUID scan falls back to the name map's values. If neither
                // exists, the result is null.
                if (this.hasItemMapByName) {
                    synchronized(this.itemMapByName) {
                        for (IBuildDefinition item : this.itemMapByName.values()) {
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

    public final IBuildDefinition getItemMapByName(String name) {
        IBuildDefinition result = null;
        
        if (this.hasItemMapByName) {
            result = this.itemMapByName.get(name);
        }
        
        return result;
    }

    public final IBuildDefinition getItemMapByName(IBuildDefinition itemArg) {
        IBuildDefinition result = null;

        if (this.hasItemMapByName) {
            // A synchronizedMap only guards single calls, so walking values() needs the map's own
            // lock; otherwise a concurrent put or clear can throw ConcurrentModificationException
            // mid-scan. The same applies to every loop over a map here.
            synchronized(this.itemMapByName) {
                for (IBuildDefinition item : this.itemMapByName.values()) {
                    if (itemArg.sameItemId(item)) {
                        result = item;
                        break;
                    }
                }
            }
        }

        return result;
    }

    public final IBuildDefinition getItemMapByUuid(String uuid) {
        IBuildDefinition result = null;
        
        if (this.hasItemMapByUuid) {
            result = this.itemMapByUuid.get(uuid);
        }

        return result;
    }

    public final IBuildDefinition getItemMapByUuid(IBuildDefinition itemArg) {
        IBuildDefinition result = null;

        if (this.hasItemMapByUuid) {
            synchronized(this.itemMapByUuid) {
                for (IBuildDefinition item : this.itemMapByUuid.values()) {
                    if (itemArg.sameItemId(item)) {
                        result = item;
                        break;
                    }
                }
            }
        }

        return result;
    }
    
    // Implement Has part
    /**
     * @return true if a connection repository is set, false otherwise
     */
    public final boolean hasRepository() {
        if (this.repository != null) {
            return true;
        }
        return false;
    }
    
    /**
     * @return true if a process area for this cache item is set, false otherwise
     */
    public final boolean hasProcessArea() {
        if (this.processArea != null) {
            return true;
        }
        return false;
    }

    /**
     * @return true if an item handle for this cache item is set, false otherwise
     */
    public final boolean hasItemHandle() {
        if (this.itemHandle != null) {
            return true;
        }
        return false;
    }

    /**
     * @return true if a repository id for this cache item is set, false otherwise
     */
    public final boolean hasRepositoryId() {
        if (this.repositoryId != null) {
            return true;
        }
        return false;
    }

    /**
     * @return true if a process area id for this cache item is set, false otherwise
     */
    public final boolean hasProcessAreaId() {
        if (this.processAreaId != null) {
            return true;
        }
        return false;
    }

    /**
     * @return true if an item handle id for this cache item is set, false otherwise
     */
    public final boolean hasItemHandleId() {
        if (this.itemHandleId != null) {
            return true;
        }
        return false;
    }

    public final boolean hasItemList() {
        return this.hasItemList;
    }

    public final boolean hasItemMapByName() {
        return this.hasItemMapByName;
    }

    public final boolean hasItemMapByUuid() {
        return this.hasItemMapByUuid;
    }
    
    // Implement Flags part 
    public final boolean isPartial() {
        return this.partial;
    }

    public final boolean isStandard() {
        return this.standard;
    }

    public final boolean isComplete() {
        return this.complete;
    }
    
    // Implement Is part
    public final boolean isEmpty() {
        // A structure that was not enabled counts as empty. So the cache is empty only when every
        // enabled structure holds no items. Platform entries are not considered.
        if (this.isItemListEmpty() && this.isItemMapByNameEmpty() && this.isItemMapByUuidEmpty()) {
            return true;
        }
        return false;
    }

    public final boolean isItemListEmpty() {
        boolean result = true;
        
        if (this.hasItemList) {
            synchronized(this.itemList) {
                result = (this.itemList.size() == 0);
            }
        }
        
        return result;
    }

    public final boolean isItemMapByNameEmpty() {
        return (this.hasItemMapByName?(this.itemMapByName.size() == 0):true);
    }

    public final boolean isItemMapByUuidEmpty() {
        return (this.hasItemMapByUuid?(this.itemMapByUuid.size() == 0):true);
    }

    // Implement setters part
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
     * The three flags are exclusive: each setter turns the other two off. Before any setter runs,
     * all three are false.
     */
    public final void setPartial() {
        this.partial  = true;
        this.standard = false;
        this.complete = false;
    }

    public final void setStandard() {
        this.partial  = false;
        this.standard = true;
        this.complete = false;
    }

    public final void setComplete() {
        this.partial  = false;
        this.standard = false;
        this.complete = true;
    }

    public final void setItemList(List<IBuildDefinition> itemList) {
        if (this.hasItemList) {
            // Clear and refill happen under the list lock, so locked readers see either the old or
            // the new contents.
            synchronized(this.itemList) {
                this.itemList.clear();
                this.itemList.addAll(itemList);
            }
        }
    }

    public final void setItemMapByName(Map<String, IBuildDefinition> itemMapByName) {
        if (this.hasItemMapByName) {
            // Clear and refill happen under the map's lock, so other locked readers never see the
            // map half-replaced.
            synchronized(this.itemMapByName) {
                this.itemMapByName.clear();
                this.itemMapByName.putAll(itemMapByName);
            }
        }
    }

    public final void setItemMapByUuid(Map<String, IBuildDefinition> itemMapByUuid) {
        if (this.hasItemMapByUuid) {
            synchronized(this.itemMapByUuid) {
                this.itemMapByUuid.clear();
                this.itemMapByUuid.putAll(itemMapByUuid);
            }
        }
    }

    public final List<IBuildDefinition> toItemList() {
        List<IBuildDefinition> result = null;
        
        if (this.hasItemList) {
            synchronized(this.itemList) {
                // The copy is taken under the lock, giving a snapshot that later cache changes do
                // not affect. The result is null when no list is kept.
                result = new ItemArrayList<IBuildDefinition>(this.itemList);
            }
        }
        
        return result;
    }

    public final Map<String, IBuildDefinition> toItemMapByName() {
        Map<String, IBuildDefinition> result = null;
        
        if (this.hasItemMapByName) {
            result = new HashMap<String, IBuildDefinition>(this.itemMapByName);
        }
        
        return result;
    }

    public final Map<String, IBuildDefinition> toItemMapByUuid() {
        Map<String, IBuildDefinition> result = null;
        
        if (this.hasItemMapByUuid) {
            result = new HashMap<String, IBuildDefinition>(this.itemMapByUuid);
        }
        
        return result;
    }

    /**
     * The keys used here must match the lookups. Name keys are getId() and UUID keys are
     * getItemId().getUuidValue(), the same values the scans compare against.
     */
    public final void add(IBuildDefinition item) {
        if (this.hasItemList) {
            addItemList(item);
        }
        if (this.hasItemMapByName) {
            addItemMapByName(item.getId(), item);
        }
        if (this.hasItemMapByUuid) {
            addItemMapByUuid(item.getItemId().getUuidValue(), item);
        }
    }

    public final boolean addItemList(IBuildDefinition item) {
        boolean result = false;
        
        if (this.hasItemList) {
            synchronized(this.itemList) {
                // Any earlier matching entry is dropped before appending. Adding the same definition
                // twice leaves one entry, now at the end of the list.
                this.itemList.removeAny(item);
                result = this.itemList.add(item);
            }
        }
        
        return result;
    }

    /**
     * Only the name map is updated. The list and UUID map are not.
     */
    public final void addItemMapByName(String name, IBuildDefinition item) {
        if (this.hasItemMapByName) {
            this.itemMapByName.put(name, item);
        }
    }

    /**
     * Only the UUID map is updated. The list and name map are not.
     */
    public final void addItemMapByUuid(String uuid, IBuildDefinition item) {
        if (this.hasItemMapByUuid) {
            this.itemMapByUuid.put(uuid, item);
        }
    }

    public final boolean addAllItemList(List<IBuildDefinition> items) {
        boolean result = false;

        if (this.hasItemList) {
            synchronized(this.itemList) {
                // Matches already in the cache are dropped first so the incoming copies replace
                // them. Duplicates inside the argument list are not collapsed; all of them are
                // appended.
                for (IBuildDefinition item : items) {
                    if (this.itemList.contains(item)) {
                        this.itemList.removeAny(item);
                    }
                }
                result = this.itemList.addAll(items);
            }
        }
        
        return result;
    }

    public final void addAllItemMapByName(Map<String, IBuildDefinition> items) {
        if (this.hasItemMapByName) {
            this.itemMapByName.putAll(items);
        }
    }

    public final void addAllItemMapByUuid(Map<String, IBuildDefinition> items) {
        if (this.hasItemMapByUuid) {
            this.itemMapByUuid.putAll(items);
        }
    }
    
    /**
     * Platform entries are cleared as well as the item structures. Usages and the repository and
     * process area fields stay.
     */
    public final void clear() {
        this.clearItemList();
        this.clearItemMapByName();
        this.clearItemMapByUuid();
        this.clearPlatformEntry();
    }

    public final void clearItemList() {
        if (this.hasItemList) {
            synchronized(this.itemList) {
                this.itemList.clear();
            }
        }
    }

    public final void clearItemMapByName() {
        if (this.hasItemMapByName) {
            this.itemMapByName.clear();
        }
    }

    public final void clearItemMapByUuid() {
        if (this.hasItemMapByUuid) {
            this.itemMapByUuid.clear();
        }
    }
    
    public final boolean contains(IBuildDefinition item) {
        boolean result = false;
        
        if (this.hasItemList) {
            result = this.itemListContains(item);
        }
        else if (this.hasItemMapByName) {
            result = this.itemMapByNameContains(item);
        }
        else {
            result = this.itemMapByUuidContains(item);
        }

        return result;
    }
    
    /**
     * Look the item up by UUID if the string is a UUID, by name otherwise
     * @param item name or uuid to look for
     * @return true if item is found, false otherwise
     */
    public final boolean contains(String item) {
        // As with get(String), a UUID-shaped string is never treated as a name.
        if (Verification.isUUID(item)) {
            return this.containsUuid(item);
        }
        else {
            return this.containsName(item);
        }
    }

    /**
     * Look the item up by its UUID value
     * @param item uuid to look for
     * @return true if item is found, false otherwise
     */
    public final boolean contains(UUID item) {
        // The UUID is reduced to its string value and matched like containsUuid(String).
        return this.containsUuid(item.getUuidValue());
    }
    
    /**
     * Do a containsAll on a list of uuid as string or item name or item
     * @param itemList list of uuid as string or uuid or item name or item
     * @return true if all uuid or names were found, false otherwise
     */
    public final boolean containsAll(List<?> itemList) {
        boolean result = false;
        
        // A null or empty list gives false, not the vacuous true.
        if ((itemList != null) && (itemList.size() > 0)) {
            boolean search = true;

            Iterator<?> iterator = itemList.iterator();
            // The type of the first element picks the mode for the whole list, and every later
            // element is cast to that type. For example, a list holding an IBuildDefinition followed
            // by a String fails on the cast. If the first element is null or of another type, the
            // result is false.
            if (itemList.get(0) instanceof IBuildDefinition) {
                while (search && iterator.hasNext()) {
                    Object next = iterator.next();
                    // A null element ends the scan early. The result then reflects only the
                    // elements before it, so [found, null, missing] gives true.
                    if (next == null) {
                        break;
                    }
                    search = this.contains((IBuildDefinition)next);
                }
            }
            else if (itemList.get(0) instanceof UUID) {
                while (search && iterator.hasNext()) {
                    Object next = iterator.next();
                    if (next == null) {
                        break;
                    }
                    search = this.contains((UUID)next);
                }
            }
            else if (itemList.get(0) instanceof String) {
                // Only the first string is tested for UUID form. If it is a UUID, every string is
                // matched as a UUID; otherwise every string is matched as a name.
                if (Verification.isUUID((String)itemList.get(0))) {
                    while (search && iterator.hasNext()) {
                        Object next = iterator.next();
                        if (next == null) {
                            break;
                        }
                        search = this.containsUuid((String)next);
                    }
                }
                else {
                    while (search && iterator.hasNext()) {
                        Object next = iterator.next();
                        if (next == null) {
                            break;
                        }
                        search = this.containsName((String)next);
                    }
                }
            }
            else {
                search = false;
            }
            
            result = search;
        }

        return result;
    }

    /**
     * Detect if specified item exist in this object
     * @param name item name to check
     * @return true if found, false otherwise
     */
    public final boolean containsName(String name) {
        boolean result = false;
        
        if (this.hasItemMapByName) {
            result = this.itemMapByNameContains(name);
        }
        else {
            result = this.itemListContainsName(name);
        }

        return result;
    }

    /**
     * Detect if specified item exist in this object
     * @param uuid UUID string to search
     * @return true if found, false otherwise
     */
    public final boolean containsUuid(String uuid) {
        boolean result = false;
        
        if (this.hasItemMapByUuid) {
            result = this.itemMapByUuidContains(uuid);
        }
        else {
            result = this.itemListContainsUuid(uuid);
        }

        return result;
    }

    /**
     * @param item item to search
     * @return true if found, false otherwise
     */
    public final boolean itemListContains(IBuildDefinition item) {
        boolean result = false;

        if (this.hasItemList) {
            synchronized(this.itemList) {
                result = this.itemList.contains(item);
            }
        }

        return result;
    }

    /**
     * @param name item name to search
     * @return true if found, false otherwise
     */
    public final boolean itemListContainsName(String name) {
        boolean result = false;
        
        if (name != null) {
            if (this.hasItemList) {
                synchronized(this.itemList) {
                    for (IBuildDefinition item : this.itemList) {
                        if (name.equals(item.getId())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
            else {
                // Same fallback as getItemListByName: the UUID map is scanned when no list is
                // kept.
                if (this.hasItemMapByUuid) {
                    synchronized(this.itemMapByUuid) {
                        for (IBuildDefinition item : this.itemMapByUuid.values()) {
                            if (name.equals(item.getId())) {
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

    /**
     * @param uuid UUID string to search
     * @return true if found, false otherwise
     */
    public final boolean itemListContainsUuid(String uuid) {
        boolean result = false;
        
        if (uuid != null) {
            if (this.hasItemList) {
                synchronized(this.itemList) {
                    for (IBuildDefinition item : this.itemList) {
                        if (uuid.equals(item.getItemId().getUuidValue())) {
                            result = true;
                            break;
                        }
                    }
                }
            }
            else {
                if (this.hasItemMapByName) {
                    synchronized(this.itemMapByName) {
                        for (IBuildDefinition item : this.itemMapByName.values()) {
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
    
    /**
     * @param name item name to search
     * @return true if found, false otherwise
     */
    public final boolean itemMapByNameContains(String name) {
        boolean result = false;
        
        if (this.hasItemMapByName) {
            result = this.itemMapByName.containsKey(name);
        }
        
        return result;
    }
    
    /**
     * @param itemArg item to search
     * @return true if found, false otherwise
     */
    public final boolean itemMapByNameContains(IBuildDefinition itemArg) {
        boolean result = false;

        if (this.hasItemMapByName) {
            synchronized(this.itemMapByName) {
                for (IBuildDefinition item : this.itemMapByName.values()) {
                    // Null values in the map are skipped. A null itemArg is passed to sameItemId
                    // as is.
                    if ((item != null) && item.sameItemId(itemArg)) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * @param uuid UUID string to search
     * @return true if found, false otherwise
     */
    public final boolean itemMapByUuidContains(String uuid) {
        boolean result = false;
        
        if (this.hasItemMapByUuid) {
            result = this.itemMapByUuid.containsKey(uuid);
        }
        
        return result;
    }
    
    /**
     * @param itemArg item to search
     * @return true if found, false otherwise
     */
    public final boolean itemMapByUuidContains(IBuildDefinition itemArg) {
        boolean result = false;

        if (this.hasItemMapByUuid) {
            synchronized(this.itemMapByUuid) {
                for (IBuildDefinition item : this.itemMapByUuid.values()) {
                    if ((item!= null) && (item.sameItemId(itemArg))) {
                        result = true;
                        break;
                    }
                }
            }
        }

        return result;
    }
    
    /**
     * Only the list is changed. Map entries for the same definition stay until removeItemMapByName or
     * removeItemMapByUuid is called.
     */
    public final boolean removeItemList(IBuildDefinition item) {
        boolean result = false;
        
        if (this.hasItemList) {
            synchronized(this.itemList) {
                result = this.itemList.remove(item);
            }
        }
        
        return result;
    }
    
    public final void removeItemMapByName(String name) {
        if (this.hasItemMapByName) {
            this.itemMapByName.remove(name);
        }
    }

    public final void removeItemMapByUuid(String uuid) {
        if (this.hasItemMapByUuid) {
            this.itemMapByUuid.remove(uuid);
        }
    }
}
