/*
 * Looks up build definitions, build engines and resource definitions for the SMP/E editors in the
 * ItemCacheFactory caches by item UUID. On a miss, it either fetches the full item from the
 * repository at once or queues the handle for a later batch fetch, depending on the fetch flag set
 * at construction. With the flag set, execute fetches and caches each miss itself. With it clear,
 * execute returns null for a miss, hasItemsToFetch reports whether anything was queued, and
 * fetchItems fetches the queued handles in one call and files each result in the cache that
 * matches its type. Fetch failures are shown in an error dialog titled with the dialog string and
 * logged, not thrown.
 */
package com.ibm.team.enterprise.smpe.ui.utils;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.enterprise.smpe.ui.SmpeUIPlugin;
import com.ibm.team.enterprise.smpe.ui.nls.Messages;
import com.ibm.team.enterprise.systemdefinition.client.cache.ItemCacheFactory;
import com.ibm.team.enterprise.systemdefinition.common.internal.model.IBMiResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinitionHandle;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * This class is required to prime the item cache used by the SMP/E definition
 * editors.
 * 
 */
public class EditorItemFetch implements IFetchItem {

    private final IDebugger dbg;
    private final String simpleName;
    private final ITeamRepository repository;
    private final IProgressMonitor monitor;
    private final IProjectAreaHandle projectArea;
    private final String dialog;
    /**
     * Set once per object; it decides whether execute fetches misses immediately or only queues
     * them for fetchItems.
     */
    private final boolean fetch;
    /**
     * Grows by one on every miss while fetch is false, including repeats of the same handle;
     * fetchItems reads this list, and its size appears in the batch error message.
     */
    private final List<IItemHandle> itemsToFetch = new ArrayList<IItemHandle>();

    /**
     * Construct an EditorItemFetch object. Parameters can be null except for
     * the current team repository and the associated project area.
     * 
     * @param repository
     *            The current team repository for this operation
     * @param projectArea
     *            The associated project area for this operation
     * @param monitor
     *            A progress monitor
     * @param dialog
     *            The type of dialog being opened
     * @param fetch
     *            The fetch items flag
     */
    public EditorItemFetch(ITeamRepository repository, IProjectAreaHandle projectArea, IProgressMonitor monitor,
            String dialog, boolean fetch) {

        this.repository = repository;
        this.projectArea = projectArea;
        this.monitor = monitor;
        this.dialog = dialog;
        this.fetch = fetch;

        // The debugger is created for this class itself, and trace setup below runs only when that
        // debugger reports that debugging is on.
        this.dbg = new Debugger(getClass());

        this.simpleName = getClass().getSimpleName();

        // Set up debug tracing for this class
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }

