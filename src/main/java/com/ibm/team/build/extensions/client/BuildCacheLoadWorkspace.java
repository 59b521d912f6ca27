package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.IWorkspaceContent;
import com.ibm.team.build.extensions.common.WorkspaceContent;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Load the Build Cache entry indicated.
 * <ul>
 * <li>In the case where the parameter <code>append</code> is set to false, the list of items loaded SHALL REPLACE the list
 * from the preferred one into the Build Cache. In the case where it is set to true, the list loaded SHALL BE APPENDED to
 * the list already loaded into Build Cache.</li>
 * <li>In the case where the parameter <code>usage</code> is set to -1, then the list/map are updated without decrementing
 * the usage count. In all other cases the usage count is set (when append is false) or incremented (when append is true).</li>
 * </ul>
 */
public class BuildCacheLoadWorkspace implements IBuildCacheLoad, IBuildCacheLoadExecute<IWorkspaceContent>,
        Callable<IBuildCacheLoad> {
    private final BuildCacheItemWorkspace buildCacheItem;

    private final ITeamRepository repository;

    private final IProcessAreaHandle processArea;

    private final String processAreaId;

    private final IBuildCachePlatform.Platform platform;

    private final IWorkspace item;

    private final List<IWorkspace> items;

    private final IWorkspaceHandle itemHandle;

    private final List<IWorkspaceHandle> itemHandles;

    private final String itemString;

    private final List<String> itemStrings;

    /**
     * With the default false, a full load replaces the cached contents.
     */
    private boolean append = false;

    /**
     * The default -1 leaves the usage count as it is and lets a full load be marked complete.
     */
    private int usage = -1;

    private boolean returnItemList;

    private List<IWorkspaceContent> itemList;

    // Instrumentation
    private final IDebugger dbg;

    private final String simpleName;

    // Instrumentation

    private final IProgressMonitor monitor;

    /**
     * Load workspaces (without ProcessArea) into cache. One of <code>item</code>, <code>items</code>, <code>itemHandle</code>,
     * <code>itemHandles</code>, <code>itemString</code> or <code>itemStrings</code> MAY be specified, else all are loaded.
     * 
     * @param repository {@link ITeamRepository}
     * 
     * @param buildCacheItem {@link BuildCacheItemWorkspace}
     * 
     * @param item {@link IWorkspace}
     * 
     * @param items {@link List}&lt;{@link IWorkspace}&gt;
     * 
     * @param itemHandle {@link IWorkspaceHandle}
     * 
     * @param itemHandles {@link List}&lt;{@link IWorkspaceHandle}&gt;
     * 
     * @param itemString {@link String}
     * 
     * @param itemStrings {@link List}&lt;{@link String}&gt;
     * 
     * @param dbg {@link IDebugger}
     */
    public BuildCacheLoadWorkspace(ITeamRepository repository, BuildCacheItemWorkspace buildCacheItem, IWorkspace item,
            List<IWorkspace> items, IWorkspaceHandle itemHandle, List<IWorkspaceHandle> itemHandles, String itemString,
            List<String> itemStrings, IDebugger dbg) {
        // Delegates with no process area and Platform.none.
        this(repository, null, IBuildCachePlatform.Platform.none, buildCacheItem, item, items, itemHandle, itemHandles, itemString, itemStrings, dbg);
    }

    /**
     * Load workspaces into cache. One of <code>item</code>, <code>items</code>, <code>itemHandle</code>,
     * <code>itemHandles</code>, <code>itemString</code> or <code>itemStrings</code> MAY be specified, else all are loaded.
     * 
     * @param repository {@link ITeamRepository}
     * 
     * @param processArea {@link IProcessAreaHandle}
     * 
     * @param platform {@link IBuildCachePlatform.Platform}
     * 
     * @param buildCacheItem {@link BuildCacheItemWorkspace}
     * 
     * @param item {@link IWorkspace}
     * 
     * @param items {@link List}&lt;{@link IWorkspace}&gt;
     * 
     * @param itemHandle {@link IWorkspaceHandle}
     * 
     * @param itemHandles {@link List}&lt;{@link IWorkspaceHandle}&gt;
     * 
     * @param itemString {@link String}
     * 
     * @param itemStrings {@link List}&lt;{@link String}&gt;
     * 
     * @param dbg {@link IDebugger}
     */
    public BuildCacheLoadWorkspace(ITeamRepository repository, IProcessAreaHandle processArea, IBuildCachePlatform.Platform platform,
            BuildCacheItemWorkspace buildCacheItem, IWorkspace item, List<IWorkspace> items, IWorkspaceHandle itemHandle,
            List<IWorkspaceHandle> itemHandles, String itemString, List<String> itemStrings, IDebugger dbg) {
        this.repository = repository;

        this.processArea = processArea;
        // Resolved once here. It is null when no process area is given, which is always the case
        // with the shorter constructor.
        this.processAreaId = (processArea == null) ? null : processArea.getItemId().getUuidValue();

        this.platform = platform;

        this.buildCacheItem = buildCacheItem;

        this.item = item;

        this.items = items;

        this.itemHandle = itemHandle;

        this.itemHandles = itemHandles;

        this.itemString = itemString;

        this.itemStrings = itemStrings;

        // Instrumentation
        this.dbg = dbg;
        this.simpleName = this.getClass().getSimpleName();
        // Instrumentation

        this.monitor = new NullProgressMonitor();
    }

    /* (non-Javadoc)
     * @see com.ibm.team.build.extensions.common.IBuildCacheLoadExecute#execute()
     */
    @Override
    public List<IWorkspaceContent> execute() throws TeamRepositoryException {
        // This must be set before call(), so that call() stores the loaded list in itemList for
        // the return below.
        returnItemList = true;

        try {
            call();
        } catch (Exception e) {
            // Anything call() throws, checked or unchecked, is wrapped, so execute() throws only
            // TeamRepositoryException.
            throw new TeamRepositoryException(e);
        }

        return itemList;
    }

    /* (non-Javadoc)
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public IBuildCacheLoad call() throws Exception {
        if (dbg.isDebug()) {
            Debug.enter(dbg, simpleName);
        }

        // Each of the six selectors that is not null adds to one shared list, so they combine
        // rather than exclude each other. A workspace named by two selectors is loaded twice. Only
        // when all six are null is every workspace in the repository fetched.
        if ((this.item != null) || (items != null)
                || (itemHandle != null) || (itemHandles != null)
                || (itemString != null) || (itemStrings != null)) {
            List<IWorkspace> itemList = new ArrayList<IWorkspace>();

            if (this.item != null) {
                itemList.add(this.item);
            }

            if (items != null) {
                itemList.addAll(items);
            }

            if (itemHandle != null) {
                itemList.add(SCMWorkspace.getWorkspace(repository, itemHandle,
                        monitor, dbg));
            }

            if (itemHandles != null) {
                itemList.addAll(SCMWorkspace.getWorkspaces(repository,
                        itemHandles, monitor, dbg));
            }

            if (itemString != null) {
                itemList.add(SCMWorkspace.getWorkspace(repository, itemString,
                        monitor, dbg));
            }

            if (itemStrings != null) {
                itemList.addAll(SCMWorkspace.getWorkspaces(repository,
                        itemStrings, monitor, dbg));
            }

            // Passing a singleton to removeAll drops every null entry, not just the first. The
            // loop below can then dereference each workspace without a check.
            itemList.removeAll(Collections.singleton(null));

            List<IWorkspaceContent> contentList = new ArrayList<IWorkspaceContent>();

            Map<String, IWorkspaceContent> itemMapByName = new HashMap<String, IWorkspaceContent>();

            Map<String, IWorkspaceContent> itemMapByUuid = new HashMap<String, IWorkspaceContent>();

            for (IWorkspace item : itemList) {
                // getItemHandle returns a general item handle; the cast narrows it to the
                // workspace handle the connection lookup takes.
                IWorkspaceConnection workspaceConnection = SCMWorkspace
                        .getWorkspaceConnection(repository, (IWorkspaceHandle) item
                                .getItemHandle(), monitor, dbg);

                String workspaceName = item.getName();
                String workspaceUuid = item.getItemId().getUuidValue();

                // Get the ComponentHandle list from the repository.
                List<IComponentHandle> componentHandleList = SCMComponent
                        .getComponentByWorkspace(repository,
                                workspaceConnection, dbg);

                // Get the Component list from the repository.
                List<IComponent> componentList = SCMComponent.getComponentList(
                        repository, componentHandleList, monitor, dbg);

                // These maps belong to one workspace. If two components share a name, the later
                // one in componentList wins in componentMapByName, while componentMapByUuid keeps
                // both.
                Map<String, IComponent> componentMapByName = new HashMap<String, IComponent>();

                Map<String, IComponent> componentMapByUuid = new HashMap<String, IComponent>();

                for (IComponent component : componentList) {
                    String componentName = component.getName();
                    componentMapByName.put(componentName, component);

                    String componentUuid = component.getItemId().getUuidValue();
                    componentMapByUuid.put(componentUuid, component);
                }

                IWorkspaceContent workspaceContent = new WorkspaceContent(item);
                workspaceContent.setWorkspaceName(workspaceName);
                workspaceContent.setWorkspaceUuid(workspaceUuid);
                workspaceContent.setComponentList(componentList);
                workspaceContent.setComponentHandleList(componentHandleList);
                workspaceContent.setComponentMapByName(componentMapByName);
                workspaceContent.setComponentMapByUuid(componentMapByUuid);

                contentList.add(workspaceContent);

                // Names can repeat, so when two workspaces share one the later in itemList
                // replaces the earlier here. The UUID map keeps one entry per workspace.
                if (buildCacheItem.hasItemMapByName()) {
                    itemMapByName.put(workspaceName, workspaceContent);
                }
                if (buildCacheItem.hasItemMapByUuid()) {
                    itemMapByUuid.put(workspaceUuid, workspaceContent);
                }
            }

            buildCacheItem.setRepository(repository);
            buildCacheItem.setRepositoryId(repository.getId().getUuidValue());

            buildCacheItem.setProcessArea(processArea);
            buildCacheItem.setProcessAreaId(this.processAreaId);

            // Clears any single-handle binding on the cache item, because this load covers a set
            // of workspaces rather than one.
            buildCacheItem.setItemHandle(null);
            buildCacheItem.setItemHandleId(null);

            // Since some sub-set of workspaces were loaded, the load is partial, not complete
            buildCacheItem.setPartial();

            // This branch always adds to the cached lists and maps, whatever append is, and never
            // reads or changes usage. Replacing the cache and counting usage happen only in the
            // branch that loads every workspace.
            if (buildCacheItem.hasItemList()) {
                buildCacheItem.addAllItemList(contentList);
            }
            if (buildCacheItem.hasItemMapByName()) {
                buildCacheItem.addAllItemMapByName(itemMapByName);
            }
            if (buildCacheItem.hasItemMapByUuid()) {
                buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
            }

            // itemList is stored only once execute() has switched returnItemList on. A plain
            // call() on a fresh instance leaves it null and returns this.
            if (returnItemList) {
                this.itemList = contentList;
            }
        } else { // Retrieve ALL IWorkspaceHandle objects
            IWorkspaceSearchCriteria workspaceSearchCriteria = IWorkspaceSearchCriteria.FACTORY
                    .newInstance().setKind(2);

            // Integer.MAX_VALUE lifts the result cap so every matching workspace is returned.
            List<IWorkspaceHandle> itemHandles =

            SCMPlatform.getWorkspaceManager(repository).findWorkspaces(
                    workspaceSearchCriteria, Integer.MAX_VALUE, monitor);

            List<IWorkspace> itemList = SCMWorkspace.getWorkspaces(repository,
                    itemHandles, monitor, dbg);

            List<IWorkspaceContent> contentList = new ArrayList<IWorkspaceContent>();

            Map<String, IWorkspaceContent> itemMapByName = new HashMap<String, IWorkspaceContent>();

            Map<String, IWorkspaceContent> itemMapByUuid = new HashMap<String, IWorkspaceContent>();

            for (IWorkspace item : itemList) {
                IWorkspaceConnection workspaceConnection = SCMWorkspace
                        .getWorkspaceConnection(repository, (IWorkspaceHandle) item
                                .getItemHandle(), monitor, dbg);

                String workspaceName = item.getName();
                String workspaceUuid = item.getItemId().getUuidValue();

                // Get the ComponentHandle list from the repository.
                List<IComponentHandle> componentHandleList = SCMComponent
                        .getComponentByWorkspace(repository,
                                workspaceConnection, dbg);

                // Get the Component list from the repository.
                List<IComponent> componentList = SCMComponent.getComponentList(
                        repository, componentHandleList, monitor, dbg);

                Map<String, IComponent> componentMapByName = new HashMap<String, IComponent>();

                Map<String, IComponent> componentMapByUuid = new HashMap<String, IComponent>();

                for (IComponent component : componentList) {
                    String componentName = component.getName();
                    componentMapByName.put(componentName, component);

                    String componentUuid = component.getItemId().getUuidValue();
                    componentMapByUuid.put(componentUuid, component);
                }

                IWorkspaceContent workspaceContent = new WorkspaceContent(item);
                workspaceContent.setWorkspaceName(workspaceName);
                workspaceContent.setWorkspaceUuid(workspaceUuid);
                workspaceContent.setComponentList(componentList);
                workspaceContent.setComponentHandleList(componentHandleList);
                workspaceContent.setComponentMapByName(componentMapByName);
                workspaceContent.setComponentMapByUuid(componentMapByUuid);

                contentList.add(workspaceContent);

                if (buildCacheItem.hasItemMapByName()) {
                    itemMapByName.put(workspaceName, workspaceContent);
                }
                if (buildCacheItem.hasItemMapByUuid()) {
                    itemMapByUuid.put(workspaceUuid, workspaceContent);
                }
            }

            buildCacheItem.setRepository(repository);
            buildCacheItem.setRepositoryId(repository.getId().getUuidValue());

            buildCacheItem.setProcessArea(processArea);
            buildCacheItem.setProcessAreaId(this.processAreaId);

            buildCacheItem.setItemHandle(null);
            buildCacheItem.setItemHandleId(null);

            // Only a load with usage -1 marks the entry complete. A load made for a counted usage
            // is marked partial even though every workspace was fetched.
            if (usage == -1) {
                buildCacheItem.setComplete();
            } else {
                buildCacheItem.setPartial();
            }

            // Replace mode clears the cached lists, maps and platform entries before writing, so
            // nothing from an earlier load survives. setUsage sets the count rather than adding to
            // it.
            if (!append) {
                buildCacheItem.clear();
                buildCacheItem.clearPlatformEntry();
                buildCacheItem.setUsage(usage);
                buildCacheItem.setPlatformEntry(platform, usage, contentList);

                if (buildCacheItem.hasItemList()) {
                    buildCacheItem.setItemList(contentList);
                }
                if (buildCacheItem.hasItemMapByName()) {
                    buildCacheItem.setItemMapByName(itemMapByName);
                }
                if (buildCacheItem.hasItemMapByUuid()) {
                    buildCacheItem.setItemMapByUuid(itemMapByUuid);
                }
            } else { // append
                // If there is nothing in the cache already this won't hurt
                buildCacheItem.addUsage(usage);
                // In append mode the platform entry is still set from this load alone, while the
                // lists and maps are added to.
                buildCacheItem.setPlatformEntry(platform, usage, contentList);

                if (buildCacheItem.hasItemList()) {
                    buildCacheItem.addAllItemList(contentList);
                }
                if (buildCacheItem.hasItemMapByName()) {
                    buildCacheItem.addAllItemMapByName(itemMapByName);
                }
                if (buildCacheItem.hasItemMapByUuid()) {
                    buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
                }
            }

            if (returnItemList) {
                this.itemList = contentList;
            }
        } // else retrieve ALL IWorkspaceHandle objects

        if (dbg.isDebug()) {
            Debug.leave(dbg, simpleName);
        }

        return this;
    }

    /**
     * @param append <code>boolean</code>
     */
    public final void setAppend(boolean append) {
        this.append = append;
    }

    /**
     * Set the usage count for this item if <code>usage</code> is set to -1 then the item is
     * loaded and does not change the usage count. In all other cases the usage count is set
     * to the value set when <code>append</code> is false or incremented when <code>append</code>
     * is true.
     * 
     * @param usage <code>int</code>
     */
    public final void setUsage(int usage) {
        this.usage = usage;
    }
}
