/*
 * Resolves search path definitions and records them in a build cache item. A definition can be
 * given as an object, a handle, or a string that is either a UUID or a name. The single-item
 * method returns whatever the cache already holds under the UUID, and fetches from the repository
 * through the system definition client only on a miss. The list method always resolves its input
 * and adds it in bulk. Both methods fill only the stores the cache item says it keeps (item list,
 * map by name, map by UUID) and trace only in debug mode.
 */
package com.ibm.team.enterprise.build.extensions.client;

import com.ibm.team.build.extensions.client.IBuildCacheItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.systemdefinition.client.ISystemDefinitionModelClient;
import com.ibm.team.enterprise.systemdefinition.common.model.ISearchPath;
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
 * Only static helpers live here; the sole shared state is the class label used in trace output.
 */
@SuppressWarnings("restriction")
public class BuildCacheItemAddSearchPath {

    /**
     * Passed as the class label to every Debug call below.
     */
    @SuppressWarnings("nls")
    static private final String className = BuildCacheItemAddSearchPath.class.getSimpleName();

    /**
     * Add to the Build Cache, match a single ISearchPath
     */
    @SuppressWarnings("nls")
    static public ISearchPath add(ITeamRepository repository, IBuildCacheItem<ISystemDefinition> buildCacheItem, ISearchPath item,
            ISystemDefinitionHandle itemHandle, String itemString, IProgressMonitor monitor, IDebugger dbg) throws TeamRepositoryException {

        // The client is obtained before any cache check, so even a cache hit pays for this lookup.
        // Only one of item, itemHandle and itemString is used, tried in that order. If all three
        // are null the method returns null and leaves the cache untouched.
        ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

        ISearchPath itemDefinition = null;

        // A supplied object is used as is, with no repository fetch, unless an entry is already
        // cached under its UUID.
        if (item != null) {
            if (buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                // The cast relies on the cache holding a search path under this UUID.
                return (ISearchPath) buildCacheItem.getUuid(item.getItemId().getUuidValue());
            }
            itemDefinition = item;
        } else if (itemHandle != null) {
            if (buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                return (ISearchPath) buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            }
            // The handle is fetched only after its UUID missed in the cache.
            itemDefinition = (ISearchPath) client.fetchSystemDefinitionComplete(itemHandle, false, monitor);
        } else if (itemString != null) {
            // The raw string is checked as a UUID key before its form is tested, so a cache hit
            // happens only when the string is the entry's UUID.
            if (buildCacheItem.containsUuid(itemString)) {
                return (ISearchPath) buildCacheItem.getUuid(itemString);
            }
            // A UUID-form string is turned into a search path handle and fetched. Any other string
            // is looked up as a search path name.
            if (Verification.isUUID(itemString)) {
                itemDefinition = (ISearchPath) client.fetchSystemDefinitionComplete(
                        (ISystemDefinitionHandle) ISearchPath.ITEM_TYPE.createItemHandle(UUID.valueOf(itemString), null), false, monitor);
            } else {
                itemDefinition = (ISearchPath) client.findSystemDefinitionByName(itemString, ISearchPath.ITEM_TYPE, monitor);
            }
        }

        // Null means no input was given, or the fetch or name lookup returned nothing; in either
        // case nothing is cached.
        if (itemDefinition == null) {
            return itemDefinition;
        }

        // Name and UUID are read once so the same keys feed both maps.
        String itemDefinitionName = (String) itemDefinition.getName();
        String itemDefinitionUuid = (String) itemDefinition.getItemId().getUuidValue();

        // Each store is written only if this cache item keeps it. For example, a cache with only a
        // UUID map receives a single entry keyed by the definition's UUID, and the definition is
        // returned either way.
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addItemList(itemDefinition);
        }
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addItemMapByName(itemDefinitionName, itemDefinition);
        }
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addItemMapByUuid(itemDefinitionUuid, itemDefinition);
        }

        // Only freshly resolved definitions reach this trace; cache hits returned earlier.
        if (dbg.isDebug()) {
            Debug.inout(dbg, className, new MethodName() {
            }.getName(), SystemDefinitionLogString.valueOf(itemDefinition));
        }

        return itemDefinition;
    }

    /**
     * Add to the Build Cache, match a List of ISearchPath
     */
    @SuppressWarnings({ "nls", "rawtypes", "unchecked" })
    static public List<ISystemDefinition> add(ITeamRepository repository, IBuildCacheItem<ISystemDefinition> buildCacheItem,
            List<ISearchPath> items, List<ISystemDefinitionHandle> itemHandles, List<String> itemStrings, IProgressMonitor monitor, IDebugger dbg)
            throws TeamRepositoryException {

        // Unlike the single-item method, this one never checks the cache first, so already cached
        // definitions are resolved and passed to the cache again.
        if (dbg.isDebug()) {
            Debug.enter(dbg, className, new MethodName() {
            }.getName());
        }

        ISystemDefinitionModelClient client = (ISystemDefinitionModelClient) repository.getClientLibrary(ISystemDefinitionModelClient.class);

        // Typed as the base ISystemDefinition so batch fetch and name lookup results collect
        // without per-item casts.
        List<ISystemDefinition> itemList = new ArrayList();

        // Only the first non-null list among items, itemHandles and itemStrings is used; any other
        // list passed is ignored.
        if (items != null) {
            itemList.addAll(items);
        } else if (itemHandles != null) {
            itemList.addAll(client.fetchSystemDefinitionsComplete(itemHandles, false, monitor));
        } else if (itemStrings != null && !itemStrings.isEmpty() && itemStrings.get(0) != null) {
            // The first string alone decides the form of the whole list. Two UUID strings become
            // one batch fetch of two handles, while two names cause two separate name lookups.
            if (Verification.isUUID(itemStrings.get(0))) {
                List<ISystemDefinitionHandle> systemDefinitionHandles = new ArrayList();
                for (String uuid : itemStrings) {
                    systemDefinitionHandles.add((ISystemDefinitionHandle) ISearchPath.ITEM_TYPE.createItemHandle(UUID.valueOf(uuid), null));
                }
                itemList.addAll(client.fetchSystemDefinitionsComplete(systemDefinitionHandles, false, monitor));
            } else {
                for (String name : itemStrings) {
                    itemList.add(client.findSystemDefinitionByName(name, ISearchPath.ITEM_TYPE, monitor));
                }
            }
        }

        // Every null is removed, such as a name with no match, before the maps read names and
        // UUIDs. For example, three names with one unknown leave two items.
        itemList.removeAll(Collections.singleton(null));

        // The maps are built locally and handed over in one call each. When two items share a
        // name, the later one in the list wins in the name map.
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

        // The same store checks as the single-item method, applied to the whole batch.
        if (buildCacheItem.hasItemList()) {
            buildCacheItem.addAllItemList(itemList);
        }
        if (buildCacheItem.hasItemMapByName()) {
            buildCacheItem.addAllItemMapByName(itemMapByName);
        }
        if (buildCacheItem.hasItemMapByUuid()) {
            buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
        }

        // The leave trace shows the list after nulls were removed.
        if (dbg.isDebug()) {
            Debug.leave(dbg, className, new MethodName() {
            }.getName(), LogString.valueOf(itemList));
        }

        // Every resolved definition is returned, whether or not the cache keeps a list.
        return itemList;
    }

}
