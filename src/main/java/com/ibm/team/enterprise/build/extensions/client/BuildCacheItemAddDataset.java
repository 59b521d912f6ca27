package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.util.SystemDefinitionLogString;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Utility class for use by {@link BuildCache} to lookup and add {@link IResourceDefinition} items.
 */
public class BuildCacheItemAddDataset {
    /**
     * Class simple name, written as the first field of every debug trace entry.
     */
    private static final String className = BuildCacheItemAddDataset.class.getSimpleName();
    
    /**
     * Lookup or add a single {@link IResourceDefinition} to the {@link IBuildCacheItem}.
     * <p>
     * <code>containsUuid</code> is used to check for existing definitions.
     * 
     * @param repository
     *            -- {@link ITeamRepository} used to fetch unknown definitions
     * @param buildCacheItem
     *            -- {@link IBuildCacheItem} to add item to
     * @param item
     *            -- {@link IResourceDefinition} to add
     * @param itemHandle
     *            -- {@link ISystemDefinitionHandle} to add
     * @param itemString
     *            -- {@link String} definition either name or uuid to lookup and add
     * @param monitor
     *            -- {@link IProgressMonitor} to monitor progress
     * @param dbg
     *            -- {@link IDebugger} for use if tracing is desired
     * @return {@link IResourceDefinition} either the one passed in the IResourceDefinition or ISystemDefinitionHandle definitions or the one lookup in the
     *         JTS using itemString, returns {@code null} if nothing is found.
     * @throws TeamRepositoryException
     */
    public static IResourceDefinition add (
            final ITeamRepository repository,
            final IBuildCacheItem<ISystemDefinition> buildCacheItem,
            final IResourceDefinition item,
            final ISystemDefinitionHandle itemHandle,
            final String itemString,
            final IProgressMonitor monitor,
            final IDebugger dbg) throws TeamRepositoryException {
        
        // The client library is obtained on every call, even when item is supplied and no fetch
        // follows.
        final ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
        
        IResourceDefinition itemDefinition = null;
        
        // Check to see if the item is defined or lookup by handle/uuid/name
        if (item != null) {
            // Exactly one source is used, checked in the order item, itemHandle, itemString. A
            // cached entry with the same uuid is returned in place of the argument.
            if (buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                return (IResourceDefinition) buildCacheItem.getUuid(item.getItemId().getUuidValue());
            } else {
                itemDefinition = item;
            }
        } else if (itemHandle != null) {
            if (buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                return (IResourceDefinition) buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            } else {
                // A handle that is not yet cached costs one repository fetch.
                itemDefinition = (IResourceDefinition) client.fetchSystemDefinitionComplete(itemHandle, false, monitor);
            }
            
        } else if (itemString != null){
            // Only the uuid map is consulted for itemString. A string that is not a cached uuid
            // falls through to a repository fetch or a name lookup.
            if (buildCacheItem.containsUuid(itemString)) {
                return (IResourceDefinition) buildCacheItem.getUuid(itemString);
            } else if (Verification.isUUID(itemString)) {
                // The handle is created with the resource definition item type and then cast to
                // the handle type that the fetch accepts.
                itemDefinition = (IResourceDefinition) client.fetchSystemDefinitionComplete((ISystemDefinitionHandle) IResourceDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null), false, monitor);
            } else {
                // Any string that fails the uuid check is treated as a resource definition name.
                itemDefinition = (IResourceDefinition) client.findSystemDefinitionByName(itemString, IResourceDefinition.ITEM_TYPE, monitor);
            }
        }
        
        // Can't add null items to a java.util.Map
        if (itemDefinition == null) {
            return itemDefinition;
        }
        
        // Add to cache
        String itemDefinitionName = itemDefinition.getName();
        // Unlike build maps, the name key here is the definition's own name, so the name map and
        // the uuid map have different keys.
        String itemDefinitionUuid = itemDefinition.getItemId().getUuidValue();
        
