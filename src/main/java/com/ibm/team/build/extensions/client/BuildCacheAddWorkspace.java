/*
 * Caches workspaces as IWorkspaceContent wrappers that bundle a workspace with its components, so
 * later lookups need no further repository calls. The single add uses the first non-null of a
 * workspace, a handle, or a name string, and returns a cached wrapper on a hit. On a miss it loads
 * the workspace, opens a workspace connection, lists its component handles, and resolves them to
 * full components. It then indexes the components by name and by UUID, builds the wrapper, and
 * stores it in the enabled cache views. The list add repeats this for each workspace and then
 * bulk-adds the wrappers and both maps.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.IWorkspaceContent;
import com.ibm.team.build.extensions.common.WorkspaceContent;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Build Cache Add SCMWorkspace
 * 
 */
public class BuildCacheAddWorkspace {

    /**
     * Leading element of each debug trace entry from this class.
     */
    private static final String className = BuildCacheAddWorkspace.class.getSimpleName();
    
    /**
     * Build Cache Add Workspace
     * 
     * @param repository
     * @param buildCacheItem
     * @param item
     * @param itemHandle
     * @param itemString
     * @param monitor
     * @param dbg
     * @return IWorkspaceContent
     * @throws TeamRepositoryException
     */
    public static IWorkspaceContent add(
            final ITeamRepository repository,
            IBuildCacheItem<IWorkspaceContent> buildCacheItem,
            IWorkspace item,
            IWorkspaceHandle itemHandle,
            String itemString,
            IProgressMonitor monitor,
            IDebugger dbg) throws TeamRepositoryException {

        // Needed only to fetch a full workspace from a handle.
        IItemManager client = repository.itemManager();
       
        // Objects
        IWorkspaceConnection workspaceConnection;
        // Definition
        IWorkspace itemDefinition = null;
        // The cache stores this wrapper, not the raw IWorkspace, so every hit path returns a
        // wrapper.
        IWorkspaceContent workspaceContent = null;

        // Item
        if (item != null) {
            // contains UUID?
            if (buildCacheItem.containsUuid(item.getItemId().getUuidValue())) {
                // The UUID key is the workspace's UUID, which matches the key stored at the end of
                // this method.
                return buildCacheItem.getUuid(item.getItemId().getUuidValue());
            }
            // Item Object
            itemDefinition = (IWorkspace) item;
        }

        // ItemHandle
        else if (itemHandle != null) {
            // contains UUID?
            if(buildCacheItem.containsUuid(itemHandle.getItemId().getUuidValue())) {
                // A handle miss is resolved with fetchCompleteItem and cast to IWorkspace.
                return buildCacheItem.getUuid(itemHandle.getItemId().getUuidValue());
            }
            // ItemHandle Object
            itemDefinition = (IWorkspace) client.fetchCompleteItem(itemHandle, 0, monitor);
        }

        // ItemString
        else if (itemString != null) {
            // contains name?
            if(buildCacheItem.contains(itemString)) {
                // The string is matched as a workspace name key; a miss is resolved by
                // SCMWorkspace.getWorkspace.
                return buildCacheItem.get(itemString);
            }
            // ItemString Object
            itemDefinition = SCMWorkspace.getWorkspace(repository, itemString, monitor, dbg);
        }

        // Null?
        if (itemDefinition == null) {
            // Returns null when no input was given or the lookup failed, and builds no wrapper.
            return null;
        }
        // The name and UUID keys are read once and reused for both the wrapper fields and the
        // cache keys.
        String itemDefinitionName = itemDefinition.getName();
        String itemDefinitionUuid = itemDefinition.getItemId().getUuidValue();

        // The components are listed through a workspace connection built from the workspace's own
        // handle.
        workspaceConnection = SCMWorkspace.getWorkspaceConnection(repository, (IWorkspaceHandle) itemDefinition.getItemHandle(), dbg);
        // Components of the workspace
        List<IComponentHandle> componentHandleList = SCMComponent.getComponentByWorkspace(repository, workspaceConnection, dbg);
        // The handles are resolved to full components so their names and UUIDs can be read for the
        // maps.
        List<IComponent> componentList = SCMComponent.getComponentList(repository, componentHandleList, dbg);
        Map<String, IComponent> componentMapByName = new HashMap<String, IComponent>();
        Map<String, IComponent> componentMapByUuid = new HashMap<String, IComponent>();
        // Component names are map keys, so if two components share a name only the last one in
        // list order stays in the name map; the UUID map keeps every component.
        for(final IComponent component : componentList){
            String componentName = component.getName();
            componentMapByName.put(componentName, component);
            String componentUuid = component.getItemId().getUuidValue();
            componentMapByUuid.put(componentUuid, component);
        }

        // Create WorkspaceContent
        workspaceContent = new WorkspaceContent(itemDefinition);
        // The wrapper holds both the component handles and the resolved components, plus both
        // lookup maps, so callers can pick whichever form they need.
        workspaceContent.setWorkspaceName(itemDefinitionName);
        workspaceContent.setWorkspaceUuid(itemDefinitionUuid);
        workspaceContent.setComponentList(componentList);
        workspaceContent.setComponentHandleList(componentHandleList);
        workspaceContent.setComponentMapByName(componentMapByName);
        workspaceContent.setComponentMapByUuid(componentMapByUuid);

        // Add Item View (Type Object)
        if(buildCacheItem.hasItemList()){
            // Each cache view is written only if it is enabled on the cache.
            buildCacheItem.addItemList(workspaceContent);
        }
        // Add Item View (Map by Name)
        if(buildCacheItem.hasItemMapByName()){
            buildCacheItem.addItemMapByName(itemDefinitionName, workspaceContent);
        }
        // Add Item View (Map by UUID)
        if(buildCacheItem.hasItemMapByUuid()){
            buildCacheItem.addItemMapByUuid(itemDefinitionUuid, workspaceContent);
        }
        // Traced only when debug is on; the wrapper itself is what gets logged.
        if (dbg.isDebug()) Debug.inout(dbg, new String[] {className, new MethodName(){}.getName(), LogString.valueOf(workspaceContent)});
        return workspaceContent;
    }

