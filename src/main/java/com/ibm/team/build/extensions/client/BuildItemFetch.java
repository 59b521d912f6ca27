/*
 * Looks up build definitions and build engines by handle in a cache that BuildCacheFactory keeps
 * for each repository and project area, and falls back to the repository when asked. When fetch is
 * true, execute loads a missing item at once and caches it; when fetch is false, it returns null
 * and queues the handle instead. A caller can then check hasItemsToFetch, load the whole queue
 * with one fetchItems call that fills the cache, and call execute again to read the items from the
 * cache.
 */
package com.ibm.team.build.extensions.client;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildEngine;
import com.ibm.team.build.common.model.IBuildEngineHandle;
import com.ibm.team.build.extensions.common.IFetchItem;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.Debugger;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogField;
import com.ibm.team.build.extensions.common.nls.Common;
import com.ibm.team.build.extensions.common.util.Verification;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Fetch build item.
 * 
 */
public class BuildItemFetch implements IFetchItem {

    private final IDebugger dbg;

    private final String simpleName;

    private final ITeamRepository repository;
    private final IProgressMonitor monitor;

    private final IProjectAreaHandle projectArea;

    /**
     * Chooses at construction between fetching each missing item at once in execute and deferring
     * it to fetchItems.
     */
    private final boolean fetch;

    /**
     * Handles that execute missed while fetch is false; an uncached handle passed twice is queued
     * twice.
     */
    private final List<IItemHandle> itemsToFetch = new ArrayList<IItemHandle>();

    public BuildItemFetch(final ITeamRepository repository, final IProjectAreaHandle projectArea,
            final IProgressMonitor monitor, final String dialog, final boolean fetch) {
        this.repository = repository;
        this.projectArea = projectArea;
        this.monitor = monitor;
        this.fetch = fetch;

        // The debug setup only runs when debugging is enabled for this class.
        dbg = new Debugger(this.getClass());
        simpleName = this.getClass().getSimpleName();
        if (dbg.isDebug()) {
            Debug.setup(dbg, simpleName);
        }
    }

    /**
     * Execute the build item fetch.
     * 
     * @param handle build item handle.
     * @return If build item handle is already in the cache, then the item is returned. If build item
     * handle is not in cache and <code>fetch</code> is <code>true</code>, the item is fetched from the
     * repository, added to the cache and returned.
     */
    @Override
    public final IItem execute(final IItemHandle handle) {

        if (handle == null) {
            return null;
        }

        // get from the cache
        IItem item = null;
        // The cache is keyed by the item's UUID string, so any handle to the same item finds the
        // same entry.
        final String uuid = handle.getItemId().getUuidValue();
        // Only definition and engine handles are looked up; a handle of any other type always
        // misses the cache.
        if (handle instanceof IBuildDefinitionHandle) {
            if ((BuildCacheFactory.containsBuildDefinition(repository, projectArea))
                    && (BuildCacheFactory.getBuildDefinition(repository, projectArea).containsUuid(uuid))) {
                item = (IItem) BuildCacheFactory.getBuildDefinition(repository, projectArea).getUuid(uuid);
            }
        } else if (handle instanceof IBuildEngineHandle) {
            if ((BuildCacheFactory.containsBuildEngine(repository, projectArea))
                    && (BuildCacheFactory.getBuildEngine(repository, projectArea).containsUuid(uuid))) {
                item = (IItem) BuildCacheFactory.getBuildEngine(repository, projectArea).getUuid(uuid);
            }
        }

        // if not cached, fetch from repository, add to the cache and return
        if ((item == null) && fetch) {

            try {
                // Uses the monitor given at construction, not the one later passed to fetchItems.
                item = repository.itemManager().fetchCompleteItem(handle, IItemManager.DEFAULT, monitor);

                // Only definitions and engines go into the cache; any other fetched item is
                // returned without being cached.
                if (item != null) {

                    if (item instanceof IBuildDefinition) {
                        BuildCacheFactory.addBuildDefinition(repository, projectArea, (IBuildDefinition) item);
                    } else if (item instanceof IBuildEngine) {
                        BuildCacheFactory.addBuildEngine(repository, projectArea, (IBuildEngine) item);
                    }
                }
            } catch (final TeamRepositoryException e) {
                // The checked repository error is wrapped in an unchecked one, so execute can be
                // called without a throws clause.
                throw new RuntimeException(NLS.bind(Common.COMMON_BUILDITEMFETCH_FAILED_ITEM, LogField
                        .valueOf(handle)), e);
            }
        }

        // if not fetching, remember the handle as an item needed for fetching
        if ((item == null) && (!fetch)) {
            // Here execute returns null, and the handle waits for a later fetchItems call.
            itemsToFetch.add(handle);
        }

        return item;
    }

    /**
     * Fetch items
     * 
     * @param monitor progress monitor
     */
    public final void fetchItems(final IProgressMonitor monitor) {
        List<IItem> items;
        try {
            // All queued handles are fetched in a single repository call rather than one call per
            // handle.
            items = repository.itemManager().fetchCompleteItems(itemsToFetch, IItemManager.DEFAULT, monitor);

            for (final Iterator<IItem> iterator = items.iterator(); iterator.hasNext();) {

                final IItem item = iterator.next();

                // A null entry in the result is skipped, so an unavailable item is not cached and
                // later execute calls still miss it.
                if (item != null) {

                    // add to cache
                    if (item instanceof IBuildDefinition) {
                        BuildCacheFactory.addBuildDefinition(repository, projectArea, (IBuildDefinition) item);
                    } else if (item instanceof IBuildEngine) {
                        BuildCacheFactory.addBuildEngine(repository, projectArea, (IBuildEngine) item);
                    }
                }
            }
        } catch (final TeamRepositoryException e) {
            throw new RuntimeException(NLS.bind(Common.COMMON_BUILDITEMFETCH_FAILED_ITEMS, LogField
                    .valueOf(itemsToFetch)), e);
        }
    }

    public final boolean hasItemsToFetch() {
        // True when execute has queued at least one handle while fetch was false.
        return Verification.isNonEmpty(itemsToFetch);
    }
}
