/*
 * Runs a snapshot search against one repository and turns each matching baseline set into a
 * wrapper for display. fetchResult builds a search DTO from the UI criteria and asks the workspace
 * manager for matching baseline sets. It then reads their current state through a FilteredFetcher
 * and, when owner fetching is on, loads all owning workspaces in one batch so each SnapshotWrapper
 * carries its owner. The same fetcher gets the change listener in attachListeners, so matching
 * item events re-run the query through update(). The two setters only affect the next fetchResult
 * call.
 */
package com.ibm.team.internal.filesystem.ui.views.search.snapshot;

import com.ibm.team.filesystem.ide.ui.internal.views.CustomAttributeEntry;
import com.ibm.team.filesystem.rcp.core.internal.FilteredFetcher;
import com.ibm.team.filesystem.rcp.core.internal.ItemChangeEvent;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.filesystem.ui.wrapper.SnapshotWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Find snapshots that match a set of criteria.
 */
public class SnapshotSearchQuery extends RepositoryQuery<RawSnapshotWrapper> {

    private SnapshotSearchCriteria uiCriteria; // criteria that user set
    /**
     * Shared by fetchResult, which reads baseline sets through it, and by attach/detachListeners,
     * so change events come from the same fetcher that supplied the results.
     */
    private FilteredFetcher fetcher;
    private boolean shouldFetchOwners = true; // fetch workspace owners of snapshots
    private boolean allowFolderActions = false; // allow folder actions on wrapped snapshots

