/*
 * Resolves translator definitions and caches them, following the same flow as the search path and
 * version helpers. Input is a translator object, a handle, or a string holding a UUID or a
 * translator name. The single-item method short-circuits on a UUID already in the build cache
 * item. The list method fetches in a batch or looks up by name, drops unresolved entries, and
 * bulk-adds. Results go only into the list, name map or UUID map that the cache item reports
 * having, and trace output appears only in debug mode.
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
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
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
 * The class holds only static methods and keeps no state of its own besides the trace label.
 */
@SuppressWarnings("restriction")
public class BuildCacheItemAddTranslator {

    /**
     * The class label given to Debug.inout, enter and leave.
     */
    @SuppressWarnings("nls")
    static private final String className = BuildCacheItemAddTranslator.class.getSimpleName();

    /**
     * Add to the Build Cache, match a single ITranslator
     */
    @SuppressWarnings("nls")
    static public ITranslator add(ITeamRepository repository, IBuildCacheItem<ISystemDefinition> buildCacheItem, ITranslator item,
            ISystemDefinitionHandle itemHandle, String itemString, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        // The client is fetched before the cache check, so a hit still pays for it. The inputs are
        // tried in order item, itemHandle, itemString; with all three null the result is null and
        // the cache is not changed.
        ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

        ITranslator itemDefinition = null;

        // A given translator object is trusted as complete and not refetched, but an entry already
        // cached under its UUID is returned instead.
        if (item != null) {
            if (buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                // The cast assumes the cache stores a translator under that UUID.
                return (ITranslator) buildCacheItem.getUuid(item.getItemId().getUuidValue());
            }
            itemDefinition = item;
        } else if (itemHandle != null) {
            if (buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                return (ITranslator) buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            }
            // The repository is asked for the handle only after a cache miss.
            itemDefinition = (ITranslator) client.fetchSystemDefinitionComplete(itemHandle, false, monitor);
        } else if (itemString != null) {
            // The string is first tried directly as a UUID key, so a name string finds a cached
            // translator only if that name happens to equal a stored UUID.
            if (buildCacheItem.containsUuid(itemString)) {
                return (ITranslator) buildCacheItem.getUuid(itemString);
            }
            // A UUID-form string becomes a translator handle for a fetch; otherwise the string is
            // treated as a translator name.
            if (Verification.isUUID(itemString)) {
                itemDefinition = (ITranslator) client.fetchSystemDefinitionComplete(
                        (ISystemDefinitionHandle) ITranslator.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null), false, monitor);
            } else {
                itemDefinition = (ITranslator) client.findSystemDefinitionByName(itemString, ITranslator.ITEM_TYPE, monitor);
            }
        }

        // A null result, from no input or an empty fetch or lookup, is returned without caching
        // anything.
        if (itemDefinition == null) {
            return itemDefinition;
        }

        // Keys are computed once for reuse by both map inserts.
        String itemDefinitionName = (String) itemDefinition.getName();
        String itemDefinitionUuid = (String) itemDefinition.getItemId().getUuidValue();

        // Each of the three stores is optional. A cache item that keeps only a name map receives
        // just the name-to-translator entry, and the translator is still returned.
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addItemList(itemDefinition);
        }
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addItemMapByName(itemDefinitionName, itemDefinition);
        }
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addItemMapByUuid(itemDefinitionUuid, itemDefinition);
        }

        // The trace covers only newly resolved translators, because cached ones returned above.
        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName() {
            }.getName(), SystemDefinitionLogString.valueOf(itemDefinition));
        }

        return itemDefinition;
    }

    /**
     * Add to the Build Cache, match a List of ITranslator
     */
    @SuppressWarnings({ "nls", "rawtypes", "unchecked" })
    static public List<ISystemDefinition> add(ITeamRepository repository, IBuildCacheItem<ISystemDefinition> buildCacheItem,
            List<ITranslator> items, List<ISystemDefinitionHandle> itemHandles, List<String> itemStrings, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {

        // No cache lookup happens here, so every input is resolved from the repository or taken as
        // given, then handed to the cache.
        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName() {
            }.getName());
        }

        ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

        // The list uses the base type so that fetched and looked-up definitions can share one
        // list.
        List<ISystemDefinition> itemList = new ArrayList();

        // Only the first non-null input list is used.
        if (items != null) {
            itemList.addAll(items);
        } else if (itemHandles != null) {
            itemList.addAll(client.fetchSystemDefinitionsComplete(itemHandles, false, monitor));
        } else if (itemStrings != null && !itemStrings.isEmpty() && itemStrings.get(0) != null) {
            // Only the first string is tested. For example, a UUID first makes the whole list one
            // batched handle fetch, while a name first makes one name lookup per string.
            if (Verification.isUUID(itemStrings.get(0))) {
                List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList();
                for (String uuid : itemStrings) {
                    systemDefinitionHandles.add((ISystemDefinitionHandle) ITranslator.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
                }
                itemList.addAll(client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, monitor));
            } else {
                for (String name : itemStrings) {
                    itemList.add(client.findSystemDefinitionByName(name, ITranslator.ITEM_TYPE, monitor));
                }
            }
        }

        // Nulls are stripped so the map loop below never dereferences one; unknown names are
        // removed here.
        itemList.removeAll(Collections.singleton(null));

        // These are local staging maps. With duplicate names, the last translator in list order
        // keeps the name key.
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

        // Batch adds are gated by the same three checks as the single add.
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addAllItemList(itemList);
        }
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addAllItemMapByName(itemMapByName);
        }
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
        }

        // The trace records the final filtered list.
        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName() {
            }.getName(), LogString.valueOf(itemList));
        }

        // Callers receive the filtered list even when the cache keeps no list of its own.
        return itemList;
    }

}
