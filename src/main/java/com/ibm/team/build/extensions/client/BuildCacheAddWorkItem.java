/*
 * Resolves work items through a build cache, fetching from the repository only on a cache miss and
 * recording each new result in the cache views that are enabled. Work items are keyed in the name
 * view by their numeric id written as a string, for example id 1234 becomes "1234". The
 * single-item add uses the first non-null input in the order item, handle, string. It returns a
 * cached instance on a hit, and otherwise resolves and records the item. The list add picks its
 * source list in the same order, fetches without consulting the cache, drops nulls, and adds local
 * id and UUID maps to the cache in bulk.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.client.util.CCMWorkItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build Cache Add WorkItem
 * 
 */
public class BuildCacheAddWorkItem {

    /**
     * Used as the first element of each debug trace array written here.
     */
    private static final String className = BuildCacheAddWorkItem.class.getSimpleName();
    
    /**
     * Build Cache Add WorkItem
     * 
     * @param repository
     * @param buildCacheItem
     * @param item
     * @param itemHandle
     * @param itemString
     * @param monitor
     * @param dbg
     * @return IWorkItem
     * @throws TeamRepositoryException
     */
    public static IWorkItem add(
            final ITeamRepository repository,
            IBuildCacheItem<IWorkItem> buildCacheItem,
            IWorkItem item,
            IWorkItemHandle itemHandle,
            String itemString,
            IProgressMonitor monitor,
            IDebugger dbg) throws TeamRepositoryException {

        // The item manager is only needed on the handle path, to fetch the complete work item.
        IItemManager client = repository.itemManager();
        
        // Definition
        IWorkItem itemDefinition = null;

        // Item
        if (item != null) {
            // contains UUID?
            if(buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                // A hit returns the cached work item and skips all view updates and tracing.
                return buildCacheItem.getUuid(item.getItemId().getUuidValue());
            }
            // Item Object
            itemDefinition = item;
        }

        // ItemHandle
        else if (itemHandle != null) {
            // contains UUID?
            if(buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                // The UUID check comes before the fetch, so cached items avoid a repository call.
                return buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            }
            // ItemHandle Object
            itemDefinition = (IWorkItem) client.fetchCompleteItem(itemHandle, 0, monitor);
        }

        // ItemString
        else if (itemString != null) {
            // contains name?
            if(buildCacheItem.contains(itemString)) {
                // A string input is matched with contains/get, so it must equal the name-view key,
                // such as "1234", to hit.
                return buildCacheItem.get(itemString);
            }
            // ItemID Object
            itemDefinition = CCMWorkItem.getWorkItem(repository, itemString, monitor, dbg);
        }

        // Null?
        if (itemDefinition == null) {
            // Returns null when no input was given or the string lookup found no work item;
            // nothing is cached.
            return itemDefinition;
        }
        // The numeric id is the name-view key, so it is kept consistent with how string inputs are
        // looked up on the next call.
        String itemDefinitionName = Integer.toString(itemDefinition.getId());
        String itemDefinitionUuid = itemDefinition.getItemId().getUuidValue();
        
        // Add Item View (Type Object)
        if(buildCacheItem.hasItemList()){
            buildCacheItem.addItemList(itemDefinition);
        }
        // Add Item View (Map by Name)
        if(buildCacheItem.hasItemMapByName()){
            buildCacheItem.addItemMapByName(itemDefinitionName, itemDefinition);
        }
        // Add Item View (Map by UUID)
        if(buildCacheItem.hasItemMapByUuid()){
            buildCacheItem.addItemMapByUuid(itemDefinitionUuid, itemDefinition);
        }
        // Only the miss path is traced.
        if (dbg.isDebug()) Debug.inout(dbg, new String[] {className, new MethodName(){}.getName(), LogString.valueOf((IItem)itemDefinition)});
        return itemDefinition;
    }

    /**
     * Build Cache Add WorkItem
     * 
     * @param repository
     * @param buildCacheItem
     * @param items
     * @param itemHandles
     * @param itemStrings
     * @param monitor
     * @param dbg
     * @return List<IWorkItem>
     * @throws TeamRepositoryException
     */
    public static List<IWorkItem> add(
            final ITeamRepository repository,
            IBuildCacheItem<IWorkItem> buildCacheItem,
            List<IWorkItem> items,
            List<IWorkItemHandle> itemHandles,
            List<String> itemStrings,
            IProgressMonitor monitor,
            IDebugger dbg) throws TeamRepositoryException {

        // Pairs with the leave trace, which logs the resolved list.
        if (dbg.isDebug()) Debug.enter(dbg, new String[] {className, new MethodName(){}.getName()});
        IItemManager client = repository.itemManager();
        // Definitions
        List<IWorkItem> itemList = new ArrayList<IWorkItem>();

        // Item
        if(items != null) {
            // Later source lists are ignored once one is non-null.
            itemList.addAll(items);
        }
        // ItemHandle
        else if(itemHandles != null) {
            // Handles are fetched in full regardless of whether the cache already has them.
            itemList.addAll(client.fetchCompleteItems(itemHandles, 0, monitor));
        }
        // ItemString
        else if(itemStrings != null) {
            itemList.addAll(CCMWorkItem.getWorkItems(repository, itemStrings, monitor, dbg));            
        }

        // Remove all null
        itemList.removeAll(Collections.singleton(null));
        String itemName;
        String itemUuid;
        // Map by Name and or UUID
        Map<String, IWorkItem> itemMapByName = new HashMap<String, IWorkItem>();
        Map<String, IWorkItem> itemMapByUuid = new HashMap<String, IWorkItem>();
        // Nulls have been removed, so getId and getItemId are safe to call on each element.
        for (final Iterator<IWorkItem> i = itemList.iterator(); i.hasNext();) {
            final IWorkItem item = i.next();
            
            // Map by Name?
            if(buildCacheItem.hasItemMapByName()){  
                itemName = Integer.toString(item.getId());
                // Ids are unique per work item, but the same item listed twice simply maps its key
                // again with the same value.
                itemMapByName.put(itemName, item);
            }
            // Map by UUID?
            if(buildCacheItem.hasItemMapByUuid()){
                itemUuid = item.getItemId().getUuidValue();
                itemMapByUuid.put(itemUuid, item);
            }            
        }
        // Add Item Views list
        if(buildCacheItem.hasItemList()){
            // The full list is appended to the list view, so duplicates of already cached items
            // can accumulate there.
            buildCacheItem.addAllItemList(itemList);
        }
        // Add Item Views Map by Name
        if(buildCacheItem.hasItemMapByName()){
            buildCacheItem.addAllItemMapByName(itemMapByName);
        }
        // Add Item Views Map by UUID
        if(buildCacheItem.hasItemMapByUuid()){
            buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
        }
        if (dbg.isDebug()) Debug.leave(dbg, new String[] {className, new MethodName(){}.getName(), LogString.valueOf(itemList)});
        // Returns the non-null resolved work items in source order, or an empty list when every
        // input is null.
        return itemList;
    }
}
