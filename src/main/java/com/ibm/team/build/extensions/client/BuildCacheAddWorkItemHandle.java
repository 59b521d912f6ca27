/*
 * Caches work item handles by item, handle or id string, resolving to a handle without fetching
 * full work items where the input already is one. A full IWorkItem input is stored as its own
 * handle, since IWorkItem is a subtype of IWorkItemHandle. A handle input is stored as given. A
 * string is turned into a handle by the work item utility. The single add uses the first non-null
 * input, returns a cached entry on a hit, and otherwise records the handle in each enabled view.
 * The id-string key for the name view is looked up from the repository only when that view is
 * enabled. The list add does no cache lookup, drops nulls, and adds in bulk.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.client.util.CCMWorkItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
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
 * Build Cache Add WorkItemHandle
 * 
 */
public class BuildCacheAddWorkItemHandle {

    /**
     * Used as the first element of each debug trace array.
     */
    private static final String className = BuildCacheAddWorkItemHandle.class.getSimpleName();
    
    /**
     * Build Cache Add WorkItemHandle
     * 
     * @param repository
     * @param buildCacheItem
     * @param item
     * @param itemHandle
     * @param itemString
     * @param monitor
     * @param dbg
     * @return IWorkItemHandle
     * @throws TeamRepositoryException
     */
    public static IWorkItemHandle add(
            final ITeamRepository repository,
            IBuildCacheItem<IWorkItemHandle> buildCacheItem,
            IWorkItem item,
            IWorkItemHandle itemHandle,
            String itemString,
            IProgressMonitor monitor,
            IDebugger dbg) throws TeamRepositoryException {

        // Definition
        Object itemObject = null;
        
        // Item
        if (item != null) {
            // contains UUID?
            if(buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                // Returns the cached handle on a UUID hit, with no view update and no trace.
                return buildCacheItem.getUuid(item.getItemId().getUuidValue());
            }
            // Item Object
            itemObject = item;
        }

        // ItemHandle Object
        else if (itemHandle != null) {
            // contains UUID?
            if(buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                // Only a UUID check is made here; the handle is never fetched, so no item manager
                // is needed in this class.
                return buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            }
            // ItemHandle Object
            itemObject = itemHandle;
        }

        // ItemString
        else if (itemString != null) {
            // contains name?
            if(buildCacheItem.contains(itemString)) {
                // Strings are matched with contains/get, separate from the UUID lookups above.
                return buildCacheItem.get(itemString);
            }
            // ItemString Object
            itemObject = CCMWorkItem.getWorkItemHandle(repository, itemString, monitor, dbg);
        }

        // Null?
        if (itemObject == null) {
            // Returns null when no input was given or the string resolved to no handle.
            return (IWorkItemHandle) itemObject;
        }

        // The id lookup may reach the repository, so it is skipped, leaving the key null, when the
        // name view is disabled and the key would be unused.
        String itemDefinitionName = buildCacheItem.hasItemMapByName() ? CCMWorkItem.getWorkItemId(repository, (IWorkItemHandle) itemObject, monitor, dbg) : null;
        String itemDefinitionUuid = ((IWorkItemHandle) itemObject).getItemId().getUuidValue();
        
        // Add Item View (Type Object)
        if(buildCacheItem.hasItemList()){
            buildCacheItem.addItemList((IWorkItemHandle) itemObject);
        }
        // Add Item View (Map by Name)
        if(buildCacheItem.hasItemMapByName()){
            buildCacheItem.addItemMapByName(itemDefinitionName, (IWorkItemHandle) itemObject);
        }
        // Add Item View (Map by UUID)
        if(buildCacheItem.hasItemMapByUuid()){
            buildCacheItem.addItemMapByUuid(itemDefinitionUuid, (IWorkItemHandle) itemObject);
        }
        // Traced only on the miss path.
        if (dbg.isDebug()) Debug.inout(dbg, new String[] {className, new MethodName(){}.getName(), LogString.valueOf((IItemHandle)itemObject)});
        return (IWorkItemHandle)itemObject;
    }

    /**
     * Build Cache Add WorkItemHandle
     * 
     * @param repository
     * @param buildCacheItem
     * @param items
     * @param itemHandles
     * @param itemStrings
     * @param monitor
     * @param dbg
     * @return List<IWorkItemHandle>
     * @throws TeamRepositoryException
     */
    public static List<IWorkItemHandle> add(
            final ITeamRepository repository,
            IBuildCacheItem<IWorkItemHandle> buildCacheItem,
            List<IWorkItem> items,
            List<IWorkItemHandle> itemHandles,
            List<String> itemStrings,
            IProgressMonitor monitor,
            IDebugger dbg) throws TeamRepositoryException {

        // Pairs with the leave trace logging the resulting handles.
        if (dbg.isDebug()) Debug.enter(dbg, new String[] {className, new MethodName(){}.getName()});
        // Definitions
        List<IWorkItemHandle> itemList = new ArrayList<IWorkItemHandle>();

        // Item
        if(items != null) {
            // Full work items are added directly as handles, with no conversion.
            itemList.addAll(items);
        }
        // ItemHandle
        else if(itemHandles != null) {
            // The handle list is copied as is, with no repository fetch.
            itemList.addAll(itemHandles);
        }
        // ItemString
        else if(itemStrings != null) {
            itemList.addAll(CCMWorkItem.getWorkItemHandles(repository, itemStrings, monitor, dbg));
        }

        // Remove all null
        itemList.removeAll(Collections.singleton(null));
        String itemName;
        String itemUuid;
        // Map by Name and or UUID
        Map<String, IWorkItemHandle> itemMapByName = new HashMap<String, IWorkItemHandle>();
        Map<String, IWorkItemHandle> itemMapByUuid = new HashMap<String, IWorkItemHandle>();
        // Nulls were removed above, so every element can be passed to getWorkItemId and getItemId.
        for (final Iterator<IWorkItemHandle> i = itemList.iterator(); i.hasNext();) {
            final IWorkItemHandle item = i.next();
            // Map by Name?
            if(buildCacheItem.hasItemMapByName()){
                // This resolves the id once per handle and only when the name view is enabled, so
                // with that view off no id lookups occur.
                itemName = CCMWorkItem.getWorkItemId(repository, item, monitor, dbg);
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
            // The whole list is appended, with no check against handles the cache already holds.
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
        // Returns the non-null handles in source order, or an empty list when no input list was
        // given.
        return itemList;
    }
}
