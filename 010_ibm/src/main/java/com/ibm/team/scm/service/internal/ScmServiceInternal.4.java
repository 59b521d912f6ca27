/*
 * Server-side source-control operations: saving versionables, discarding change sets from a
 * workspace, checking which change sets lie in a workspace's or baseline's history, and comparing
 * workspaces or baseline sets. All instance methods work through the transaction context in rtc,
 * which supplies services, the data mediator, item fetches and read-access validators. A discard
 * follows a fixed order: lock the components, capture refresh parameters, check read access,
 * discard, refresh, then close any change sets still active. The comparisons build per-component
 * change histories and merge the unique entries of each side into one sync report.
 */
package com.ibm.team.scm.service.internal;
import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.util.ItemUtil;
import com.ibm.team.repository.common.model.ContributorHandle;
import com.ibm.team.repository.service.internal.IComponentMetadataProviderManagerService;
import com.ibm.team.repository.service.internal.IInternalContentService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.scm.common.ComponentNotInWorkspaceException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.PatchInProgressException;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.BaselineHandle;
import com.ibm.team.scm.common.internal.BaselineSet;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.Versionable;
import com.ibm.team.scm.common.internal.VersionableHandle;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.dto.AcceptCombinedUpdateReport;
import com.ibm.team.scm.common.internal.dto.ChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto.RemoteRepoDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.UpdateReport;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshParameter;
import com.ibm.team.scm.common.internal.dto.WorkspaceUpdateReportResult;
import com.ibm.team.scm.service.IScmItemService;
import com.ibm.team.scm.service.internal.compare.ChangeHistoryComparisonResult;
import com.ibm.team.scm.service.internal.compare.ComponentFilter;
import com.ibm.team.scm.service.internal.compare.IWorkspaceData;
import com.ibm.team.scm.service.internal.compare.LocalComponentData;
import com.ibm.team.scm.service.internal.compare.LocalWorkspaceData;
import com.ibm.team.scm.service.internal.compare.RemoteWorkspaceData;
import com.ibm.team.scm.service.internal.content.VersionedContentService;
import com.ibm.team.scm.service.internal.operations.CloseChangeSetsOperation;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.tasks.IInternalScmService;
import com.ibm.team.scm.service.internal.utils.ChangeHistoryUtils;
import com.ibm.team.scm.service.internal.utils.ChangeSetUtils;
import com.ibm.team.scm.service.internal.utils.CompatibilityUtil;
import com.ibm.team.scm.service.internal.utils.DiscardImpl;
import com.ibm.team.scm.service.internal.utils.SyncReportUtils;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ScmServiceInternal implements IScmService, IScmFsService {

	/**
	 * Shared transaction context for every instance method; it fetches items, locks and refreshes
	 * workspaces, reports current patches and yields the read-access validator.
	 */
	private final ScmTransactionContext rtc;

	/**
	 * Saves a batch and returns an array parallel to the input: deleted entries (state id equal to
	 * ItemUtil.DELETED_UUID) come back unchanged at their index, and the rest are replaced by
	 * their saved, fully fetched state. For example, input [a, d(deleted), b] gives [saved a, d,
	 * saved b].
	 */
	public static Versionable[] internalSaveVersionables(ScmTransactionContext rtc, Versionable[] versionableItems, ContributorHandle contributor)
		throws TeamRepositoryException
	{
		Versionable[] result = new Versionable[versionableItems.length];
		List<Versionable> toClaim = new ArrayList<Versionable>(versionableItems.length);
		for (Versionable v : versionableItems) {
			if (!isDeleted(v))
				toClaim.add(v);
		}
		
		// Content references for all non-deleted items are finalized here in one call, which is
		// why the per-item save below passes false and does not repeat the step.
		VersionedContentService.checkAndFinalizeContentReferences(	toClaim,
				(IScmItemService)rtc.service(IScmItemService.class),
				rtc.repositoryItemService(), 
				(IComponentMetadataProviderManagerService)rtc.service(IComponentMetadataProviderManagerService.class),
				rtc.getLoggedInContributor(), 
				(IRdbRepositoryDataMediator)rtc.getScmMediator().mediator());
		
		// An index loop, not the filtered list, keeps each result at the same position as its
		// input.
		for(int i = 0; i < versionableItems.length; i++) {
			Versionable vitem = versionableItems[i];
			if (!isDeleted(vitem)) {
				result[i] = internalSaveVersionable(rtc, vitem, contributor, false);
			} else {
				result[i] = vitem;
			}
		}
		
		return result;
	}
	
	/**
	 * Saves one non-deleted versionable inside the mediator's transaction, builds a handle from
	 * the item id and the new state id, then fetches the complete stored state so the caller gets
	 * the persisted version. A deleted item throws IllegalArgumentException, and an
	 * InternalRepositoryException is rethrown wrapped as a TeamRepositoryException.
	 */
	private static Versionable internalSaveVersionable(ScmTransactionContext rtc, Versionable versionableItem, ContributorHandle contributor, boolean finalizeContentReferences) throws TeamRepositoryException {
		if (isDeleted(versionableItem))
			throw new IllegalArgumentException();
		try {
			IInternalContentService contentService = (IInternalContentService) rtc.service(IInternalContentService.class);
			IRepositoryDataMediator mediator = rtc.getScmMediator().mediator();
			if (finalizeContentReferences) 
				VersionedContentService.checkAndFinalizeContentReferences(	Collections.singletonList((Versionable)versionableItem),
					(IScmItemService)rtc.service(IScmItemService.class),
					rtc.repositoryItemService(), 
					(IComponentMetadataProviderManagerService)rtc.service(IComponentMetadataProviderManagerService.class),
					rtc.getLoggedInContributor(), 
					(IRdbRepositoryDataMediator)mediator);

			
			// The returned state id identifies the version just written; the handle below must
			// carry it, or the fetch would not return this new state.
			UUID stateId = mediator.saveItemInTxn(versionableItem, rtc.getLoggedInContributor(), contentService);
			VersionableHandle h = (VersionableHandle) versionableItem.getItemType().createItemHandle(versionableItem.getItemId(), stateId);
			return (Versionable) mediator.fetchState(h, IRepositoryDataMediator.COMPLETE);
		} catch (InternalRepositoryException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	private static boolean isDeleted(IVersionable vitem) {
		return ItemUtil.DELETED_UUID.equals(vitem.getStateId());
	}

	/**
	 * In a real run the affected components are locked and the workspace is refreshed after the
	 * discard. In preflight no lock is taken, components stays empty, parm stays null, no refresh
	 * happens, and the result holds only the report. If a locked component is missing from the
	 * workspace, the method first looks for a change set outside the workspace's history and
	 * raises that more specific error, otherwise it rethrows the original exception.
	 */
	public WorkspaceUpdateReportResult discardChangeSets(IWorkspaceHandle workspaceHandle, boolean preflight,
			IChangeSetHandle[] changeSetHandles, WorkspaceRefreshParameter currentState,
			ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor)
		throws TeamRepositoryException
	{
		WorkspaceRefreshParameter parm = null;
		List<IComponentHandle> components = Collections.emptyList();
		if (!preflight) {
			try {
				components = lockComponentsForChangesets(workspaceHandle, true, changeSetHandles);
			} catch (ComponentNotInWorkspaceException e) {
				// a changeset that is not in the workspace's history gets a clearer error message
				IChangeSet cs = ChangeSetUtils.validateChangeSetComponentsInWorkspace(workspaceHandle, changeSetHandles, rtc);
				if (cs != null) {
					throw ChangeSetUtils.NOT_IN_HISTORY_FACTORY.createException(Messages.getString("DiscardImpl.0"), cs); //$NON-NLS-1$
				} 
				throw e;
			}
			// The refresh parameter is built from currentState before anything is discarded, so
			// the refresh at the end starts from the pre-discard state.
			parm = AbstractScmService.initializeRefreshParameter(workspaceHandle, currentState, components, false, rtc);
		}
		validateSyncTimes(syncTimes);
		
		// Determine all the components that the changesets belong to.
		Set<IComponentHandle> componentsOfChangeSets = ChangeSetUtils.componentsOfChangeSets(changeSetHandles, rtc);
		// Read access is checked on every component the change sets belong to, not only on the
		// locked ones.
		ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, componentsOfChangeSets.toArray(new IComponentHandle[componentsOfChangeSets.size()]));
		
		// Patch checks are requested only when rtc reports current patches on the locked
		// components; in preflight that list is empty.
		IUpdateReport ur = discardChangeSetsInternal(workspaceHandle, preflight, changeSetHandles, rtc.hasCurrentPorts(workspaceHandle, components));
		
		WorkspaceUpdateReportResult result = ScmDtoFactory.eINSTANCE.createWorkspaceUpdateReportResult();
		result.setReport(ur);
		if (!preflight) {
			result.setRefreshResult(WorkspaceUtils.refresh(workspaceHandle, parm, components, true, rtc));
		}
		
		// Preflight calls and pure 3.0 clients stop here, so their active change sets stay open.
		if (preflight || CompatibilityUtil.isPure30Client() ) {
	    	return result;
	    }
		
		Map<UUID, List<ChangeSet>> changeSetsMap =
			ChangeSetUtils.organizeChangeSetHandles(changeSetHandles, rtc);
		// Each map value holds the change sets of one group; each group that has active change
		// sets is closed in its own operation, and cancellation is checked after each one.
		for (Iterator iter = changeSetsMap.values().iterator(); iter.hasNext();) {
			List<ChangeSet> csets = (List<ChangeSet>) iter.next();
			// only active changesets are closed
			List<ChangeSet> activeOnly = new ArrayList<ChangeSet>();
			for (ChangeSet cs : csets) {
				if (cs.isActive())
					activeOnly.add(cs);
			}
			if (!activeOnly.isEmpty()) {
				CloseChangeSetsOperation op = new CloseChangeSetsOperation(workspaceHandle, activeOnly, rtc, false, false);
				op.run(monitor);
				rtc.checkCancelled(monitor);
			}
		}
		
		return result;
	}

	/**
	 * Records the workspace time as the report's before-state, groups the change sets by component
	 * id, and discards each group into the same update report. When checkForPatches is set, any
	 * component with a current patch rejects a change set that is the patch's target, or that has
	 * at least one change, with PatchInProgressException. A non-target change set with no changes
	 * passes.
	 */
	private IUpdateReport discardChangeSetsInternal(IWorkspaceHandle workspaceHandle,
													boolean preflight,
													IChangeSetHandle[] changeSetHandles, 
													boolean checkForPatches) throws TeamRepositoryException {
		Workspace workspace = WorkspaceUtils.retrieve(workspaceHandle, rtc);
		UpdateReport updateReport = ScmDtoFactory.eINSTANCE.createUpdateReport();
		updateReport.setStateBefore(workspace.getTime());

		Map<UUID, List<ChangeSet>> changeSetsMap =
			ChangeSetUtils.organizeChangeSetHandles(changeSetHandles, rtc);

		if (checkForPatches) {
			for(Map.Entry<UUID, List<ChangeSet>> entry : changeSetsMap.entrySet()) {
				UUID componentId = entry.getKey();
				// A handle with a null state id is enough to look up the component's current
				// patch.
				IComponentHandle componentHandle = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(componentId, null);
				ICurrentPatch currentPatch = rtc.fetchCurrentPort(workspace, componentHandle);
				if(currentPatch != null) {
					List<ChangeSet> changeSets = entry.getValue();
					for(ChangeSet changeSet : changeSets) {
						// The target test comes first, so a target change set always gets the
						// first message even if it also has changes.
						if(currentPatch.getTargetChangeSet() != null &&
							changeSet.sameItemId(currentPatch.getTargetChangeSet())) {
							throw new PatchInProgressException(Messages.getString("ScmServiceInternal.35")); //$NON-NLS-1$
						} else if(!changeSet.getChanges().isEmpty()) {
							throw new PatchInProgressException(Messages.getString("ScmServiceInternal.36")); //$NON-NLS-1$
						}
					}
				}
			}
		}

		// Every group is discarded into the one updateReport, so the report covers all components.
		for (Iterator changeSetIter = changeSetsMap.values().iterator(); changeSetIter.hasNext();) {
			List changeSets = (List) changeSetIter.next();
			DiscardImpl.internalDiscardComponentChangeSets(workspace, preflight, changeSets, updateReport, rtc);
		}

		return updateReport;
	}

	/**
	 * Maps each entry's change set item id to the entry's change set. Two entries with the same
	 * change set id make put return a previous value, which throws IllegalArgumentException. An
	 * empty collection gives an empty map.
	 */
	public static Map tableForChangeHistoryEntries(Collection collection) {
		Map result = new HashMap();
		for (Iterator it = collection.iterator(); it.hasNext();) {
			ChangeHistoryEntry entry = (ChangeHistoryEntry) it.next();
			if (result.put(entry.getChangeSet().getItemId(), entry.getChangeSet()) != null)
				throw new IllegalArgumentException();
		}
		return result;
	}

	/**
	 * Returns those input change sets that appear in the workspace's component histories. Change
	 * sets that cannot be fetched are skipped, components not in the workspace are skipped, and
	 * the result joins the matches of each component.
	 */
	public IChangeSetHandle[] changeSetsInWorkspace(IWorkspaceHandle workspaceHandle, IChangeSetHandle[] csHandles, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
		validateSyncTimes(syncTimes);
		Set<IComponentHandle> componentsOfChangeSets = Collections.emptySet();
		// If a change set cannot be found, the component set stays empty, so read access is then
		// checked against no components.
		try {
			componentsOfChangeSets = ChangeSetUtils.componentsOfChangeSets(csHandles, rtc);
		} catch (ItemNotFoundException e) {
		}
		ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(workspaceHandle, componentsOfChangeSets.toArray(new IComponentHandle[componentsOfChangeSets.size()]));

		Workspace workspace = rtc.fetchLatest(workspaceHandle);
		// Registers the workspace's time with the transaction context through
		// addWorkspaceTimeDependency.
		rtc.addWorkspaceTimeDependency(workspace);

		List<IChangeSetHandle> returnCsHandles = new ArrayList<IChangeSetHandle>();

		// The comparator orders component handles by item id, so handles for one component that
		// are different objects or carry different state ids share one set.
		final Map<IComponentHandle, Set<IChangeSet>> byComponent = new TreeMap<IComponentHandle, Set<IChangeSet>>(ItemUtil.itemIdComparator);
		for (IChangeSetHandle csHandle : csHandles) {
			ChangeSet changeSet;
			try {
				changeSet = rtc.fetchLatest(csHandle);
			}
			catch (ItemNotFoundException e) {
				continue;
			}
			
			// A missing set is created on first sight of a component; later change sets of that
			// component join it.
			Set setForComponent = byComponent.get(changeSet.getComponent());
			if(setForComponent == null){
				setForComponent = new HashSet();
				byComponent.put(changeSet.getComponent(), setForComponent);
			}
			setForComponent.add(changeSet);
		}

		for (Map.Entry<IComponentHandle, Set<IChangeSet>> e : byComponent.entrySet()) {
			IComponentHandle component = e.getKey();
			ChangeHistoryHandle componentHistory = null;
			try {
				componentHistory = WorkspaceUtils.getHistory(workspace, component, rtc);
			}
			catch (ComponentNotInWorkspaceException e1) {
				continue;
			}
			returnCsHandles.addAll(ChangeHistoryUtils.changeSetsInHistory(componentHistory, e.getValue(), rtc));
		}
		return returnCsHandles.toArray(new IChangeSetHandle[returnCsHandles.size()]);
	}

	/**
	 * Checks read access on the baseline, then keeps the given change sets that appear in the
	 * baseline's change history.
	 */
	public IChangeSetHandle[] changeSetsInBaseline(IBaselineHandle baselineHandle, IChangeSetHandle[] csHandles, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
		ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(baselineHandle);
		Baseline baseline = rtc.fetchLatest(baselineHandle);
		List<IChangeSetHandle> returnCsHandles = ChangeHistoryUtils.changeSetsInHistory(baseline.getHistory(), Arrays.asList(csHandles), rtc);
		return returnCsHandles.toArray(new IChangeSetHandle[returnCsHandles.size()]);
	}

	/**
	 * With no remote descriptor, both sides are workspaces in this repository, built as local data
	 * with 0 and 1. Otherwise the remote side is read through the internal SCM service. The
	 * finally block disposes both data objects even when the comparison throws.
	 */
	public IChangeHistorySyncReport compareWorkspaces(IWorkspaceHandle localHandle, IWorkspaceHandle remoteHandle, RemoteRepoDescriptor remoteRepoDescriptor, int flags, IComponentHandle[] excludedComponentsArray, ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
		validateSyncTimes(syncTimes);
		ComponentFilter filter = new ComponentFilter(excludedComponentsArray, false);
		LocalWorkspaceData data = new LocalWorkspaceData(0, rtc, localHandle, filter);
		IWorkspaceData remoteData;
		if (remoteRepoDescriptor == null)
			remoteData = new LocalWorkspaceData(1, rtc, remoteHandle, filter);
		else
			remoteData = new RemoteWorkspaceData(remoteHandle, remoteRepoDescriptor, filter, false, (IAbstractScmService)rtc.service(IInternalScmService.class));
		try {
			AcceptCombinedUpdateReport report = ChangeHistoryUtils.compareWorkspaces(data, remoteData, remoteRepoDescriptor, flags, false, rtc, monitor);
			return report.getSyncReport();
		} finally {
			data.dispose();
			remoteData.dispose();
		}
	}

	/**
	 * Fetches both baseline sets and checks read access on each, drops baselines the caller cannot
	 * read and those of excluded components, and maps each side's baselines by component id. For
	 * example, local components {A, B}, remote {B, C} and no exclusions list A and B as local, B
	 * and C as remote, and compare histories only for B. If one set has two baselines for a
	 * component, the later put wins.
	 */
	public IChangeHistorySyncReport compareBaselineSets(IBaselineSetHandle localBaselineSetHandle, IBaselineSetHandle removeBaselineSetHandle, IComponentHandle[] excludedComponents, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
		final IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
		final BaselineSet local = rtc.fetchLatest(localBaselineSetHandle);
		validator.checkReadAccess(local);
		final BaselineSet remote = rtc.fetchLatest(removeBaselineSetHandle);
		validator.checkReadAccess(remote);
		final Set<UUID> toExcludeIds = ConfigUtil.getItemIds(Arrays.asList(excludedComponents));
		
		final ChangeHistorySyncReport report = ScmDtoFactory.eINSTANCE.createChangeHistorySyncReport();
		final Map<UUID, Baseline> localByComponent = new HashMap<UUID, Baseline>();
		final Map<UUID, Baseline> remoteByComponent = new HashMap<UUID, Baseline>();
		// Histories are keyed by baseline item id, so both sides can be looked up from the
		// baseline handles below.
		final Map<UUID, ChangeHistoryHandle> historyByBaseline = new HashMap<UUID, ChangeHistoryHandle>();

		List<BaselineHandle> bh = local.getBaselines();
		List<Baseline> b = rtc.fetchLatest(bh);
		final List<Baseline> localBaselines = validator.filterForReadAccess(b);
		bh = remote.getBaselines();
		b = rtc.fetchLatest(bh);
		final List<Baseline> remoteBaselines = validator.filterForReadAccess(b);
		for (Baseline bb : localBaselines) {
			final UUID compId = bb.getComponent().getItemId();
			if (!toExcludeIds.contains(compId)) {
				localByComponent.put(compId, bb);
				historyByBaseline.put(bb.getItemId(), bb.getHistory());
			}
		}
		for (Baseline bb : remoteBaselines) {
			final UUID compId = bb.getComponent().getItemId();
			if (!toExcludeIds.contains(compId)) {
				remoteByComponent.put(compId, bb);
				historyByBaseline.put(bb.getItemId(), bb.getHistory());
			}
		}

		// Only components present on both sides are compared; the rest appear only in the local or
		// remote component lists.
		Set<UUID> commonComponentIds = new HashSet<UUID>(localByComponent.keySet());
		commonComponentIds.retainAll(remoteByComponent.keySet());
		
		for (UUID compId : localByComponent.keySet()) {
			final IComponentHandle comp = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(compId, null);
			report.getLocalComponents().add(comp);
		}
		for (UUID compId : remoteByComponent.keySet()) {
			final IComponentHandle comp = (IComponentHandle)IComponent.ITEM_TYPE.createItemHandle(compId, null);
			report.getRemoteComponents().add(comp);
		}

		for (UUID componentId : commonComponentIds) {
			final ComponentHandle component = (ComponentHandle)IComponent.ITEM_TYPE.createItemHandle(componentId, null);
			// The stored Baseline objects serve directly as handles, since they are cast to
			// BaselineHandle without a new fetch.
			final BaselineHandle localBasisHandle = (BaselineHandle)localByComponent.get(componentId);
			final BaselineHandle remoteBasisHandle = (BaselineHandle)remoteByComponent.get(componentId);

			final ChangeHistoryHandle localHistory = historyByBaseline.get(localBasisHandle.getItemId());
			final ChangeHistoryHandle remoteHistory = historyByBaseline.get(remoteBasisHandle.getItemId());
			
			// Each side is wrapped with its history and its baseline as the basis, and the result
			// gives the incoming and outgoing change sets and baselines plus the common baseline.
			ChangeHistoryComparisonResult result = ChangeHistoryUtils.findUniqueEntriesInChangeHistories(
					new LocalComponentData(localHistory, localBasisHandle, rtc), 
					new LocalComponentData(remoteHistory, remoteBasisHandle, rtc), 0);

			// Every compared component is appended to the one report, with empty lists passed in
			// the third slot for each side.
			SyncReportUtils.appendToSyncReport(report, component, result.getIncomingChangeSets(), result.getIncomingBaselines(), Collections.EMPTY_LIST, result.getOutgoingChangeSets(), result.getOutgoingBaselines(), Collections.EMPTY_LIST, result.getCommonBaseline(), false);
		}
		return report;
	}



}