    /**
     * Re-runs the query only when at least one event lacks a before or after state; events that
     * carry both states are ignored. The loop stops at the first such event because one is enough
     * to trigger update().
     */
    private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> itemChangeListener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
        @Override
        public void changed(FilteredFetcher source, List<ItemChangeEvent> events) {
            boolean refresh = false;
            for (ItemChangeEvent event : events) {
                if (event.getAfterState() == null || event.getBeforeState() == null) {
                    refresh = true;
                    break;
                }
            }
            if (refresh) {
                update();
            }
        }
    };
    
    /**
     * 
     * @param repository
     * @param runner operation runner
     * @param searchCriteria managed by the UI
     */
    public SnapshotSearchQuery(ITeamRepository repository, IOperationRunner runner, SnapshotSearchCriteria searchCriteria) {
        // Realm.getDefault() takes the default realm of the constructing thread, so the query
        // should be built where that realm is set.
        super(Realm.getDefault(), repository, runner);
        uiCriteria = searchCriteria;
        fetcher = new FilteredFetcher(repository);
    }
    
    public void setShouldFetchOwners(boolean shouldFetchOwners) {
        this.shouldFetchOwners = shouldFetchOwners;
    }

    public void setAllowFolderActions(boolean allowFolderActions) {
        this.allowFolderActions = allowFolderActions;
    }

    @Override
    protected List<RawSnapshotWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = getRepository();
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);

        // Find baseline sets that match criteria
        List<ItemId<IBaselineSet>> baselineSets = new ArrayList<ItemId<IBaselineSet>>();
        // The DTO carries the UI criteria, and the result count is capped by
        // uiCriteria.getMaxResults().
        IBaselineSetSearchCriteria searchCriteriaDTO = SnapshotSearchCriteria.asSearchCriteriaDTO(uiCriteria);
        baselineSets.addAll(ItemLists.handlesToIds(
                workspaceManager.findBaselineSets(
                        searchCriteriaDTO, uiCriteria.getMaxResults(),
                        progress.newChild(30))));
        
        for(Map.Entry<String, CustomAttributeEntry> entry : uiCriteria.getCustomAttributes().entrySet()) {
        	searchCriteriaDTO.getFilterByCustomAttributeOptional().add(entry.getValue().asCustomAttributeSearchFilter());
        }

        // Now get 'em', using a fetcher to listen for changes.
        // Guaranteed to have read data before or at the end of this call.
        Map<ItemId<IBaselineSet>, IBaselineSet> fetched = fetcher.fetchCurrents(baselineSets, needsRefresh, progress.newChild(20)); 

        List<RawSnapshotWrapper> baselineWrappers = new ArrayList<RawSnapshotWrapper>();
        // Prep workspace owners
        if (shouldFetchOwners) {
            // Owners are gathered first and fetched in one call rather than loaded per row while
            // the table is built.
            IItemManager itemManager = repo.itemManager(); 
            // Keyed by workspace item UUID so snapshots that share an owner yield one handle; for
            // example, three snapshots owned by two workspaces give two handles to fetch.
            Map<UUID, IWorkspaceHandle> wsHandles = new HashMap<UUID, IWorkspaceHandle>();
            Map<UUID, IWorkspace> workspaceMap = new HashMap<UUID, IWorkspace>();

            // fetch owner (workspaces) all at once, to prevent problems from doing it individually when building the result table
            for (IBaselineSet snapshot : fetched.values()) {
                // Some snapshots may not have an owner
                if (snapshot.getOwner() != null) {
                    wsHandles.put(snapshot.getOwner().getItemId(), snapshot.getOwner());
                }
            }

            List<IWorkspaceHandle> listHandles = new ArrayList<IWorkspaceHandle>(wsHandles.values());
            try {
                // Only retrieved items that are IWorkspace instances reach workspaceMap. A handle
                // that is not retrieved leaves its snapshots with no owner, not an error.
                IFetchResult fetchResult = itemManager.fetchCompleteItemsPermissionAware(listHandles, 0, progress.newChild(80));
                for (Object listItem : fetchResult.getRetrievedItems()) {
                    if (listItem instanceof IWorkspace) {
                        IWorkspace ws = (IWorkspace) listItem;
                        workspaceMap.put(ws.getItemId(), ws);
                    }
                }
            } catch (OperationCanceledException e) {
                // cancellation is ignored; owners fetched so far are used
            }
            
            // Now build the result table of wrappers. Both owner and snapshot are fully populated.
            for (IBaselineSet snapshot : fetched.values()) {
                // Stays null when the snapshot has no owner or its workspace was not retrieved;
                // the wrapper is still added, so every fetched snapshot gets a row.
                IWorkspace owner = null;
                if (snapshot.getOwner() != null) {
                    IWorkspaceHandle wsH = snapshot.getOwner();
                    // owner may be null (e.g. could have been deleted). if null, then don't use it
                    if (workspaceMap.containsKey(wsH.getItemId())) {
                        owner = workspaceMap.get(wsH.getItemId());
                    }
                }

                SnapshotWrapper wrapper = new SnapshotWrapper(owner, snapshot);
                wrapper.setAllowFolderActions(allowFolderActions);
                baselineWrappers.add(wrapper);
            }
            
            return baselineWrappers;
        } else {
            // Omitting workspace owners...
            for (IBaselineSet snapshot : fetched.values()) {
                // In this branch, null entries from the fetcher are skipped rather than wrapped.
                if (snapshot != null) {
                    RawSnapshotWrapper wrapper = new RawSnapshotWrapper(snapshot);
                    wrapper.setAllowFolderActions(allowFolderActions);
                    baselineWrappers.add(wrapper);
                }
            }

            return baselineWrappers;
        }
    }

    @Override
    protected void attachListeners() {
        // Registered per item type, so every baseline set change this fetcher reports reaches the
        // listener, not only changes to the current results.
        fetcher.addListener(IBaselineSet.ITEM_TYPE, itemChangeListener);
    }

    @Override
    protected void detachListeners() {
        // Must mirror attachListeners with the same type and listener instance so the registration
        // is actually removed.
        fetcher.removeListener(IBaselineSet.ITEM_TYPE, itemChangeListener);
    }

    @Override
    public String getName() {
        return Messages.SnapshotSearchQuery_queryName;
    }
    
}
