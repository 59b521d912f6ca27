package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility class for use by {@link BuildCache} to lookup and add {@link IBuildMap} items.
 */
public class BuildCacheItemAddBuildMap {
    /**
     * Class simple name, written as the first field of every debug trace entry.
     */
    private static final String className = BuildCacheItemAddBuildMap.class.getSimpleName();
    
    /**
     * Lookup or add a single {@link IBuildMap} to the {@link IBuildCacheItem}.
     * <p>
     * <code>contains</code> and <code>containsUuid</code> are used to check for existing definitions.
     * 
     * @param repository
     *            -- {@link ITeamRepository} used to fetch unknown definitions
     * @param buildCacheItem
     *            -- {@link IBuildCacheItem} to add item to
     * @param item
     *            -- {@link IBuildMap} to add
     * @param itemHandle
     *            -- {@link IBuildMapHandle} to add
     * @param itemString
     *            -- {@link String} definition either name or uuid to lookup and add
     * @param monitor
     *            -- {@link IProgressMonitor} to monitor progress
     * @param dbg
     *            -- {@link IDebugger} for use if tracing is desired
     * @return {@link IBuildMap} either the one passed in the IBuildMap or IBuildMapHandle definitions or the one lookup in the JTS using itemString, returns
     *         {@code null} if nothing is found.
     * @throws TeamRepositoryException
     */
    public static IBuildMap add (
            final ITeamRepository repository,
            final IBuildCacheItem<IBuildMap> buildCacheItem,
            final IBuildMap item,
            final IBuildMapHandle itemHandle,
            final String itemString,
            final IProgressMonitor monitor,
            final IDebugger dbg) throws TeamRepositoryException {
        
        // Only the handle and uuid-string paths use the item manager; a non-null item is cached
        // without any repository call.
        final IItemManager client = repository.itemManager();
        
        IBuildMap itemDefinition = null;
        
        // Check to see if the item is defined or lookup by handle/uuid
        if (item != null) {
            // Exactly one source is used, checked in the order item, itemHandle, itemString. A
            // cached entry with the same uuid is returned in place of the passed-in item.
            if (buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                return (IBuildMap) buildCacheItem.getUuid(item.getItemId().getUuidValue());
            } else {
                itemDefinition = item;
            }
        } else if (itemHandle != null) {
            if (buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                return (IBuildMap) buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            } else {
                // A handle that is not yet cached costs one repository fetch.
                itemDefinition = (IBuildMap) client.fetchCompleteItem(itemHandle, 0, monitor);
            }
        } else if (itemString != null){
            // Build maps are keyed by uuid in both maps, so a uuid string can match here. Any
            // other string that is not already cached leaves itemDefinition null.
            if (buildCacheItem.contains(itemString)) {
                return (IBuildMap) buildCacheItem.get(itemString);
            } else if (Verification.isUUID(itemString)) {
                itemDefinition = (IBuildMap) client.fetchCompleteItem((IBuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null)), 0, monitor);
            }
        }

        // Can't add null items to a java.util.Map
        if (itemDefinition == null) {
            // Returns null with the cache unchanged when nothing was found or itemString is
            // neither cached nor a uuid.
            return itemDefinition;
        }
        
        // Add to cache
        String itemDefinitionName = itemDefinition.getItemId().getUuidValue();
        // The name key and the uuid key are both the uuid value, so for build maps the name map
        // and the uuid map hold the same keys.
        String itemDefinitionUuid = itemDefinition.getItemId().getUuidValue();
        
        // Each view is updated only if this cache item keeps it; this method makes no duplicate
        // check before appending to the item list.
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addItemList(itemDefinition);
        }
        
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addItemMapByName(itemDefinitionName, itemDefinition);
        }
        
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addItemMapByUuid(itemDefinitionUuid, itemDefinition);
        }
        // The trace is written only on the add path; cache hits and null results return earlier
        // without tracing.
        if (dbg.isDebug()) Debug.inout(dbg, new String[] {className, new MethodName() {}.getName(), LogString.valueOf((IItem) itemDefinition)});
        return itemDefinition;
    }
    
    /**
     * Lookup or add a list {@link IBuildMap} to the {@link IBuildCacheItem}.
     * 
     * @param repository
     *            -- {@link ITeamRepository} used to fetch unknown definitions
     * @param buildCacheItem
     *            -- {@link IBuildCacheItem} to add items to
     * @param items
     *            -- {@link List}<{@link IBuildMap}> to add
     * @param itemHandles
     *            -- {@link List}<{@link IBuildMapHandle}> to add
     * @param itemStrings
     *            -- {@link List}<{@link String}> definitions as uuids to lookup and add
     * @param monitor
     *            -- {@link IProgressMonitor} to monitor progress
     * @param dbg
     *            -- {@link IDebugger} for use if tracing is desired
     * @return {@link List}<{@link IBuildMap} added either based on added Items, ItemHandles, or ItemStrings, returns an empty list if the
     *         definitions are {@code null} or empty.
     * @throws TeamRepositoryException
     */
    public static List<IBuildMap> add (
            final ITeamRepository repository,
            final IBuildCacheItem<IBuildMap> buildCacheItem,
            final List<IBuildMap> items,
            final List<IBuildMapHandle> itemHandles,
            final List<String> itemStrings,
            final IProgressMonitor monitor,
            final IDebugger dbg) throws TeamRepositoryException {
        if (dbg.isDebug()) Debug.enter(dbg, new String[] {className, new MethodName() {}.getName()});
        
        final IItemManager client = repository.itemManager();
        
        List<IBuildMap> itemList = new ArrayList<IBuildMap>();
        
        // Check to see if the items are defined or lookup by handle/uuids
        if (items != null) {
            // Only the first non-null list is used: items, then itemHandles, then itemStrings. No
            // cache lookup is made first, so every item found is passed to the cache's add
            // methods.
            itemList.addAll(items);
        } else if (itemHandles != null) {
            itemList.addAll(client.fetchCompleteItems(itemHandles, 0, monitor));            
        } else if (itemStrings != null) {
            List<IBuildMapHandle> handles = new ArrayList<IBuildMapHandle>();
            
            // Strings that fail the uuid check are skipped without error.
            for (String itemId : itemStrings) {
                if (Verification.isUUID(itemId)) {
                    handles.add((IBuildMap) client.fetchCompleteItem((IBuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null)), 0, monitor));
                }
            }
            
            itemList.addAll(client.fetchCompleteItems(handles, 0, monitor));
        }
        // Remove any null items that were created
        itemList.removeAll(Collections.singleton(null));
        
        // The maps are built locally and handed to the cache in one call each. If a uuid appears
        // twice in the input, the last entry is kept.
        Map<String, IBuildMap> itemMapByName = new HashMap<String, IBuildMap>();
        Map<String, IBuildMap> itemMapByUuid = new HashMap<String, IBuildMap>();
        
        // Add to cache
        for (IBuildMap item : itemList) {     
            if (buildCacheItem.hasItemMapByName()) {
                String itemName = item.getItemId().getUuidValue();
                itemMapByName.put(itemName, item);
            }
            if (buildCacheItem.hasItemMapByUuid()) {
                String itemUuid = item.getItemId().getUuidValue();
                itemMapByUuid.put(itemUuid, item);
            }
        }
        
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addAllItemList(itemList);
        }
        
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addAllItemMapByName(itemMapByName);
        }
        
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
        }
        
        if (dbg.isDebug()) Debug.leave(dbg, new String[] {className, new MethodName() {}.getName(), LogString.valueOf(itemList)});
        // The list is empty when every list argument is null or nothing could be fetched.
        return itemList;
    }
}
