/*
 * Resolves process areas through a build cache, fetching from the repository only when needed and
 * recording each new result in the cache views that are enabled. The single-item add uses only the
 * first non-null input, in the order item, handle, name string. It returns a cached instance on a
 * hit; on a miss it resolves the area and writes it to the list, name-map and UUID-map views the
 * cache reports as enabled. The list add picks its source list in the same order but does not
 * consult the cache before resolving. It drops nulls, builds local name and UUID maps, and adds
 * them to the cache in bulk.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.client.util.CCMProcessArea;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build Cache Add ProcessArea
 * 
 */
public class BuildCacheAddProcessArea {

    /**
     * Used as the first element of every debug trace array written by this class.
     */
    private static final String className = BuildCacheAddProcessArea.class.getSimpleName();
    
    /**
     * Build Cache Add ProcessArea
     * 
     * @param repository
     * @param buildCacheItem
     * @param item
     * @param itemHandle
     * @param itemString
     * @param monitor
     * @param dbg
     * @return IProcessArea
     * @throws TeamRepositoryException
     */
    public static IProcessArea add(
            final ITeamRepository repository,
            IBuildCacheItem<IProcessArea> buildCacheItem,
            IProcessArea item,
            IProcessAreaHandle itemHandle,
            String itemString,
            IProgressMonitor monitor,
            IDebugger dbg) throws TeamRepositoryException {

        // The item manager is only used on the handle path, to fetch the full process area from
        // its handle.
        IItemManager client = repository.itemManager();
        
        // Definition
        IProcessArea itemDefinition = null;
      
        // Item
        if (item != null) {
            // contains UUID?
            if(buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                // A cache hit returns the cached instance rather than the passed item, and returns
                // before any view is updated or any trace is written.
                return buildCacheItem.getUuid(item.getItemId().getUuidValue());
            }
            // Item Object
            itemDefinition = item;
        }

        // ItemHandle
        else if (itemHandle != null) {
            // contains UUID?
            if(buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                // The handle's UUID is checked before fetching, so a cached area costs no
                // repository round trip.
                return buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            }
            // ItemHandle Object
            itemDefinition = (IProcessArea) client.fetchCompleteItem(itemHandle, 0, monitor);
        }

        // ItemString
        else if (itemString != null) {
            // contains name?
            if(buildCacheItem.contains(itemString)) {
                // String input is looked up with contains/get instead of the UUID lookups used for
                // items and handles.
                return buildCacheItem.get(itemString);
            }
            // ItemID Object
            itemDefinition = CCMProcessArea.getProcessArea(repository, itemString, monitor, dbg);
        }

        // Null?
        if (itemDefinition == null) {
            // This is reached with null when all three inputs are null or the repository lookup
            // found nothing; the cache is left untouched.
            return itemDefinition;
        }
        // Name and UUID are read even when the map views are disabled; they are only used as keys
        // for those maps.
        String itemDefinitionName = itemDefinition.getName();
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
        // Only the miss path is traced; early cache returns produce no trace output.
        if (dbg.isDebug()) Debug.inout(dbg, new String[] {className, new MethodName(){}.getName(), LogString.valueOf((IItem)itemDefinition)});
        return itemDefinition;
    }

    /**
     * Build Cache Add ProcessArea
     * 
     * @param repository
     * @param buildCacheItem
     * @param items
     * @param itemHandles
     * @param itemStrings
     * @param monitor
     * @param dbg
     * @return List<IProcessArea>
     * @throws TeamRepositoryException
     */
    public static List<IProcessArea> add(
            final ITeamRepository repository,
            IBuildCacheItem<IProcessArea> buildCacheItem,
            List<IProcessArea> items,
            List<IProcessAreaHandle> itemHandles,
            List<String> itemStrings,
            IProgressMonitor monitor,
            IDebugger dbg) throws TeamRepositoryException {

        // Pairs with the leave trace at the end, which logs the resulting list.
        if (dbg.isDebug()) Debug.enter(dbg, new String[] {className, new MethodName(){}.getName()});
        IItemManager client = repository.itemManager();
        // Definitions
        List<IProcessArea> itemList = new ArrayList<IProcessArea>();

        // Item
        if(items != null) {
            // Only the first non-null list is used; for example, if both items and itemStrings are
            // given, the strings are ignored.
            itemList.addAll(items);
        }
        // ItemHandle
        else if(itemHandles != null) {
            // Every handle is fetched, even if its area is already cached, because this method
            // does no cache lookup.
            itemList.addAll(client.fetchCompleteItems(itemHandles, 0, monitor));
        }
        // ItemString
        else if(itemStrings != null) {
            itemList.addAll(CCMProcessArea.getProcessAreas(repository, itemStrings, monitor, dbg));            
        }

        // Remove all null
        itemList.removeAll(Collections.singleton(null));
        String itemName;
        String itemUuid;
        // Map by Name and or UUID
        Map<String, IProcessArea> itemMapByName = new HashMap<String, IProcessArea>();
        Map<String, IProcessArea> itemMapByUuid = new HashMap<String, IProcessArea>();
        // Nulls were removed just above, so the getName and getItemId calls in this loop never
        // receive a null element.
        for (final Iterator<IProcessArea> i = itemList.iterator(); i.hasNext();) {
            final IProcessArea item = i.next();

            // Map by Name?
            if(buildCacheItem.hasItemMapByName()){
                itemName = item.getName();
                // If two areas share a name, the later one overwrites the earlier in this map,
                // though both stay in itemList.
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
            // The whole resolved list is appended, with no check against entries the cache already
            // holds.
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
        // Returns every non-null resolved area in source order, or an empty list when all three
        // inputs are null.
        return itemList;
    }
}
