/*
 * Looks up language definitions and records them in an IBuildCacheItem, using whichever of its
 * list, name map and UUID map the cache item says it has. A single definition can come as an
 * object, a handle, or a string that is a UUID or a name. The cache is checked by UUID first, and
 * a hit is returned without any repository call. Otherwise the definition is fetched or found
 * through ISystemDefinitionModelClient. The batch add resolves many definitions, discards nulls
 * and stores them through the bulk cache methods.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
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
 * Provides static methods to add Language Definitions to build item caches.
 * 
 * Reference for add operation:
 * 
 * 1. public static ILanguageDefinition add(
 *    							ITeamRepository repository,
 *    							IBuildCacheItem<ISystemDefinition> buildCacheItem,
 *    							ILanguageDefinition item,
 *    							ISystemDefinitionHandle itemHandle,
 *    							String itemString,
 *    							IProgressMonitor monitor,
 *    							IDebugger dbg) throws TeamRepositoryException
 *    							
 * Method adds an ILanguageDefinition object to buildCacheItem.
 * ILanguageDefinition object can be passed as an ILanguageDefinition handle, 
 * String name or String UUID. 
 * 
 * @return Added ILanguageDefinition object.	
 */
public class BuildCacheItemAddLanguage {
	/**
	 * Name placed first in each debug record written by the two methods.
	 */
	private static final String className = BuildCacheItemAddLanguage.class.getSimpleName();
	
	/**
	 * Inputs are tried in the order item, itemHandle, itemString, and the first non-null one wins.
	 * The result is the cached entry, the newly added definition, or null if nothing was found.
	 */
	public static ILanguageDefinition add(
									ITeamRepository repository,
									IBuildCacheItem<ISystemDefinition> buildCacheItem,
									ILanguageDefinition item,
									ISystemDefinitionHandle itemHandle,
									String itemString,
									IProgressMonitor monitor,
									IDebugger dbg) throws TeamRepositoryException {
		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

		ILanguageDefinition itemDefinition = null;
		if (item != null) { 
			if (buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
				// The cast throws ClassCastException if the entry cached under this UUID is not a
				// language definition.
				return (ILanguageDefinition) buildCacheItem.getUuid(item.getItemId().getUuidValue());
			} else {
				itemDefinition = item;
			}
		} else if (itemHandle != null) {
			if (buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
				return (ILanguageDefinition) buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
			} else {
				itemDefinition = (ILanguageDefinition) client.fetchSystemDefinitionComplete(itemHandle, false, monitor);
			}
		} else if (itemString != null) {
			// Even a name is tried as a cache key first; a miss sends it on to the UUID-or-name
			// check below.
			if (buildCacheItem.containsUuid(itemString)) {
				return (ILanguageDefinition) buildCacheItem.getUuid(itemString);
			}
			// A UUID is wrapped in a language-definition handle and fetched in full; anything else
			// is treated as a language-definition name.
			if (Verification.isUUID(itemString)) {
				itemDefinition = (ILanguageDefinition) client.fetchSystemDefinitionComplete(
								(ISystemDefinitionHandle) ILanguageDefinition.ITEM_TYPE
										.createItemHandle(UUID.valueOf(itemString),
												null), false,
												monitor);
	
			} else {
				itemDefinition = (ILanguageDefinition) client.findSystemDefinitionByName(itemString,
												ILanguageDefinition.ITEM_TYPE, monitor);
			}
		}
		
		// Reached with null when no input was given or the lookup found nothing; nothing is added
		// to the cache.
		if (itemDefinition == null) {
			return itemDefinition;
		}

		final String itemDefinitionName = itemDefinition.getName();
		final String itemDefinitionUuid = itemDefinition.getItemId().getUuidValue();
		
		// Only the stores the cache item reports having are updated.
		if (buildCacheItem.hasItemList()) {
			buildCacheItem.addItemList(itemDefinition);
		}
		if (buildCacheItem.hasItemMapByName()) {
			buildCacheItem.addItemMapByName(itemDefinitionName, itemDefinition);
		}
		if (buildCacheItem.hasItemMapByUuid()) {
			buildCacheItem.addItemMapByUuid(itemDefinitionUuid, itemDefinition);
		}
		
		// Cache hits returned before this point, so they produce no debug output.
		if (dbg.isDebug())
			Debug.inout(dbg, new String[] { className, new MethodName() {}.getName(),
				SystemDefinitionLogString.valueOf(itemDefinition) });											

		return itemDefinition;
	}

	/**
	 * itemHandles are used only when items is null, and itemStrings only when both are null.
	 * Definitions already in the cache are not filtered out. Returns an empty list if no usable
	 * input is given.
	 */
	public static List<ISystemDefinition> add(
									ITeamRepository repository,
									IBuildCacheItem<ISystemDefinition> buildCacheItem,
									List<ILanguageDefinition> items,
									List<ISystemDefinitionHandle> itemHandles,
									List<String> itemStrings,
									IProgressMonitor monitor,
									IDebugger dbg) throws TeamRepositoryException {
		if (dbg.isDebug())
			Debug.enter(dbg, new String[] { className, new MethodName() {}.getName()});

		ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

		List<ISystemDefinition> itemList = new ArrayList<>();
		if (items != null) {
			itemList.addAll(items);
		} else if (itemHandles != null) {
			itemList.addAll(client.fetchSystemDefinitionsComplete(itemHandles, false, monitor));
		} else if ((itemStrings != null) && !itemStrings.isEmpty() && (itemStrings.get(0) != null)) {
			// Whether the first string is a UUID decides how the whole list is handled: either
			// every string is parsed into a handle and fetched together, or each string is
			// searched for by name.
			if (Verification.isUUID(itemStrings.get(0))) {
				List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList<>();
				for (String uuid : itemStrings) {
					systemDefinitionHandles.add(
						(ISystemDefinitionHandle) ILanguageDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
				}
				itemList.addAll(client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, monitor));
			} else {		
				for (String name : itemStrings) {
					itemList.add(
						client.findSystemDefinitionByName(name, ILanguageDefinition.ITEM_TYPE, monitor));
				}
			}
		}
        
		// Drops every null entry, for instance names with no match, before the maps are built.
		itemList.removeAll(Collections.singleton(null));
        
		// Keys repeat when the list repeats: two entries named X leave one name-map entry, the
		// later one.
		Map<String, ISystemDefinition> itemMapByName = new HashMap<>();
		Map<String, ISystemDefinition> itemMapByUuid = new HashMap<>();
		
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

		if (dbg.isDebug())
			Debug.leave(dbg, new String[] { className, new MethodName() {}.getName(), LogString.valueOf(itemList) });
			
		return itemList;
	} 
}