    /**
     * Build Cache Add Workspace
     * 
     * @param repository
     * @param buildCacheItem
     * @param items
     * @param itemHandles
     * @param itemStrings
     * @param monitor
     * @param dbg
     * @return List<IWorkspaceContent>
     * @throws TeamRepositoryException
     */
    public static List<IWorkspaceContent> add(
            final ITeamRepository repository,
            IBuildCacheItem<IWorkspaceContent> buildCacheItem,
            List<IWorkspace> items,
            List<IWorkspaceHandle> itemHandles,
            List<String> itemStrings,
            IProgressMonitor monitor,
            IDebugger dbg) throws TeamRepositoryException {

        // Pairs with the leave entry at the end of the method.
        if (dbg.isDebug()) Debug.enter(dbg, new String[] {className, new MethodName(){}.getName()});
        IItemManager client = repository.itemManager();
        // Definitions
        List<IWorkspace> itemList = new ArrayList<IWorkspace>();
        List<IWorkspaceContent> contentList = new ArrayList<IWorkspaceContent>();

        // Item
        if(items != null) {
            // Only the first non-null list among workspaces, handles, and names is used.
            itemList.addAll(items);
        }
        // ItemHandle
        else if(itemHandles != null) {
            // All handles are fetched in a single bulk call.
            itemList.addAll(client.fetchCompleteItems(itemHandles, 0, monitor));
        }
        // ItemString
        else if(itemStrings != null) {
            // Names are resolved to workspaces in one call.
            itemList.addAll(SCMWorkspace.getWorkspaces(repository, itemStrings, monitor, dbg));            
        }

        // Remove all null
        itemList.removeAll(Collections.singleton(null));
        // Map by Name and or UUID
        Map<String, IWorkspaceContent> itemMapByName = new HashMap<String, IWorkspaceContent>();
        // These maps hold wrappers, while itemList holds raw workspaces.
        Map<String, IWorkspaceContent> itemMapByUuid = new HashMap<String, IWorkspaceContent>();

        // Each pass opens a connection and makes two component calls, so the number of repository
        // calls grows with the number of workspaces.
        for (final IWorkspace item : itemList ) {
            IWorkspaceContent workspaceContent = null;
            String itemDefinitionName = item.getName();
            String itemDefinitionUuid = item.getItemId().getUuidValue();

            IWorkspaceConnection workspaceConnection;
            // Built the same way as in the single add, so the wrappers from both methods have the
            // same shape.
            workspaceConnection = SCMWorkspace.getWorkspaceConnection(repository, (IWorkspaceHandle) item.getItemHandle(), dbg);
            // Components of the workspace
            List<IComponentHandle> componentHandleList = SCMComponent.getComponentByWorkspace(repository, workspaceConnection, dbg);
            List<IComponent> componentList = SCMComponent.getComponentList(repository, componentHandleList, dbg);
            Map<String, IComponent> componentMapByName = new HashMap<String, IComponent>();
            Map<String, IComponent> componentMapByUuid = new HashMap<String, IComponent>();
            // Duplicate component names inside one workspace collapse to the last one in the name
            // map.
            for(final IComponent component : componentList){
                String componentName = component.getName();
                componentMapByName.put(componentName, component);
                String componentUuid = component.getItemId().getUuidValue();
                componentMapByUuid.put(componentUuid, component);
            }

            // Create WorkspaceContent
            workspaceContent = new WorkspaceContent(item);
            workspaceContent.setWorkspaceName(itemDefinitionName);
            workspaceContent.setWorkspaceUuid(itemDefinitionUuid);
            workspaceContent.setComponentList(componentList);
            workspaceContent.setComponentHandleList(componentHandleList);
            workspaceContent.setComponentMapByName(componentMapByName);
            workspaceContent.setComponentMapByUuid(componentMapByUuid);
            // contentList keeps every workspace in input order, including duplicates and
            // workspaces already cached.
            contentList.add(workspaceContent);

            // Map by Name?
            if(buildCacheItem.hasItemMapByName()){
                // Add Item Views
                itemMapByName.put(itemDefinitionName, workspaceContent);
            }
            // Map by UUID?
            if(buildCacheItem.hasItemMapByUuid()){
                // Add Item View Map by UUID
                itemMapByUuid.put(itemDefinitionUuid, workspaceContent);
            }            
        }
        // Add Item Views list
        if(buildCacheItem.hasItemList()){
            // The list view gets the wrappers in contentList, not the raw workspaces.
            buildCacheItem.addAllItemList(contentList);
        }
        // Add Item Views Map by Name
        if(buildCacheItem.hasItemMapByName()){
            // If two workspaces share a name, the later one's wrapper is the one pushed here.
            buildCacheItem.addAllItemMapByName(itemMapByName);
        }
        // Add Item Views Map by UUID
        if(buildCacheItem.hasItemMapByUuid()){
            buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
        }
        if (dbg.isDebug()) Debug.leave(dbg, new String[] {className, new MethodName(){}.getName(), LogString.valueOf(contentList)});
        // Returns the wrappers in input order, with the null inputs removed.
        return contentList;
    }
}