        // Each view is updated only if this cache item keeps it.
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addItemList(itemDefinition);
        }
        
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addItemMapByName(itemDefinitionName, itemDefinition);
        }
        
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addItemMapByUuid(itemDefinitionUuid, itemDefinition);
        }
        // The trace is written only on the add path; cache hits and null results return earlier.
        if (dbg.isDebug()) Debug.inout(dbg, new String[] {className, new MethodName() {}.getName(), SystemDefinitionLogString.valueOf(itemDefinition)});
        return itemDefinition;
    }
    
    /**
     * Lookup or add a list {@link ISystemDefinition} to the {@link IBuildCacheItem}.
     * 
     * @param repository
     *            -- {@link ITeamRepository} used to fetch unknown definitions
     * @param buildCacheItem
     *            -- {@link IBuildCacheItem} to add items to
     * @param items
     *            -- {@link List}<{@link IResourceDefinition}> to add
     * @param itemHandles
     *            -- {@link List}<{@link ISystemDefinitionHandle}> to add
     * @param itemStrings
     *            -- {@link List}<{@link String}> definitions either name or uuid to lookup and add
     * @param monitor
     *            -- {@link IProgressMonitor} to monitor progress
     * @param dbg
     *            -- {@link IDebugger} for use if tracing is desired
     * @return {@link List}<{@link ISystemDefinition} added either based on added Items, ItemHandles, or ItemStrings, returns an empty list if the
     *         definitions are {@code null} or empty.
     * @throws TeamRepositoryException
     */
    public static List<ISystemDefinition> add (
            final ITeamRepository repository,
            final IBuildCacheItem<ISystemDefinition> buildCacheItem,
            final List<IResourceDefinition> items,
            final List<ISystemDefinitionHandle> itemHandles,
            final List<String> itemStrings,
            final IProgressMonitor monitor,
            final IDebugger dbg) throws TeamRepositoryException {
        if (dbg.isDebug()) Debug.enter(dbg, new String[] {className, new MethodName() {}.getName()});
        
        // The client library is obtained on every call, even when items is supplied and no fetch
        // follows.
        final ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);
        
        List<ISystemDefinition> itemList = new ArrayList<ISystemDefinition>();
        
        // Check to see if the items are defined or lookup by handle/uuids/names
        if (items != null) {
            // Only the first non-null list is used: items, then itemHandles, then itemStrings. No
            // cache lookup is made first.
            itemList.addAll(items);
        } else if (itemHandles != null) {
            itemList.addAll(client.fetchSystemDefinitionsComplete(itemHandles, false, monitor));
        } else if (itemStrings != null && !itemStrings.isEmpty() && itemStrings.get(0) != null) {
            // The first entry decides whether all entries are treated as uuids or names
            if (Verification.isUUID(itemStrings.get(0))) {
                // Every entry is passed to UUID.valueOf without its own check, because the first
                // entry already chose uuid mode.
                List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList<ISystemDefinitionHandle>();
                for (String uuid : itemStrings) {
                    systemDefinitionHandles.add((ISystemDefinitionHandle) IResourceDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
                }
                itemList.addAll(client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, monitor));
            } else {
                // Each name costs a separate repository lookup; null results are removed below.
                for (String name : itemStrings) {
                    itemList.add(client.findSystemDefinitionByName(name, IResourceDefinition.ITEM_TYPE, monitor));
                }
            }
        }
        // Remove any null items that were created
        itemList.removeAll(Collections.singleton(null));
        
        // The maps are built locally and handed to the cache in one call each. If two definitions
        // share a name, the last one in the list wins in the name map.
        Map<String, ISystemDefinition> itemMapByName = new HashMap<String, ISystemDefinition>();
        Map<String, ISystemDefinition> itemMapByUuid = new HashMap<String, ISystemDefinition>();
        
        // Add to cache
        for (ISystemDefinition item : itemList) {     
            if (buildCacheItem.hasItemMapByName()) {
                String itemName = item.getName();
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
        // The list is empty when all lists are null, itemStrings is empty, or its first entry is
        // null.
        return itemList;
    }
}
