/*
 * Runs a workspace update described by REST parameter objects (accepting change sets, accepting
 * from other workspaces, and replacing components from baselines, snapshots or other workspaces)
 * and returns the outcome as a WorkspaceUpdateResultDTO. workspaceUpdate first builds a dilemma
 * handler whose callbacks append what the operation reports to lists owned by the result DTO.
 * prepareWorkspaceUpdateOperation then queues each requested action on one
 * IWorkspaceUpdateOperation. The operation is then run in full, or only its precondition checks.
 * Afterwards the added components and, if asked for, a per-workspace structured report are copied
 * into the same result. Every answer the handler gives is an int fixed before the run by
 * getInstruction from the direction strings in the parameters.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAcceptChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsBackupDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsOutOfSyncInstructions;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPendingChangesDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveChangeSet;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceAccept;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceAcceptDetailed;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceComponentReplaceWithBaseline;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceReplaceWithSnapshot;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceReplaceWithWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdate;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.FilesystemRestClientDTOchangesetFactory;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.GapChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ProblemChangeSetsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredBaselineUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentConflictItemDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredComponentUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.StructuredWorkspaceUpdateReportDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ShareDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.LineDelimiterErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.sync.ChangeSetSyncDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.SyncCache;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.scm.client.IBaselineConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class WorkspaceUpdateUtil {
	/**
	 * Request name handed to parms.validate.
	 */
	private static final String request = "WorkspaceUpdate";

	/**
	 * Public entry point; the returned DTO carries both the run's results and every dilemma
	 * reported during it, and is returned even when the run was cancelled.
	 */
	public static WorkspaceUpdateResultDTO workspaceUpdate(ParmsWorkspaceUpdate parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		// Progress budget of 100: 9 units to prepare the operation, 90 to run it, and 1 to build
		// the structured result, which stays unused when no structured options are given.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		// Validation comes first, so malformed parameters throw before any repository connection
		// is made or any action is queued.
		parms.validate(request);
		WorkspaceUpdateResultDTO result = FilesystemRestClientDTOchangesetFactory.eINSTANCE
				.createWorkspaceUpdateResultDTO();
		// The handler is given the result DTO's own lists, not copies of them, so whatever the
		// operation reports through the callbacks during the run lands directly in the returned
		// result.
		WorkspaceUpdateDilemmaHandler dilemmaHandler = getWorkspaceUpdateDilemmaHandler(
				parms.workspaceUpdateDilemmaHandler, parms.pendingChangesDilemmaHandler,
				parms.outOfSyncInstructions, parms.backupDilemmaHandler,
				result.getComponentFlowAdditions(), result.getComponentFlowDeletions(),
				result.getComponentReplacementCandidates(), result.getDisconnectedComponents(),
				result.getConfigurationsWithUnCheckedInChanges(), result.getLineDelimiterFailures(),
				result.getEncodingFailures(), result.getOutOfSyncShares(), result.getActiveChangeSets(),
				result.getActiveChangeSetsOverlap(), result.getGap(), result.getBackedUpToShed(),
				result.getNonAtomicCheckInOffers());
		IWorkspaceUpdateOperation workspaceUpdateOperation = prepareWorkspaceUpdateOperation(parms,
				dilemmaHandler, monitor.newChild(9));
		try {
			// evaluateRequestOnly is a Boolean; null counts as false, so only an explicit true
			// limits the call to the precondition checks.
			if (parms.evaluateRequestOnly != null && parms.evaluateRequestOnly) {
				workspaceUpdateOperation.runPreConditionsOnly(monitor.newChild(90));
			} else {
				workspaceUpdateOperation.run(monitor.newChild(90));
			}
			result.setChangeSetsAlreadyInHistory(workspaceUpdateOperation.changeSetsAlreadyInHistory());
			result.setAcceptedSuspendedChanges(workspaceUpdateOperation.acceptedSuspendedChangeSets());
		} catch (final FileSystemClientException e) {
			// Client exceptions are rewrapped with a readable message, and no result is returned.
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch (final OperationCanceledException e) {
			// Cancellation is not rethrown: the caller gets a partial result with what had been
			// accepted so far and the cancelled flag set.
			result.setChangeSetsAlreadyInHistory(workspaceUpdateOperation.changeSetsAlreadyInHistory());
			result.setAcceptedSuspendedChanges(workspaceUpdateOperation.acceptedSuspendedChangeSets());
			result.setCancelled(true);
		}
		// Runs after both the normal path and the cancelled path, so components added before a
		// cancel are still reported.
		recordConfigurationDescriptors(workspaceUpdateOperation.getComponentsAdded(),
				result.getComponentsAdded());
		// Tied to setPopulateUpdateReport in prepareWorkspaceUpdateOperation, which tells the
		// operation to collect a report only when structured options are present.
		if (parms.structuredResultOptions != null) {
			populateWorkspaceUpdateResult(parms, workspaceUpdateOperation, result, monitor.newChild(1));
		}
		return result;
	}

	/**
	 * Builds one structured entry per workspace connection in the operation's report, holding its
	 * affected components, each component's accepted change sets and baselines, and its conflicted
	 * items. Returns without adding anything when the operation produced no report.
	 */
	private static void populateWorkspaceUpdateResult(ParmsWorkspaceUpdate parms,
			IWorkspaceUpdateOperation workspaceUpdateOperation, WorkspaceUpdateResultDTO result,
			SubMonitor mon) throws TeamRepositoryException {
		IWorkspaceUpdateOperation.IWorkspaceUpdateReport report = workspaceUpdateOperation.getUpdateReport();
		if (report == null)
			return;
		// One unit per connection in the report.
		mon.beginTask(Messages.WorkspaceUpdateUtil_POPULATING_RESULT_OBJECT, report.getConnections().size());
		for (IWorkspaceConnection wsConn : report.getConnections()) {
			SubMonitor wsMon = mon.newChild(1);
			// Each workspace starts with 3 units; one is spent fetching components, then the
			// remainder is reset to one unit per component.
			wsMon.beginTask(NLS.bind(
					Messages.WorkspaceUpdateUtil_POPULATING_RESULT_FOR_REMOTE_WORKSPACE, wsConn.getName()), 3);
			StructuredWorkspaceUpdateReportDTO dto = FilesystemRestClientDTOchangesetFactory.eINSTANCE
					.createStructuredWorkspaceUpdateReportDTO();
			result.getStructuredResult().add(dto);
			dto.setRepositoryUrl(wsConn.teamRepository().getRepositoryURI());
			dto.setRepositoryName(wsConn.teamRepository().getName());
			dto.setWorkspaceItemId(wsConn.getContextHandle().getItemId().getUuidValue());
			dto.setWorkspaceName(wsConn.getName());
			List<IComponentHandle> compHandles = report.getAffectedComponents(wsConn);
			// Full component items are fetched because the DTO needs each component's name, which
			// a handle does not carry.
			List<IComponent> comps = wsConn.teamRepository().itemManager()
					.fetchCompleteItems(compHandles, 0, wsMon.newChild(1));
			wsMon.setWorkRemaining(comps.size());
			// Tracked per workspace, and set to true as soon as any of its components has at least
			// one conflicted item.
			boolean hasConflicts = false;
			for (IComponent comp : comps) {

				SubMonitor compMon = wsMon.newChild(1);
				// Per-component budget is the baseline count plus one. With 3 baselines it starts
				// at 4; translating change sets uses 1 and fetching baselines uses 1, then the
				// remainder is reset to 3, of which the conflict pass takes 1.
				compMon.beginTask(NLS.bind(
						Messages.WorkspaceUpdateUtil_POPULATING_RESULT_FOR_REMOTE_WORKSPACE_AND_COMPONENT,
						wsConn.getName(), comp.getName()), report.getBaselines(wsConn, comp).size() + 1);

				StructuredComponentUpdateReportDTO compDto = FilesystemRestClientDTOchangesetFactory.eINSTANCE
						.createStructuredComponentUpdateReportDTO();
				dto.getComponents().add(compDto);
				compDto.setComponentItemId(comp.getItemId().getUuidValue());
				compDto.setComponentName(comp.getName());
				// Change set handles are resolved into full sync DTOs, including their changes,
				// through translateChangeSets.
				compDto.getAcceptedChangeSets().addAll(
						translateChangeSets(wsConn, report.getAcceptedChanges(wsConn, comp),
								compMon.newChild(1)));
				List<IBaselineHandle> baselineHandles = report.getBaselines(wsConn, comp);
				List<IBaseline> baselines = wsConn.teamRepository().itemManager()
						.fetchCompleteItems(baselineHandles, 0, compMon.newChild(1));
				compMon.setWorkRemaining(baselines.size());
				for (IBaseline baseline : baselines) {
					StructuredBaselineUpdateReportDTO baselineDto = FilesystemRestClientDTOchangesetFactory.eINSTANCE
							.createStructuredBaselineUpdateReportDTO();
					compDto.getAcceptedBaselines().add(baselineDto);
					baselineDto.setBaselineItemId(baseline.getItemId().getUuidValue());
					baselineDto.setBaselineId(baseline.getId());
					baselineDto.setBaselineName(baseline.getName());
				}

				// Conflicts are read from the workspace connection's current conflict report for
				// this component, not from the update report.
				IUpdateReport update = wsConn.conflictReport(comp);
				SubMonitor conflictMon = SubMonitor.convert(compMon.newChild(1), update.getConflictsForComponent(
						comp).size());
				for (IItemConflictReport conflict : update.getConflictsForComponent(comp)) {
					StructuredComponentConflictItemDTO conflictDto = translateConflict(wsConn, comp, conflict,
							conflictMon.newChild(1));
					compDto.getConflictedItems().add(conflictDto);
					hasConflicts = true;
				}
			}
			dto.setHasConflicts(hasConflicts);
		}
	}

	/**
	 * Records the conflicted item's id and a translation of each local shareable that
	 * findShareables returns for that item in this workspace and component.
	 */
	private static StructuredComponentConflictItemDTO translateConflict(IWorkspaceConnection wsConn,
			IComponent comp, IItemConflictReport conflict, SubMonitor mon) {
		StructuredComponentConflictItemDTO conflictDto = FilesystemRestClientDTOchangesetFactory.eINSTANCE
				.createStructuredComponentConflictItemDTO();
		conflictDto.setConflictedItemId(conflict.item().getItemId().getUuidValue());
		try {
			Collection<IShareable> shareables = SharingManager.getInstance().findShareables(
					wsConn.getContextHandle(), comp, conflict.item(), mon);
			for (IShareable shareable : shareables) {
				conflictDto.getLoadedShareables().add(CoreUtil.translateShareable(shareable));
			}
		} catch (FileSystemClientException e) {
			LogFactory.getLog(WorkspaceUpdateUtil.class.getName()).error(
					Messages.WorkspaceUpdateUtil_FINDSHAREABLES_ERROR, e);
		}
		return conflictDto;
	}

	/**
	 * Resolves change set handles into ChangeSetSyncDTOs through SyncViewDTOUtil, using a context
	 * that names the given workspace.
	 */
	private static List<ChangeSetSyncDTO> translateChangeSets(IWorkspaceConnection wsConn,
			List<IChangeSetHandle> changes, IProgressMonitor progress) throws TeamRepositoryException {
		// An empty input returns at once, without building a context or calling the repository.
		if (changes.isEmpty())
			return Collections.emptyList();
		// Handles are rewrapped as ItemIds because that is the form
		// createChangeSetDTOsFromChangeSets takes.
		ArrayList<ItemId<IChangeSet>> recast = new ArrayList<ItemId<IChangeSet>>(changes.size());
		for (IChangeSetHandle csHandle : changes) {
			recast.add(new ItemId<IChangeSet>(csHandle));
		}
		ParmsResolveChangeSet csParms = new ParmsResolveChangeSet();
		csParms.context = new ParmsContext();
		csParms.context.repositoryUrl = wsConn.teamRepository().getRepositoryURI();
		csParms.context.itemId = wsConn.getContextHandle().getItemId().getUuidValue();
		// The context names the workspace by repository URL and item id; includeChanges asks for
		// the file-level changes inside each change set.
		csParms.context.type = "workspace";
		csParms.includeChanges = true;
		return SyncViewDTOUtil.createChangeSetDTOsFromChangeSets(wsConn.teamRepository(), recast, csParms,
				progress);
	}

	/**
	 * Creates the update operation with the given handler, applies commit and refresh settings,
	 * and queues every requested action. Actions are queued by kind in a fixed order (change sets,
	 * detailed accepts, accepts, baseline replaces, snapshot replaces, workspace replaces),
	 * whatever order the caller listed them in.
	 */
	private static IWorkspaceUpdateOperation prepareWorkspaceUpdateOperation(ParmsWorkspaceUpdate parms,
			WorkspaceUpdateDilemmaHandler dilemmaHandler, IProgressMonitor progress)
			throws TeamRepositoryException {
		// 600 units, 100 for each of the six request kinds; a kind that is absent leaves its share
		// unused.
		SubMonitor monitor = SubMonitor.convert(progress, 600);
		IWorkspaceUpdateOperation workspaceUpdateOperation = IOperationFactory.instance
				.getWorkspaceUpdateOperation(dilemmaHandler);
		CommitUtil.configureCommit(parms.pendingChangesDilemmaHandler, workspaceUpdateOperation);
		RefreshUtil.configureRefresh(parms.preoperationRefresh, workspaceUpdateOperation);
		// Asks the operation to collect an update report only when a structured result was
		// requested, so populateWorkspaceUpdateResult has a report to read.
		workspaceUpdateOperation.setPopulateUpdateReport(parms.structuredResultOptions != null);

		// Each entry gets 10 units for connecting to its workspace; for example, 3 entries give a
		// child of 30 units.
		if (parms.acceptChangeSets != null && parms.acceptChangeSets.length > 0) {
			final SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(
					parms.acceptChangeSets.length * 10);
			for (ParmsAcceptChangeSets acceptChangeSetsParm : parms.acceptChangeSets) {
				// Change set ids are resolved against the repository of the target workspace,
				// because that is the repository the entry's own URL names.
				final ITeamRepository repo = CommonUtil
						.getTeamRepository(acceptChangeSetsParm.workspace.repositoryUrl);
				final IWorkspaceConnection workspace = acceptChangeSetsParm.workspace
						.getWorkspaceConnection(subMonitor.newChild(10));
				List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
				for (String changeSetItemId : acceptChangeSetsParm.changeSetItemIds) {
					changeSets.add(CommonUtil.createChangeSetHandle(repo, changeSetItemId));
				}
				workspaceUpdateOperation.acceptChangeSets(workspace, null, changeSets);
			}
		}

		// Each entry gets 30 units: 10 to connect to the target, 10 to connect to the source, and
		// 10 for the sync report.
		if (parms.workspaceAcceptDetailed != null && parms.workspaceAcceptDetailed.length > 0) {
			final SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(
					parms.workspaceAcceptDetailed.length * 30);
			for (ParmsWorkspaceAcceptDetailed acceptDetailedParm : parms.workspaceAcceptDetailed) {
				IWorkspaceConnection workspace = acceptDetailedParm.workspace
						.getWorkspaceConnection(subMonitor.newChild(10));
				// Change set and component ids here belong to the source workspace, so they are
				// resolved against the source repository.
				ITeamRepository sourceRepo = CommonUtil
						.getTeamRepository(acceptDetailedParm.sourceWorkspace.repositoryUrl);
				IWorkspaceConnection sourceWorkspace = acceptDetailedParm.sourceWorkspace
						.getWorkspaceConnection(subMonitor.newChild(10));
				List<IBaselineHandle> baselines = acceptDetailedParm.getBaselineHandles();
				List<IChangeSetHandle> changeSets = new ArrayList<IChangeSetHandle>();
				// Null id arrays are treated as empty, so an entry may name only baselines, only
				// change sets or only components.
				if (acceptDetailedParm.changeSetItemIds != null) {
					for (String changeSetItemId : acceptDetailedParm.changeSetItemIds) {
						changeSets.add(CommonUtil.createChangeSetHandle(sourceRepo, changeSetItemId));
					}
				}
				List<IComponentHandle> components = new ArrayList<IComponentHandle>();
				if (acceptDetailedParm.componentItemIds != null) {
					for (String componentItemId : acceptDetailedParm.componentItemIds) {
						components.add(CommonUtil.createComponentHandle(sourceRepo, componentItemId));
					}
				}
				// The sync report between the target and the source is passed along so the
				// operation can match the named subsets against it.
				IChangeHistorySyncReport syncReport = getSyncReport(workspace, sourceWorkspace,
						subMonitor.newChild(10));
				workspaceUpdateOperation.accept(workspace, sourceWorkspace, syncReport, baselines, changeSets,
						components);
			}
		}

		// Same 30-unit split as the detailed accept, but nothing is picked out: only the two
		// workspaces and their sync report are passed.
		if (parms.workspaceAccept != null && parms.workspaceAccept.length > 0) {
			final SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(parms.workspaceAccept.length * 30);
			for (ParmsWorkspaceAccept acceptParm : parms.workspaceAccept) {
				IWorkspaceConnection workspace = acceptParm.workspace
						.getWorkspaceConnection(subMonitor.newChild(10));
				IWorkspaceConnection sourceWorkspace = acceptParm.sourceWorkspace
						.getWorkspaceConnection(subMonitor.newChild(10));
				IChangeHistorySyncReport syncReport = getSyncReport(workspace, sourceWorkspace,
						subMonitor.newChild(10));
				workspaceUpdateOperation.accept(workspace, sourceWorkspace, syncReport);
			}
		}

		// 20 units per entry: 10 for the workspace connection and 10 for the baseline connection.
		if (parms.workspaceReplaceWithBaseline != null && parms.workspaceReplaceWithBaseline.length > 0) {
			final SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(
					parms.workspaceReplaceWithBaseline.length * 20);
			for (ParmsWorkspaceComponentReplaceWithBaseline replaceWithBaselineParm : parms.workspaceReplaceWithBaseline) {
				IWorkspaceConnection workspace = replaceWithBaselineParm.workspace
						.getWorkspaceConnection(subMonitor.newChild(10));
				IBaselineConnection sourceBaseline = replaceWithBaselineParm.baseline
						.getBaselineConnection(subMonitor.newChild(10));
				workspaceUpdateOperation.replace(workspace, sourceBaseline);
			}
		}

		if (parms.workspaceReplaceWithSnapshot != null && parms.workspaceReplaceWithSnapshot.length > 0) {
			final SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(
					parms.workspaceReplaceWithSnapshot.length * 10);
			for (ParmsWorkspaceReplaceWithSnapshot replaceWithSnapshotParm : parms.workspaceReplaceWithSnapshot) {
				IWorkspaceConnection workspace = replaceWithSnapshotParm.workspace
						.getWorkspaceConnection(subMonitor.newChild(10));
				IBaselineSetHandle sourceBaselineSet = replaceWithSnapshotParm.baselineSet
						.getBaselineSetHandle();
				List<IComponentHandle> components = replaceWithSnapshotParm.getComponentHandles();
				// An empty component list replaces the workspace from the whole snapshot;
				// otherwise only the listed components are replaced.
				if (components.isEmpty()) {
					workspaceUpdateOperation.replace(workspace, sourceBaselineSet);
				} else {
					workspaceUpdateOperation.replace(workspace, sourceBaselineSet, components);
				}
			}
		}

		if (parms.workspaceReplaceWithWorkspace != null && parms.workspaceReplaceWithWorkspace.length > 0) {
			final SubMonitor subMonitor = monitor.newChild(100).setWorkRemaining(
					parms.workspaceReplaceWithWorkspace.length * 10);
			for (ParmsWorkspaceReplaceWithWorkspace replaceWithWorkspaceParm : parms.workspaceReplaceWithWorkspace) {
				IWorkspaceConnection workspace = replaceWithWorkspaceParm.workspace
						.getWorkspaceConnection(subMonitor.newChild(10));
				IWorkspaceConnection sourceWorkspace = replaceWithWorkspaceParm.sourceWorkspace
						.getWorkspaceConnection(subMonitor.newChild(10));
				List<IComponentHandle> components = replaceWithWorkspaceParm.getComponentHandles();
				// As with snapshots, an empty list replaces from the whole source workspace, and a
				// non-empty list limits the replace to those components.
				if (components.isEmpty()) {
					workspaceUpdateOperation.replace(workspace, sourceWorkspace);
				} else {
					workspaceUpdateOperation.replace(workspace, sourceWorkspace, components);
				}
			}
		}
		return workspaceUpdateOperation;
	}

	/**
	 * Gets the change history sync report between two workspaces through the SyncCache singleton,
	 * using the compare flags held by the shared ComponentSyncModel instance.
	 */
	private static IChangeHistorySyncReport getSyncReport(IWorkspaceConnection workspace,
			IWorkspaceConnection sourceWorkspace, IProgressMonitor monitor) throws TeamRepositoryException {
		int flags = ((ComponentSyncModel) ComponentSyncModel.getInstance()).getCompareToFlags();
		IChangeHistorySyncReport syncReport = SyncCache.get().fetch(workspace, sourceWorkspace, flags,
				monitor).syncReport;
		return syncReport;
	}

	/**
	 * Builds a handler that records each dilemma into the caller's lists and answers it with an
	 * instruction fixed here, before the run. Passing a null list turns off recording for that
	 * kind of dilemma, but its answer is still returned.
	 */
	public static WorkspaceUpdateDilemmaHandler getWorkspaceUpdateDilemmaHandler(
			final ParmsWorkspaceUpdateDilemmaHandler workspaceUpdateDilemmaParms,
			final ParmsPendingChangesDilemmaHandler pendingChangesDilemmaParms,
			final ParmsOutOfSyncInstructions outOfSyncInstructions,
			final ParmsBackupDilemmaHandler backupInstructions,
			final List<ConfigurationDescriptorDTO> componentFlowAdditions,
			final List<ConfigurationDescriptorDTO> componentFlowDeletions,
			final List<ConfigurationDescriptorDTO> componentReplacementCandidates,
			final List<ConfigurationDescriptorDTO> disconnectedComponents,
			final List<ConfigurationDescriptorDTO> configurationsWithPendingChanges,
			final List<LineDelimiterErrorDTO> lineDelimiterErrors,
			final List<EncodingErrorDTO> encodingErrors, final List<ShareDTO> outOfSyncShares,
			final List<ProblemChangeSetsDTO> activeChangeSetsEncountered,
			final List<ProblemChangeSetsDTO> activeChangeSetsOverlapEncountered,
			final List<GapChangeSetsDTO> gapEncountered, List<BackupInShedDTO> backedUpInShed,
			List<NonAtomicCheckInDTO> nonAtomicCommitOffers) throws TeamRepositoryException {
		int replaceComponentsInstruction;
		int componentFlowInstruction;
		int disconnectedComponentsInstruction;
		int staleDataInstruction;
		int activeChangeSetsInstruction;
		int activeChangeSetsOverlapInstruction;
		int gapInstruction;
		// With no dilemma parameters, all seven instructions are 2, the same value getInstruction
		// gives for a null direction or "fail".
		if (workspaceUpdateDilemmaParms == null) {
			replaceComponentsInstruction = 2;
			componentFlowInstruction = 2;
			disconnectedComponentsInstruction = 2;
			staleDataInstruction = 2;
			activeChangeSetsInstruction = 2;
			activeChangeSetsOverlapInstruction = 2;
			gapInstruction = 2;
		} else {
			ParmsWorkspaceUpdateDilemmaHandler dilemmaParms = workspaceUpdateDilemmaParms;
			// The boolean argument chooses which allowed values the error message lists; for the
			// disconnected-component and stale-data directions it is false, so "no" is left out of
			// their messages.
			replaceComponentsInstruction = getInstruction(
					dilemmaParms.componentReplacementCandidatesDirection, true,
					"workspaceUpdateDilemmaHandler.componentReplacementCandidatesDirection");
			componentFlowInstruction = getInstruction(dilemmaParms.componentFlowDirection, true,
					"workspaceUpdateDilemmaHandler.componentFlowDirection");
			disconnectedComponentsInstruction = getInstruction(
					dilemmaParms.disconnectedComponentsDirection, false,
					"workspaceUpdateDilemmaHandler.disconnectedComponentsDirection");
			staleDataInstruction = getInstruction(dilemmaParms.staleDataDirection, false,
					"workspaceUpdateDilemmaHandler.staleDataDirection");
			activeChangeSetsInstruction = getInstruction(dilemmaParms.activeChangeSetsDirection, true,
					"activeChangeSetsDirection");
			activeChangeSetsOverlapInstruction = getInstruction(dilemmaParms.activeChangeSetsOverlapDirection,
					true, "activeChangeSetsOverlapDirection");
			gapInstruction = getInstruction(dilemmaParms.gapDirection, true, "gapDirection");
		}
		// Computed once, here, from the pending-changes parameters, and returned for every
		// uncheckedInChanges callback.
		final int pendingChangesInstruction = CommitUtil
				.getUncheckedInChangesInstruction(pendingChangesDilemmaParms);
		WorkspaceUpdateDilemmaHandler workspaceUpdateDilemmaHandler = new WorkspaceUpdateDilemmaHandler() {
			// Field initialisers run in declaration order, so the backup handler exists before the
			// out-of-sync and commit handlers that receive it; reordering these fields would hand
			// them null.
			final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(
					backupInstructions, backedUpInShed);
			final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil
					.getOutOfSyncDilemmaHandler(outOfSyncInstructions, outOfSyncShares,
							this.backupDilemmaHandler);
			final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(
					pendingChangesDilemmaParms, this.outOfSyncDilemmaHandler, this.backupDilemmaHandler,
					lineDelimiterErrors, encodingErrors, nonAtomicCommitOffers);

			// Each recording callback appends and then returns its fixed instruction; if a
			// callback fires more than once, its entries pile up in the list.
			public int componentReplacementCandidates(Collection<ConfigurationDescriptor> replaceConfigurations) {
				WorkspaceUpdateUtil.recordConfigurationDescriptors(replaceConfigurations,
						componentReplacementCandidates);
				return replaceComponentsInstruction;
			}

			public int componentsToBeAddedOrRemoved(Collection<ConfigurationDescriptor> added,
					Collection<ConfigurationDescriptor> removed) {
				WorkspaceUpdateUtil.recordConfigurationDescriptors(added, componentFlowAdditions);
				WorkspaceUpdateUtil.recordConfigurationDescriptors(removed, componentFlowDeletions);
				return componentFlowInstruction;
			}

			public int disconnectedComponents(Collection<ConfigurationDescriptor> configurations) {
				WorkspaceUpdateUtil.recordConfigurationDescriptors(configurations, disconnectedComponents);
				return disconnectedComponentsInstruction;
			}

			public CommitDilemmaHandler getCommitDilemmaHandler() {
				return commitDilemmaHandler;
			}

			// Stale data is only answered; nothing about the two connections is recorded.
			public int staleData(IWorkspaceConnection workspaceConnection,
					IWorkspaceConnection sourceWorkspaceConnection) {
				return staleDataInstruction;
			}

			// Only the configurations that have pending changes are recorded, not the local
			// changes themselves.
			public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
				WorkspaceUpdateUtil.recordConfigurationDescriptors(changes.keySet(),
						configurationsWithPendingChanges);
				return pendingChangesInstruction;
			}

			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return outOfSyncDilemmaHandler;
			}

			public int activeChangeSets(IWorkspaceConnection workspace, Collection<IChangeSetHandle> activeChangeSets) {
				// Recording is skipped when the list or the change sets are null, but the
				// instruction is still returned.
				if (activeChangeSetsEncountered != null && activeChangeSets != null)
					activeChangeSetsEncountered.add(CoreUtil.translateProblemChangeSetsDTO(workspace,
							activeChangeSets));
				return activeChangeSetsInstruction;
			}

			public int activeChangeSetsOverlap(IWorkspaceConnection workspace,
					Collection<? extends IChangeSetHandle> activeChangeSets) {
				if (activeChangeSetsOverlapEncountered != null)
					activeChangeSetsOverlapEncountered.add(CoreUtil.translateProblemChangeSetsDTO(workspace,
							activeChangeSets));
				return activeChangeSetsOverlapInstruction;
			}

			// handlingSuspended is passed through into the gap DTO unchanged.
			public int gap(IWorkspaceConnection workspace,
					List<IChangeSetHandle> changeSetsWithGap, boolean handlingSuspended) {
				if (gapEncountered != null)
					gapEncountered.add(CoreUtil.translateGapProblemChangeSetsDTO(workspace, changeSetsWithGap,
							handlingSuspended));
				return gapInstruction;
			}

			@Override
			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}
		};
		return workspaceUpdateDilemmaHandler;
	}

	/**
	 * Appends one translated DTO per descriptor to the target list. A null target list means the
	 * caller does not want these entries, so nothing is done; the source collection must not be
	 * null.
	 */
	private static void recordConfigurationDescriptors(
			Collection<ConfigurationDescriptor> configurationDescriptors,
			List<ConfigurationDescriptorDTO> configurationDescriptorDTOs) {
		if (configurationDescriptorDTOs == null)
			return;
		for (ConfigurationDescriptor descriptor : configurationDescriptors) {
			configurationDescriptorDTOs.add(CoreUtil.translateConfigurationDescriptor(descriptor));
		}
	}

	/**
	 * Maps a direction string to an instruction: "continue" gives 0, "cancel" 1, "fail" or null 2,
	 * and "no" 3. Matching is case-sensitive, so "Cancel" falls through to the exception.
	 */
	private static int getInstruction(String direction, boolean noIsValidDirection, String field) {
		int instruction = 2;
		if ("continue".equals(direction)) {
			instruction = 0;
		} else if (direction == null) {
			instruction = 2;
		} else if ("cancel".equals(direction)) {
			instruction = 1;
		} else if ("fail".equals(direction)) {
			instruction = 2;
		} else if ("no".equals(direction)) {
			instruction = 3;
		} else {
			// The flag changes only which allowed values the message lists; it plays no part in
			// which strings are accepted.
			if (noIsValidDirection) {
				throw new IllegalArgumentException(NLS.bind(
						"Invalid value {0} of {1} must be one of {2}, {3}, {4} or {5}",
						new Object[] { direction, field, "cancel", "continue", "no", "fail" },
						new Object[0]));
			} else {
				throw new IllegalArgumentException(NLS.bind(
						"Invalid value {0} of {1} must be one of {2}, {3}, or {4}",
						new Object[] { direction, field, "cancel", "continue", "fail" },
						new Object[0]));
			}
		}
		return instruction;
	}
}
