package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMapHandle;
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
 * Utility class for use by {@link BuildCache} to lookup and add {@link IBuildMapHandle} items.
 */
public class BuildCacheItemAddBuildMapHandle {
    /**
     * Class simple name, written as the first field of every debug trace entry.
     */
    private static final String className = BuildCacheItemAddBuildMapHandle.class.getSimpleName();
    
    /**
     * Lookup or add a single {@link IBuildMapHandle} to the {@link IBuildCacheItem}.
     * <p>
     * <code>contains</code> and <code>containsUuid</code> are used to check for existing definitions.
     * 
     * @param repository
     *            -- {@link ITeamRepository} (not used)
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
     * @return {@link IBuildMapHandle} either the one passed in the IBuildMap or IBuildMapHandle definitions or one created from the uuid in itemString,
     *         returns {@code null} if nothing is found.
     * @throws TeamRepositoryException
     */
    public static IBuildMapHandle add (
            final ITeamRepository repository,
            final IBuildCacheItem<IBuildMapHandle> buildCacheItem,
            final IBuildMap item,
            final IBuildMapHandle itemHandle,
            final String itemString,
            final IProgressMonitor monitor,
            final IDebugger dbg) throws TeamRepositoryException {
        
        // This method never contacts the repository, so repository and monitor go unused.
        IBuildMapHandle ibmh = null;
        
        // Check to see if the item is defined or lookup by handle/uuid
        if (item != null) {
            // Exactly one source is used, checked in the order item, itemHandle, itemString. A
            // cached handle with the same uuid is returned in place of the argument.
            if (buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                return buildCacheItem.getUuid(item.getItemId().getUuidValue());
            } else {
                // An IBuildMap is itself a handle and is cached as passed, with no fetch.
                ibmh = item;
            }
        } else if (itemHandle != null) {
            if (buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                return buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            } else {
                ibmh = itemHandle;
            }
        } else if (itemString != null){
            // The name map is keyed by uuid, so contains can match a uuid string here.
            if (buildCacheItem.contains(itemString)) {
                return buildCacheItem.get(itemString);
            } else if (Verification.isUUID(itemString)) {
            	// The handle is built locally from the uuid with no state id. The build map's
            	// existence is never checked, so any well-formed uuid gets cached.
            	ibmh = (IBuildMapHandle) IBuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null);
            }
        }
        
        // Can't add null items
        if (ibmh == null) {
            // Returns null with the cache unchanged when no source gave a handle.
            return ibmh;
        }
        
        // Add to cache
        String itemDefinitionName = ibmh.getItemId().getUuidValue();
        // The name key and the uuid key are both the uuid value, so the name map and the uuid map
        // hold the same keys.
        String itemDefinitionUuid = ibmh.getItemId().getUuidValue();
        
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addItemList(ibmh);
        }
        
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addItemMapByName(itemDefinitionName, ibmh);
        }
        
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addItemMapByUuid(itemDefinitionUuid, ibmh);
        }
        // The trace is written only on the add path; cache hits and null results return earlier.
        if (dbg.isDebug()) Debug.inout(dbg, new String[] {className, new MethodName() {}.getName(), LogString.valueOf(ibmh)});
        return ibmh;
    }
    
    /**
     * Lookup or add a list {@link IBuildMapHandle} to the {@link IBuildCacheItem}.
     * 
     * @param repository
     *            -- {@link ITeamRepository} (not used)
     * @param buildCacheItem
     *            -- {@link IBuildCacheItem} to add items to
     * @param items
     *            -- {@link List}<{@link IBuildMap}> to add
     * @param itemHandles
     *            -- {@link List}<{@link IBuildMapHandle}> to add
     * @param itemStrings
     *            -- {@link List}<{@link String}> definitions as uuids to add
     * @param monitor
     *            -- {@link IProgressMonitor} to monitor progress
     * @param dbg
     *            -- {@link IDebugger} for use if tracing is desired
     * @return {@link List}<{@link IBuildMapHandle} added either based on added Items, ItemHandles, or ItemStrings, returns an empty list if the
     *         definitions are {@code null} or empty.
     * @throws TeamRepositoryException
     */
    public static List<IBuildMapHandle> add (
            final ITeamRepository repository,
            final IBuildCacheItem<IBuildMapHandle> buildCacheItem,
            final List<IBuildMap> items,
            final List<IBuildMapHandle> itemHandles,
            final List<String> itemStrings,
            final IProgressMonitor monitor,
            final IDebugger dbg) throws TeamRepositoryException {
        if (dbg.isDebug()) Debug.enter(dbg, new String[] {className, new MethodName() {}.getName()});
        
        List<IBuildMapHandle> ibmhList = new ArrayList<IBuildMapHandle>();
        
        // Check to see if the items are defined or lookup by handle/uuids
        if (items != null) {
            // Only the first non-null list is used. Nothing is fetched or looked up in the cache,
            // so handles are added whether or not the items exist.
            ibmhList.addAll(items);
        } else if (itemHandles != null) {
            ibmhList.addAll(itemHandles);            
        } else if (itemStrings != null) {
            List<IBuildMapHandle> handles = new ArrayList<IBuildMapHandle>();
            
            // Strings that fail the uuid check are skipped without error.
            for (String itemId : itemStrings) {
                if (Verification.isUUID(itemId)) {
                    handles.add((IBuildMapHandle) IBuildMap.ITEM_TYPE.createItemHandle(UUID.valueOf(itemId), null));
                }
            }
            
            ibmhList.addAll(handles);
        }
        // Remove any null items that were created
        ibmhList.removeAll(Collections.singleton(null));
        
        // The maps are built locally and handed to the cache in one call each. If a uuid appears
        // twice in the input, the last entry is kept.
        Map<String, IBuildMapHandle> itemMapByName = new HashMap<String, IBuildMapHandle>();
        Map<String, IBuildMapHandle> itemMapByUuid = new HashMap<String, IBuildMapHandle>();
        
        // Add to cache
        for (IBuildMapHandle item : ibmhList) {     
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
            buildCacheItem.addAllItemList(ibmhList);
        }
        
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addAllItemMapByName(itemMapByName);
        }
        
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
        }
        
        if (dbg.isDebug()) Debug.leave(dbg, new String[] {className, new MethodName() {}.getName(), LogString.valueOf(ibmhList)});
        // The list is empty when every list argument is null or no string was a valid uuid.
        return ibmhList;
    }

}
