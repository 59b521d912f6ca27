/*
 * Runs a snapshot (baseline set) search against one repository and keeps the results up to date.
 * fetchResult turns the UI criteria into a search DTO and asks the workspace manager for matching
 * handles. It then loads their current state through a FilteredFetcher and wraps each one,
 * optionally with its owning workspace, which is fetched in one batch. While listeners are
 * attached, the same fetcher reports baseline set changes to itemChangeListener: additions trigger
 * a full update, and deletions remove the matching elements on the realm. Both flags are read
 * inside fetchResult, so set them before a fetch runs.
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
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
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

public class SnapshotSearchQuery extends RepositoryQuery<RawSnapshotWrapper> {

	/**
	 * Supplies the search DTO, the maximum result count and the custom attributes used by
	 * fetchResult.
	 */
	private SnapshotSearchCriteria uiCriteria;
	/**
	 * Used both to load the found baseline sets and as the source of the change events heard by
	 * itemChangeListener.
	 */
	private FilteredFetcher fetcher;
	/**
	 * When true, fetchResult also fetches owning workspaces and builds SnapshotWrapper objects;
	 * when false it builds RawSnapshotWrapper objects with no owner.
	 */
	private boolean shouldFetchOwners = true;
	/**
	 * Copied onto every wrapper that fetchResult builds.
	 */
	private boolean allowFolderActions = false;

	public SnapshotSearchQuery(ITeamRepository repository, IOperationRunner runner,
			SnapshotSearchCriteria searchCriteria) {
		super(Realm.getDefault(), repository, runner);
		this.uiCriteria = searchCriteria;
		this.fetcher = new FilteredFetcher(repository);
	}

	public void setShouldFetchOwners(boolean shouldFetchOwners) {
		this.shouldFetchOwners = shouldFetchOwners;
	}

	public void setAllowFolderActions(boolean allowFolderActions) {
		this.allowFolderActions = allowFolderActions;
	}

	@Override
	protected List<RawSnapshotWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// The total of 100 work units is handed out to the search, the load and the owner fetch
		// through newChild.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repo = getRepository();
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		List<ItemId<IBaselineSet>> baselineSets = new ArrayList<ItemId<IBaselineSet>>();
		IBaselineSetSearchCriteria searchCriteriaDTO = SnapshotSearchCriteria.asSearchCriteriaDTO(uiCriteria);
		int maxResults = uiCriteria.getMaxResults();
		// The handles are turned into ItemIds so the fetcher can key its result map by them.
		baselineSets.addAll(ItemLists.handlesToIds(workspaceManager.findBaselineSets(searchCriteriaDTO, maxResults,
				progress.newChild(30))));

		Map<String, CustomAttributeEntry> customAttributes = uiCriteria.getCustomAttributes();
		for (Map.Entry<String, CustomAttributeEntry> entry : customAttributes.entrySet()) {
			searchCriteriaDTO.getFilterByCustomAttributeOptional().add(entry.getValue().asCustomAttributeSearchFilter());
		}

		// Loads the current state of each found baseline set; needsRefresh is passed straight to
		// the fetcher.
		Map<ItemId<IBaselineSet>, IBaselineSet> fetched = fetcher.fetchCurrents(baselineSets, needsRefresh,
				progress.newChild(20));
		List<RawSnapshotWrapper> baselineWrappers = new ArrayList<RawSnapshotWrapper>();
		if (shouldFetchOwners) {
			IItemManager itemManager = repo.itemManager();
			// Owner handles are keyed by item id, so snapshots that share an owner request it only
			// once: three snapshots owned by two workspaces give two handles.
			Map<UUID, IWorkspaceHandle> wsHandles = new HashMap<UUID, IWorkspaceHandle>();
			Map<UUID, IWorkspace> workspaceMap = new HashMap<UUID, IWorkspace>();
			for (IBaselineSet snapshot : fetched.values()) {
				if (snapshot.getOwner() != null)
					wsHandles.put(snapshot.getOwner().getItemId(), snapshot.getOwner());
			}
			List<IWorkspaceHandle> listHandles = new ArrayList<IWorkspaceHandle>(wsHandles.values());
			try {
				// Only retrieved IWorkspace items go into workspaceMap, so an owner that is not
				// returned simply has no entry.
				IFetchResult fetchResult = itemManager.fetchCompleteItemsPermissionAware(listHandles, 0,
						progress.newChild(80));
				for (Object listItem : fetchResult.getRetrievedItems()) {
					if (listItem instanceof IWorkspace) {
						IWorkspace ws = (IWorkspace) listItem;
						workspaceMap.put(ws.getItemId(), ws);
					}
				}
			} catch (OperationCanceledException e) {
				// cancelled: continue without the owners fetched so far
			}

			// A snapshot whose owner is unset, not retrieved, or skipped by a cancel gets a null
			// owner here instead of being dropped.
			for (IBaselineSet snapshot : fetched.values()) {
				IWorkspace owner = null;
				if (snapshot.getOwner() != null) {
					IWorkspaceHandle wsH = snapshot.getOwner();
					if (workspaceMap.containsKey(wsH.getItemId()))
						owner = workspaceMap.get(wsH.getItemId());
				}
				SnapshotWrapper wrapper = new SnapshotWrapper(owner, snapshot);
				wrapper.setAllowFolderActions(allowFolderActions);
				baselineWrappers.add(wrapper);
			}
			// Returning here keeps the owner-less branch below from adding a second wrapper per
			// snapshot.
			return baselineWrappers;
		}
		// Null values in the fetched map are skipped in this branch.
		for (IBaselineSet snapshot : fetched.values()) {
			if (snapshot != null) {
				RawSnapshotWrapper wrapper = new RawSnapshotWrapper(snapshot);
				wrapper.setAllowFolderActions(allowFolderActions);
				baselineWrappers.add(wrapper);
			}
		}
		return baselineWrappers;
	}

	@Override
	protected void attachListeners() {
		fetcher.addListener(IBaselineSet.ITEM_TYPE, itemChangeListener);
	}

	@Override
	protected void detachListeners() {
		fetcher.removeListener(IBaselineSet.ITEM_TYPE, itemChangeListener);
	}

	/**
	 * Sorts the events it is given into additions and baseline set deletions, then updates the
	 * result set on the realm.
	 */
	private IChangeListener<FilteredFetcher, List<ItemChangeEvent>> itemChangeListener = new IChangeListener<FilteredFetcher, List<ItemChangeEvent>>() {
		public void changed(FilteredFetcher source, List<ItemChangeEvent> events) {
			boolean containsAdditions = false;
			List<UUID> deletedSnapshots = new ArrayList<UUID>();
			for (ItemChangeEvent event : events) {
				// An item with no before state and an after state counts as an addition; its place
				// in the results is not computed, so a single addition triggers a full update.
				if (event.getBeforeState() == null && event.getAfterState() != null) {
					containsAdditions = true;
				}
				// Only deletions whose before state is a baseline set are collected, by item id,
				// for removal.
				if (event.getBeforeState() instanceof IBaselineSet && event.getAfterState() == null)
					deletedSnapshots.add(((IBaselineSet) event.getBeforeState()).getItemId());
			}

			if (containsAdditions) {
				// After the update, attachListeners is queued on the realm through greedyExec.
				update();

				SWTUtil.greedyExec(getRealm(), new Runnable() {
					public void run() {
						attachListeners();
					}
				});
			}
			if (!deletedSnapshots.isEmpty()) {
				List<RawSnapshotWrapper> elementsToRemove = new ArrayList<RawSnapshotWrapper>();
				// Current elements are matched against the deleted ids by their snapshot's item
				// id.
				for (RawSnapshotWrapper wrapper : computeElements()) {
					if (deletedSnapshots.contains(wrapper.getSnapshot().getItemId())) {
						elementsToRemove.add(wrapper);
					}
				}
				// Removal is queued on the realm only when at least one element matched.
				if (!elementsToRemove.isEmpty())
					SWTUtil.greedyExec(getRealm(), new Runnable() {
						public void run() {
							removeElements(elementsToRemove);
						}
					});
			}
		}
	};

	/**
	 * Returns the localized query name.
	 */
	public String getName() {
		return Messages.SnapshotSearchQuery_queryName;
	}

}
