package com.ibm.team.build.extensions.client;

import com.ibm.team.build.extensions.client.util.SCMWorkspace;
import com.ibm.team.build.extensions.common.IBuildCacheLoad;
import com.ibm.team.build.extensions.common.IBuildCacheLoadExecute;
import com.ibm.team.build.extensions.common.IBuildCachePlatform;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.SCMPlatform;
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
public class BuildCacheLoadWorkspaceHandle implements IBuildCacheLoad, IBuildCacheLoadExecute<IWorkspaceHandle>,
        Callable<IBuildCacheLoad> {
    private final BuildCacheItemWorkspaceHandle buildCacheItem;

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

    private boolean append = false;

    private int usage = -1;

    private boolean returnItemList;

    private List<IWorkspaceHandle> itemList;

    // Instrumentation
    private final IDebugger dbg;

    private final String simpleName;

    // Instrumentation

    private final IProgressMonitor monitor;

    /**
     * Load workspace handles (without ProcessArea) into cache. One of <code>item</code>, <code>items</code>,
     * <code>itemHandle</code>, <code>itemHandles</code>, <code>itemString</code> or <code>itemStrings</code>
     * MAY be specified, else all are loaded.
     * 
     * @param repository {@link ITeamRepository}
     * 
     * @param buildCacheItem {@link BuildCacheItemWorkspaceHandle}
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
    public BuildCacheLoadWorkspaceHandle(ITeamRepository repository, BuildCacheItemWorkspaceHandle buildCacheItem,
            IWorkspace item, List<IWorkspace> items, IWorkspaceHandle itemHandle,
            List<IWorkspaceHandle> itemHandles, String itemString, List<String> itemStrings, IDebugger dbg) {
        // Delegates with no process area and Platform.none.
        this(repository, null, IBuildCachePlatform.Platform.none, buildCacheItem, item, items, itemHandle, itemHandles, itemString, itemStrings, dbg);
    }

    /**
     * Load workspace handles into cache. One of <code>item</code>, <code>items</code>, <code>itemHandle</code>,
     * <code>itemHandles</code>, <code>itemString</code> or <code>itemStrings</code> MAY be specified, else all are loaded.
     * 
     * @param repository {@link ITeamRepository}
     * 
     * @param processArea {@link IProcessAreaHandle}
     * 
     * @param platform {@link IBuildCachePlatform.Platform}
     * 
     * @param buildCacheItem {@link BuildCacheItemWorkspaceHandle}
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
    public BuildCacheLoadWorkspaceHandle(ITeamRepository repository, IProcessAreaHandle processArea, IBuildCachePlatform.Platform platform,
            BuildCacheItemWorkspaceHandle buildCacheItem, IWorkspace item, List<IWorkspace> items,
            IWorkspaceHandle itemHandle, List<IWorkspaceHandle> itemHandles, String itemString,
            List<String> itemStrings, IDebugger dbg) {
        this.repository = repository;

        this.processArea = processArea;
        // Null when no process area is given, which is always the case with the shorter
        // constructor.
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
    public List<IWorkspaceHandle> execute() throws TeamRepositoryException {
        // This must be set before call() so the loaded handles are kept for the return below.
        returnItemList = true;

        try {
            call();
        } catch (Exception e) {
            // Any exception from call(), checked or unchecked, is wrapped as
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

        // The selectors combine as in the workspace loader, but nothing is fetched for item or
        // items. An IWorkspace is itself an IWorkspaceHandle and goes into the list as it is; only
        // the name selectors need a repository lookup.
        if ((this.item != null) || (items != null)
                || (itemHandle != null) || (itemHandles != null)
                || (itemString != null) || (itemStrings != null)) {
            List<IWorkspaceHandle> itemList = new ArrayList<IWorkspaceHandle>();

            if (this.item != null) {
                itemList.add(this.item);
            }

            if (items != null) {
                itemList.addAll(items);
            }

            if (itemHandle != null) {
                itemList.add(itemHandle);
            }

            if (itemHandles != null) {
                itemList.addAll(itemHandles);
            }

            if (itemString != null) {
                itemList.add(SCMWorkspace.getWorkspaceHandle(repository, itemString, monitor, dbg));
            }

            if (itemStrings != null) {
                itemList.addAll(SCMWorkspace.getWorkspaceHandles(repository, itemStrings, monitor, dbg));
            }

            // removeAll with a singleton drops every null, such as a name that resolved to
            // nothing, before any entry is dereferenced.
            itemList.removeAll(Collections.singleton(null));

            Map<String, IWorkspaceHandle> itemMapByName = new HashMap<String, IWorkspaceHandle>();

            Map<String, IWorkspaceHandle> itemMapByUuid = new HashMap<String, IWorkspaceHandle>();

            for (IWorkspaceHandle item : itemList) {
                // The name is fetched from the repository once per handle, so this lookup is
                // skipped entirely when the cache item keeps no name map. When two workspaces
                // share a name, the later one wins.
                if (buildCacheItem.hasItemMapByName()) {
                    String itemName = SCMWorkspace.getWorkspaceName(repository, item, monitor, dbg);
                    itemMapByName.put(itemName, item);
                }
                if (buildCacheItem.hasItemMapByUuid()) {
                    // The UUID is read directly from the handle, with no repository call.
                    String itemUuid = item.getItemId().getUuidValue();
                    itemMapByUuid.put(itemUuid, item);
                }
            }

            buildCacheItem.setRepository(repository);
            buildCacheItem.setRepositoryId(repository.getId().getUuidValue());

            buildCacheItem.setProcessArea(processArea);
            buildCacheItem.setProcessAreaId(this.processAreaId);

            // Clears any single-handle binding, because this load covers a set of workspaces.
            buildCacheItem.setItemHandle(null);
            buildCacheItem.setItemHandleId(null);

            // Since some sub-set of workspaces were loaded, the load is partial, not complete
            buildCacheItem.setPartial();

            // This branch always adds to the cached lists and maps, whatever append is, and leaves
            // usage untouched. Replacing and usage counting happen only when every workspace is
            // loaded.
            if (buildCacheItem.hasItemList()) {
                buildCacheItem.addAllItemList(itemList);
            }
            if (buildCacheItem.hasItemMapByName()) {
                buildCacheItem.addAllItemMapByName(itemMapByName);
            }
            if (buildCacheItem.hasItemMapByUuid()) {
                buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
            }

            // itemList is stored only once execute() has switched returnItemList on. A plain
            // call() on a fresh instance leaves it null.
            if (returnItemList) {
                this.itemList = itemList;
            }
        } else { // Retrieve ALL IWorkspaceHandle objects
            IWorkspaceSearchCriteria workspaceSearchCriteria = IWorkspaceSearchCriteria.FACTORY.newInstance()
                    .setKind(2);

            // Integer.MAX_VALUE lifts the result cap so every matching workspace is returned.
            List<IWorkspaceHandle> itemList =
                    SCMPlatform.getWorkspaceManager(repository).findWorkspaces(workspaceSearchCriteria, Integer.MAX_VALUE, monitor);

            // The search result gets the same null filtering before the loop reads each handle.
            itemList.removeAll(Collections.singleton(null));

            Map<String, IWorkspaceHandle> itemMapByName = new HashMap<String, IWorkspaceHandle>();

            Map<String, IWorkspaceHandle> itemMapByUuid = new HashMap<String, IWorkspaceHandle>();

            for (IWorkspaceHandle item : itemList) {
                if (buildCacheItem.hasItemMapByName()) {
                    String itemName = SCMWorkspace.getWorkspaceName(repository, item, monitor, dbg);
                    itemMapByName.put(itemName, item);
                }
                if (buildCacheItem.hasItemMapByUuid()) {
                    String itemUuid = item.getItemId().getUuidValue();
                    itemMapByUuid.put(itemUuid, item);
                }
            }

            buildCacheItem.setRepository(repository);
            buildCacheItem.setRepositoryId(repository.getId().getUuidValue());

            buildCacheItem.setProcessArea(processArea);
            buildCacheItem.setProcessAreaId(this.processAreaId);

            buildCacheItem.setItemHandle(null);
            buildCacheItem.setItemHandleId(null);

            // Only usage -1 marks the entry complete; a counted load of every workspace is still
            // marked partial.
            if (usage == -1) {
                buildCacheItem.setComplete();
            } else {
                buildCacheItem.setPartial();
            }

            // Replace mode clears lists, maps and platform entries before writing, and sets usage
            // rather than adding to it.
            if (!append) {
                buildCacheItem.clear();
                buildCacheItem.clearPlatformEntry();
                buildCacheItem.setUsage(usage);
                buildCacheItem.setPlatformEntry(platform, usage, itemList);

                if (buildCacheItem.hasItemList()) {
                    buildCacheItem.setItemList(itemList);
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
                // The platform entry is set from this load alone, while the lists and maps are
                // added to.
                buildCacheItem.setPlatformEntry(platform, usage, itemList);

                if (buildCacheItem.hasItemList()) {
                    buildCacheItem.addAllItemList(itemList);
                }
                if (buildCacheItem.hasItemMapByName()) {
                    buildCacheItem.addAllItemMapByName(itemMapByName);
                }
                if (buildCacheItem.hasItemMapByUuid()) {
                    buildCacheItem.addAllItemMapByUuid(itemMapByUuid);
                }
            }

            if (returnItemList) {
                this.itemList = itemList;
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
