/*
 * Resolves build definitions and records them in an IBuildCacheItem, filling only the stores the
 * cache item enables: a list, a map keyed by definition id, and a map keyed by UUID. Both methods
 * use the first non-null input, in the order items, handles, strings. The single add checks the
 * cache first and returns a hit unchanged, so stores are updated only on a miss. The list add does
 * not consult the cache: it fetches every entry, drops nulls, builds the maps locally and hands
 * each store over in one call.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.extensions.client.util.BuildDefinition;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class BuildCacheAddBuildDefinition {
	private static final String className = BuildCacheAddBuildDefinition.class.getSimpleName();

	/**
	 * Returns null when all three inputs are null or the string lookup finds no definition; a
	 * cached hit returns before any store is touched.
	 */
	public static IBuildDefinition add(ITeamRepository repository, IBuildCacheItem<IBuildDefinition> buildCacheItem, IBuildDefinition item, IBuildDefinitionHandle itemHandle, String itemString, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		IItemManager client = repository.itemManager();

		IBuildDefinition itemDefinition = null;
		if (item != null) {
			// A supplied item is matched by its UUID, so a definition already cached under that
			// UUID is returned in place of the caller's object.
			if (buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
				return buildCacheItem.getUuid(item.getItemId().getUuidValue());
			} else {
				itemDefinition = item;
			}
		} else if(itemHandle != null) {
			if (buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
				return buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
			} else {
				// On a cache miss the handle is fetched in full from the repository, a round trip
				// the cached path avoids.
				@SuppressWarnings("unchecked")
				IBuildDefinition objectDefinition = (IBuildDefinition) client.fetchCompleteItem(itemHandle, 0, monitor);
				itemDefinition = objectDefinition;
			}
		} else if(itemString != null) {
			// Strings use contains and get rather than the UUID lookups used for items and
			// handles.
			if (buildCacheItem.contains(itemString)) {
				return buildCacheItem.get(itemString);
			} else {
				IBuildDefinition objectDefinition = BuildDefinition.getBuildDefinition(repository, itemString, monitor, dbg);
				itemDefinition = objectDefinition;
			}
		}

		if (itemDefinition == null) return itemDefinition;

		String itemDefinitionName = itemDefinition.getId();
		String itemDefinitionUuid = itemDefinition.getItemId().getUuidValue();

		// Name is the definition id and the UUID key is its item id, matching the keys the list
		// add uses.
		if (buildCacheItem.hasItemList()) {
			buildCacheItem.addItemList(itemDefinition);
		}
		if (buildCacheItem.hasItemMapByName()) {
			buildCacheItem.addItemMapByName(itemDefinitionName, itemDefinition);
		}
		if (buildCacheItem.hasItemMapByUuid()) {
			buildCacheItem.addItemMapByUuid(itemDefinitionUuid, itemDefinition);
		}
		
		if (dbg.isDebug()) Debug.inout(dbg, new String[] { className, new MethodName() {}.getName(), LogString.valueOf((IItem) itemDefinition) });
		return itemDefinition;
	}

	/**
	 * Returns an empty list when all three inputs are null; entries are fetched even if the cache
	 * already holds them.
	 */
	public static List<IBuildDefinition> add(ITeamRepository repository, IBuildCacheItem<IBuildDefinition> buildCacheItem, List<IBuildDefinition> items, List<IBuildDefinitionHandle> itemHandles, List<String> itemStrings, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {
		if (dbg.isDebug()) Debug.enter(dbg, new String[] { className, new MethodName() {}.getName() });

		IItemManager client = repository.itemManager();

		// this is what we will return
		List<IBuildDefinition> itemList = new ArrayList<IBuildDefinition>();
        if(items != null) {
        	itemList.addAll(items);
        } else if (itemHandles != null) {
    		@SuppressWarnings({ "unchecked" })
    		List<IBuildDefinition> downloadedItems = (List<IBuildDefinition>) client.fetchCompleteItems(itemHandles, 0, monitor);
        	itemList.addAll(downloadedItems);
        } else if (itemStrings != null) {
    		List<IBuildDefinitionHandle> handles = new ArrayList<IBuildDefinitionHandle>();
    		// Each string is resolved to a handle one at a time, then all handles are fetched
    		// together in a single call.
    		for (String itemId : itemStrings) {
    			IBuildDefinitionHandle objectHandle = BuildDefinition.getBuildDefinitionHandle(repository, itemId, monitor, dbg);
    			handles.add(objectHandle);
    		}
    		@SuppressWarnings({ "unchecked" })
    		List<IBuildDefinition> downloadedItems = (List<IBuildDefinition>) client.fetchCompleteItems(handles, 0, monitor);
        	itemList.addAll(downloadedItems);
        }

        // sanity check, remove any nulls from the list
        itemList.removeAll(Collections.singleton(null));

		// Built locally so each enabled store gets one bulk call; two definitions with the same id
		// leave only the later one in the name map.
		Map<String, IBuildDefinition> itemMapByName = new HashMap<String, IBuildDefinition>();
		Map<String, IBuildDefinition> itemMapByUuid = new HashMap<String, IBuildDefinition>();

    	for (IBuildDefinition item : itemList) {
    		if (buildCacheItem.hasItemMapByName()) {
    			String itemName = item.getId();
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

		// Logs the final list after nulls were removed, the same list returned to the caller.
		if (dbg.isDebug()) Debug.leave(dbg, new String[] { className, new MethodName() {}.getName(), LogString.valueOf(itemList) });
		return itemList;
	}
}
