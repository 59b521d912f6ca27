/*
 * Resolves version definitions into a build cache item, mirroring the search path and translator
 * helpers. Callers give a version definition object, a handle, or a string that is a UUID or a
 * definition name. The single-item method returns the cached entry when the UUID is already
 * present, and otherwise fetches or looks the definition up. The list method always resolves its
 * input, filters out nulls, and adds it in bulk. Only the stores the cache item reports keeping
 * are written: its list, its map by name, its map by UUID. Trace calls run only when the debugger
 * is in debug mode.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinitionHandle;
import com.ibm.team.enterprise.systemdefinition.common.model.IVersionDefinition;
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
 * A holder of static methods; apart from the trace label it carries no state.
 */
@SuppressWarnings("restriction")
public class BuildCacheItemAddVersion {

    /**
     * The label this class passes to the Debug trace helpers.
     */
    @SuppressWarnings("nls")
    static private final String className = BuildCacheItemAddVersion.class.getSimpleName();

    /**
     * Add to the Build Cache, match a single IVersionDefinition
     */
    @SuppressWarnings("nls")
    static public IVersionDefinition add(ITeamRepository repository, IBuildCacheItem<ISystemDefinition> buildCacheItem, IVersionDefinition item,
            ISystemDefinitionHandle itemHandle, String itemString, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        // The client lookup runs even on a cache hit. Precedence is item, then itemHandle, then
        // itemString, and with none given the method returns null without caching.
        ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

        IVersionDefinition itemDefinition = null;

        // A supplied version definition skips the repository, though a cached entry with the same
        // UUID takes precedence.
        if (item != null) {
            if (buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                // The cast depends on a version definition being stored under this UUID.
                return (IVersionDefinition) buildCacheItem.getUuid(item.getItemId().getUuidValue());
            }
            itemDefinition = item;
        } else if (itemHandle != null) {
            if (buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                return (IVersionDefinition) buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            }
            // The handle is resolved against the repository only when its UUID is not yet cached.
            itemDefinition = (IVersionDefinition) client.fetchSystemDefinitionComplete(itemHandle, false, monitor);
        } else if (itemString != null) {
            // The cache is probed with the raw string as a UUID key before its form is known.
            if (buildCacheItem.containsUuid(itemString)) {
                return (IVersionDefinition) buildCacheItem.getUuid(itemString);
            }
            // If the string has UUID form, a version definition handle is built and fetched;
            // otherwise the string is used as a name for lookup.
            if (Verification.isUUID(itemString)) {
                itemDefinition = (IVersionDefinition) client.fetchSystemDefinitionComplete(
                        (ISystemDefinitionHandle) IVersionDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null), false, monitor);
            } else {
                itemDefinition = (IVersionDefinition) client.findSystemDefinitionByName(itemString, IVersionDefinition.ITEM_TYPE, monitor);
            }
        }

        // Null, whether from missing input or a fetch or lookup that found nothing, goes back to
        // the caller uncached.
        if (itemDefinition == null) {
            return itemDefinition;
        }

        // Name and UUID are extracted once for use as map keys below.
        String itemDefinitionName = (String) itemDefinition.getName();
        String itemDefinitionUuid = (String) itemDefinition.getItemId().getUuidValue();

        // Stores are filled independently, each only if present. For example, a cache keeping a
        // list and a UUID map gets the definition appended and keyed by its UUID, with no name
        // entry.
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addItemList(itemDefinition);
        }
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addItemMapByName(itemDefinitionName, itemDefinition);
        }
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addItemMapByUuid(itemDefinitionUuid, itemDefinition);
        }

        // Only fresh additions are traced; cache hits left through the early returns.
        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName() {
            }.getName(), SystemDefinitionLogString.valueOf(itemDefinition));
        }

        return itemDefinition;
    }

    /**
     * Add to the Build Cache, match a List of IVersionDefinition
     */
    @SuppressWarnings({ "nls", "rawtypes", "unchecked" })
    static public List<ISystemDefinition> add(ITeamRepository repository, IBuildCacheItem<ISystemDefinition> buildCacheItem,
            List<IVersionDefinition> items, List<ISystemDefinitionHandle> itemHandles, List<String> itemStrings, IProgressMonitor monitor,
            IDebugger dbg) throws TeamRepositoryException {

        // The cache is not consulted, so repeated calls re-resolve and re-add the same versions.
        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName() {
            }.getName());
        }

        ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

        // Declared with the base type so both batch fetches and per-name lookups can be appended
        // directly.
        List<ISystemDefinition> itemList = new ArrayList();

        // The inputs are checked in order and the first non-null one is used exclusively.
        if (items != null) {
            itemList.addAll(items);
        } else if (itemHandles != null) {
            itemList.addAll(client.fetchSystemDefinitionsComplete(itemHandles, false, monitor));
        } else if (itemStrings != null && !itemStrings.isEmpty() && itemStrings.get(0) != null) {
            // The first entry sets the mode for all of them. UUID-form input is fetched in one
            // batch, while name input is resolved one lookup per string, so three names mean three
            // lookups.
            if (Verification.isUUID(itemStrings.get(0))) {
                List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList();
                for (String uuid : itemStrings) {
                    systemDefinitionHandles.add((ISystemDefinitionHandle) IVersionDefinition.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
                }
                itemList.addAll(client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, monitor));
            } else {
                for (String name : itemStrings) {
                    itemList.add(client.findSystemDefinitionByName(name, IVersionDefinition.ITEM_TYPE, monitor));
                }
            }
        }

        // Unresolved names come back as null and are removed here; with two names and one unknown,
        // a single version remains.
        itemList.removeAll(Collections.singleton(null));

        // Maps are staged locally and merged into the cache in one call each. A repeated name
        // keeps the last definition seen.
        Map<String, ISystemDefinition> itemMapByName = new HashMap();
        Map<String, ISystemDefinition> itemMapByUuid = new HashMap();
        for (ISystemDefinition item : itemList) {
            if (buildCacheItem.hasItemMapByName()) {
                String itemName = (String) item.getName();
                itemMapByName.put(itemName, item);
            }
            if (buildCacheItem.hasItemMapByUuid()) {
                String itemUuid = (String) item.getItemId().getUuidValue();
                itemMapByUuid.put(itemUuid, item);
            }
        }

        // The whole batch goes only into the stores the cache item keeps.
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addAllItemList(itemList);
        }
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addAllItemMapByName(itemMapByName);
        }
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
        }

        // The filtered list is what gets traced on leave.
        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName() {
            }.getName(), LogString.valueOf(itemList));
        }

        // The filtered list is returned regardless of which stores the cache keeps.
        return itemList;
    }

}