    /**
     * @see com.ibm.team.build.extensions.common.IFetchItem#execute(com.ibm.team.repository.common.IItemHandle)
     */
    public final IItem execute(IItemHandle handle) {

        if (handle == null) {
            return null;
        }
        IItem item = null;
        // Every cache below is queried with this UUID string.
        String uuid = handle.getItemId().getUuidValue();

        // See if the item is in the cache
        if (handle instanceof IBuildDefinitionHandle) {
            // The contains check comes first, so a cache table is read only when the factory
            // already holds one for this repository and project area.
            if (ItemCacheFactory.containsBuildDefinition(repository, projectArea)
                    && ItemCacheFactory.getBuildDefinition(repository, projectArea).containsUuid(uuid)) {

                item = (IItem) ItemCacheFactory.getBuildDefinition(repository, projectArea).getUuid(uuid);
            }
        } else if (handle instanceof IBuildEngineHandle) {
            if (ItemCacheFactory.containsBuildEngine(repository, projectArea)
                    && ItemCacheFactory.getBuildEngine(repository, projectArea).containsUuid(uuid)) {

                item = (IItem) ItemCacheFactory.getBuildEngine(repository, projectArea).getUuid(uuid);
            }
        } else if (handle instanceof IResourceDefinitionHandle) {
            // A resource definition handle is looked up first in the dataset cache and then in the
            // library cache; the first hit is used.
            if (ItemCacheFactory.containsDataset(repository, projectArea)
                    && ItemCacheFactory.getDataset(repository, projectArea).containsUuid(uuid)) {

                item = (IItem) ItemCacheFactory.getDataset(repository, projectArea).getUuid(uuid);

            } else if (ItemCacheFactory.containsLibrary(repository, projectArea)
                    && ItemCacheFactory.getLibrary(repository, projectArea).containsUuid(uuid)) {

                item = (IItem) ItemCacheFactory.getLibrary(repository, projectArea).getUuid(uuid);
            }
        }

        // fetch the item
        if (item == null && fetch) {
            // Runs only on a cache miss when fetch is set.
            try {
                // fetch the item
                item = repository.itemManager().fetchCompleteItem(handle, 0, monitor);

                // add to cache
                if (item != null) {
                    // IDataSetDefinition is tested before IResourceDefinition, so datasets go to
                    // the dataset cache and any other resource definition goes to the library
                    // cache, matching the lookup order above.
                    if (item instanceof IBuildDefinition) {
                        ItemCacheFactory.addBuildDefinition(repository, projectArea, (IBuildDefinition) item);
                    } else if (item instanceof IBuildEngine) {
                        ItemCacheFactory.addBuildEngine(repository, projectArea, (IBuildEngine) item);
                    } else if (item instanceof IDataSetDefinition) {
                        ItemCacheFactory.addDataset(repository, projectArea, (IDataSetDefinition) item);
                    } else if (item instanceof IResourceDefinition) {
                        ItemCacheFactory.addLibrary(repository, projectArea, (IResourceDefinition) item);
                    }
                }
            } catch (TeamRepositoryException e) {
                // On failure the error is shown and logged, and item stays null. Because fetch is
                // set, the handle is not queued either, so fetchItems will not retry it.
                IStatus errorStatus = new Status(4, SmpeUIPlugin.getUniqueIdentifier(), 4, e.getMessage(), e);
                SmpeUIPlugin.openErrorDialog(NLS.bind(Messages.EditorItemFetch_Failed_Title, dialog),
                        NLS.bind(Messages.EditorItemFetch_Failed_Item, handle.getItemId().getUuidValue()), errorStatus);
                SmpeUIPlugin.log(e);
            }
        }

        // don't actually fetch, but add it to the list to fetch
        if (item == null && !fetch)
            itemsToFetch.add(handle);

        // Null here means a null handle, a miss that was queued, or a failed fetch.
        return item;
    }

    /**
     * @see com.ibm.team.build.extensions.common.IFetchItem#fetchItems(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public final void fetchItems(IProgressMonitor monitor) {

        // Uses the monitor passed to this method, not the one stored at construction.
        try {
            // fetch the items
            List<IItem> items = repository.itemManager().fetchCompleteItems(itemsToFetch, 0, monitor);

            // add to cache
            for (IItem item : items) {
                // Null entries in the fetched list are skipped rather than cached.
                if (item == null) {
                    continue;
                } else if (item instanceof IBuildDefinition) {
                    ItemCacheFactory.addBuildDefinition(repository, projectArea, (IBuildDefinition) item);
                } else if (item instanceof IBuildEngine) {
                    ItemCacheFactory.addBuildEngine(repository, projectArea, (IBuildEngine) item);
                } else if (item instanceof IDataSetDefinition) {
                    ItemCacheFactory.addDataset(repository, projectArea, (IDataSetDefinition) item);
                } else if (item instanceof IBMiResourceDefinition) {
                    // On this path only IBMiResourceDefinition instances are put in the library
                    // cache, whereas execute puts any non-dataset IResourceDefinition there.
                    ItemCacheFactory.addLibrary(repository, projectArea, (IResourceDefinition) item);
                }
            }
        } catch (TeamRepositoryException e) {
            // A batch failure shows a single dialog giving the number of queued items and then
            // logs the exception.
            IStatus errorStatus = new Status(4, SmpeUIPlugin.getUniqueIdentifier(), 4, e.getMessage(), e);
            SmpeUIPlugin.openErrorDialog(NLS.bind(Messages.EditorItemFetch_Failed_Title, dialog),
                    NLS.bind(Messages.EditorItemFetch_Failed_Items, itemsToFetch.size()), errorStatus);
            SmpeUIPlugin.log(e);
        }
    }

    /**
     * @see com.ibm.team.build.extensions.common.IFetchItem#hasItemsToFetch()
     */
    @Override
    public final boolean hasItemsToFetch() {

        // True once execute has queued at least one miss with fetch off.
        return Verification.isNonEmpty(itemsToFetch);
    }
}
