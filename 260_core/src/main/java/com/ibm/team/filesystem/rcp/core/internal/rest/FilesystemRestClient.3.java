/*
 * Serves filesystem REST requests. Most of them go to a static helper (commit, undo, workspace
 * update, deliver, conflict resolution, suspend/resume/discard, workspace creation), which gets
 * the parameter object and returns its result DTO. A check-in also re-arms automatic check-in on
 * the local change sources of the affected components when auto-save is on. Change Explorer
 * comparisons enter through postCompareCE, which builds the component filter and then takes one of
 * two paths: a history comparison through createHistoryReference and the workspace manager, or a
 * direct snapshot comparison. Both paths register a Change Explorer state and return its UUID
 * string. Sandbox validation runs a metadata validate operation that writes its report to a log
 * file.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.daemon.JSONReceiver;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.rest.util.CommitUtil;
import com.ibm.team.filesystem.client.internal.rest.util.ConflictResolutionUtil;
import com.ibm.team.filesystem.client.internal.rest.util.DeliverUtil;
import com.ibm.team.filesystem.client.internal.rest.util.SuspendResumeDiscardChangeSetUtil;
import com.ibm.team.filesystem.client.internal.rest.util.UndoChangesUtil;
import com.ibm.team.filesystem.client.internal.rest.util.WorkspaceUpdateUtil;
import com.ibm.team.filesystem.client.internal.rest.util.WorkspaceUtil;
import com.ibm.team.filesystem.client.internal.snapshot.ISnapshot;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotSyncReport;
import com.ibm.team.filesystem.client.operations.IMetadataValidateOperation;
import com.ibm.team.filesystem.client.rest.IFilesystemRestClient;
import com.ibm.team.filesystem.client.rest.parameters.ParmsAutoMerge;
import com.ibm.team.filesystem.client.rest.parameters.ParmsChangeLogCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInComponentRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCheckInVersionablesRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCompareCE;
import com.ibm.team.filesystem.client.rest.parameters.ParmsContext;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeliver;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDiscardChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostValidateSandbox;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsPostWorkspaceFromHistoryReference;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRemoveSuspendedChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveAsMerged;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResolveWithProposed;
import com.ibm.team.filesystem.client.rest.parameters.ParmsResumeChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsSuspendChangeSets;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUndoCheckedInChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsUndoLocalChanges;
import com.ibm.team.filesystem.client.rest.parameters.ParmsWorkspaceUpdate;
import com.ibm.team.filesystem.common.internal.rest.client.changelog.ChangeLogEntryDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.CheckInResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DeliverResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.DiscardResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.ResumeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.SuspendResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoCheckedInChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.UndoLocalChangesResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.WorkspaceUpdateResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAsMergedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveAutoMergeResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedEvaluationDTO;
import com.ibm.team.filesystem.common.internal.rest.client.conflict.ResolveWithProposedResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.WorkspaceDetailsDTO;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.FilesystemRestClientDTOcorruptionFactory;
import com.ibm.team.filesystem.common.internal.rest.client.corruption.MetadataValidationResultDTO;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changelog.ChangeLogCustomizer;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.LocalChangeSource;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.SyncViewDTOUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IHistoryReference;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.dto2.ScmDto2Factory;
import com.ibm.team.scm.common.internal.dto2.WorkspaceComponentState;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Implements IFilesystemRestClient on top of JSONReceiver. Suppressing "restriction" silences
 * Eclipse's discouraged-access warnings raised by the internal packages it imports.
 */
@SuppressWarnings("restriction")
public class FilesystemRestClient extends JSONReceiver implements IFilesystemRestClient {

	@Override
	public MetadataValidationResultDTO postValidateSandbox(ParmsPostValidateSandbox parms, IProgressMonitor monitor) throws TeamRepositoryException {
		// The result DTO is created before the try block. Its isValid flag is set only if the
		// operation runs to completion, because any exception leaves the method before the return.
		MetadataValidationResultDTO mvr = FilesystemRestClientDTOcorruptionFactory.eINSTANCE.createMetadataValidationResultDTO();
		PrintWriter writer = null;
		try{			
			// Creates or truncates the file at parms.logFilePath. If it cannot be opened, writer
			// stays null, so the finally block skips closing and the IOException is rethrown
			// below.
			writer = new PrintWriter(new BufferedWriter(new FileWriter(parms.logFilePath)));
			// The operation writes its report through the supplied writer, and setDump forwards
			// the caller's getDump flag before run starts validation.
			IMetadataValidateOperation mvo = IOperationFactory.instance.getMetadataValidateOperation(new PathLocation(parms.sandboxPath));
			mvo.setWriter(writer);
			mvo.setDump(parms.getDump);
			mvo.run(monitor);
			// Validity comes only from the final status: isOK is false for any status other than
			// OK, so warnings also mark the sandbox invalid.
			mvr.setIsValid(mvo.getStatus().isOK());
			writer.flush();
		}catch(IOException e){
			// Any IOException, including one raised while writing the log, is rethrown with the
			// log file path bound into the message.
			throw new TeamRepositoryException(NLS.bind(Messages.FilesystemRestClient_CAN_NOT_CREATE_LOG_FILE, parms.logFilePath), e);
		}finally{
			// Closing in finally releases the file handle even when run throws a
			// TeamRepositoryException or a runtime exception.
			if(writer != null)
				writer.close();
		}
		
		return mvr;
	}

	@Override
	public WorkspaceDetailsDTO postWorkspace(ParmsPostWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		return WorkspaceUtil.postWorkspace(parms, progress);
	}

	@Override
	public WorkspaceDetailsDTO postWorkspaceFromHistoryReference(ParmsPostWorkspaceFromHistoryReference parms, IProgressMonitor progress) throws TeamRepositoryException {
		return WorkspaceUtil.postWorkspaceFromHistoryReference(parms, progress);
	}

	@Override
	public CheckInResultDTO postCheckInChanges(ParmsCheckInChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
		CheckInResultDTO result = CommitUtil.checkInChanges(parms, progress);
		// No re-arming happens when the check-in was cancelled or the local synchronization
		// manager has auto-save off; the helper's result is returned unchanged.
		if (result.isCancelled() || !ComponentSyncModel.getInstance().getLocalSynchronizationManager().getAutoSave()) {
			return result;
		}

		// Auto Save - after a check-in operation, we need to re-arm the Auto Check In by resetting
		// the autoCheckinArmed toggle to true
		// and the autoCheckinLastError to null and we're getting the IComponentSyncContexts from either
		// 1) the versionables or
		// 2) the components that are related to the check-in operation, if none of these have been sent
		// in the request, default to all components.
		if (parms.versionables.length > 0) {
			// Each versionable request resolves its workspace connection and component, which can
			// yield several sync contexts. A component named by several requests is simply
			// re-armed again.
			for (ParmsCheckInVersionablesRequest request : parms.versionables) {
				IComponentSyncContext[] context = ComponentSyncModel.getInstance().getComponentSyncContexts(
						request.workspace.getWorkspaceConnection(progress), request.getComponentHandle());
				reArmAutoCheckin(context);
			}
		}
		else if (parms.components.length > 0) {
			// Component requests are consulted only when no versionables were sent, so a request
			// carrying both re-arms by versionable alone.
			for (ParmsCheckInComponentRequest request : parms.components) {
				IComponentSyncContext[] context = ComponentSyncModel.getInstance().getComponentSyncContexts(
						request.workspace.getWorkspaceConnection(progress), request.getComponentHandle());
				reArmAutoCheckin(context);
			}
		}
		else {
			// With neither versionables nor components in the request, every sync context the
			// model knows is re-armed.
			IComponentSyncContext[] allComponentContexts = ComponentSyncModel.getInstance().getComponentSyncContexts();
			reArmAutoCheckin(allComponentContexts);
		}
		// Re-arming does not touch the check-in result, which is returned as CommitUtil produced
		// it.
		return result;
	}

	/**
	 * Resets automatic check-in on each context's local change source: the last error is cleared
	 * and the armed toggle set to true, so the source starts again from a clean armed state.
	 */
	private void reArmAutoCheckin(IComponentSyncContext[] contexts) {
		for (IComponentSyncContext context : contexts) {
			// The cast assumes every local change source is a LocalChangeSource. Contexts whose
			// source is null are skipped.
			LocalChangeSource lcs = (LocalChangeSource) context.getLocalChangeSource();
			if (lcs != null) {
				lcs.setAutoCheckinLastError(null);
				lcs.setAutoCheckinArmed(true);
			}
		}
	}

	@Override
	public UndoCheckedInChangesResultDTO postUndoCheckedInChanges(ParmsUndoCheckedInChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
		// UndoChangesUtil.undo is overloaded; the parameter type selects the variant for
		// checked-in changes here and for local changes below.
		return UndoChangesUtil.undo(parms, progress);
	}

	@Override
	public UndoLocalChangesResultDTO postUndoLocalChanges(ParmsUndoLocalChanges parms, IProgressMonitor progress) throws TeamRepositoryException {
		return UndoChangesUtil.undo(parms, progress);
	}

	@Override
	public WorkspaceUpdateResultDTO postWorkspaceUpdate(ParmsWorkspaceUpdate parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Workspace update, deliver and the conflict operations below also pass the result of
		// getSyncViewProxy() to their helper.
		return WorkspaceUpdateUtil.workspaceUpdate(parms, getSyncViewProxy(), progress);
	}

	@Override
	public DeliverResultDTO postDeliver(ParmsDeliver parms, IProgressMonitor progress) throws TeamRepositoryException {
		return DeliverUtil.deliver(parms, getSyncViewProxy(), progress);
	}

	@Override
	public ResolveAutoMergeResultDTO postAutoResolve(ParmsAutoMerge parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return ConflictResolutionUtil.autoResolve(parms, getSyncViewProxy(), monitor);
	}

	@Override
	public ResolveAsMergedResultDTO postResolveAsMerged(ParmsResolveAsMerged parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return ConflictResolutionUtil.resolveAsMerged(parms, getSyncViewProxy(), monitor);
	}
	
	@Override
	public ResolveWithProposedResultDTO postResolveWithProposed(ParmsResolveWithProposed parms, IProgressMonitor monitor)
			throws TeamRepositoryException {
		return ConflictResolutionUtil.resolveWithProposed(parms, getSyncViewProxy(), monitor);
	}

	@Override
	public ResolveWithProposedEvaluationDTO getResolveWithProposed(ParmsResolveWithProposed parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		return ConflictResolutionUtil.evaluateResolveWithProposed(parms, getSyncViewProxy(), monitor);
	}

	@Override
	public ResolveWithProposedEvaluationDTO postGetResolveWithProposed(ParmsResolveWithProposed parms,
			IProgressMonitor monitor) throws TeamRepositoryException {
		// Same evaluation call as getResolveWithProposed, reached through a second interface
		// entry.
		return ConflictResolutionUtil.evaluateResolveWithProposed(parms, getSyncViewProxy(), monitor);
	}
	
	@Override
	public SuspendResultDTO postSuspendChangeSets(ParmsSuspendChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Suspend, resume, discard and remove-suspended all delegate to
		// SuspendResumeDiscardChangeSetUtil and pass the monitor straight through.
		return SuspendResumeDiscardChangeSetUtil.suspend(parms, progress);
	}
	
	@Override
	public ResumeResultDTO postResumeChangeSets(ParmsResumeChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
		return SuspendResumeDiscardChangeSetUtil.resume(parms, progress);
	}
	
	@Override
	public DiscardResultDTO postDiscardChangeSets(ParmsDiscardChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
		return SuspendResumeDiscardChangeSetUtil.discard(parms, progress);
	}
	
	@Override
	public void postRemoveSuspendedChangeSets(ParmsRemoveSuspendedChangeSets parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Nothing is returned, so callers learn of a failure only through the thrown exception.
		SuspendResumeDiscardChangeSetUtil.removeSuspended(parms, progress);
	}

	/**
	 * Maps a REST context to an SCM history reference. historyreference yields a
	 * WorkspaceComponentState, workspace a workspace handle, and snapshot a baseline set handle. A
	 * null context, or any other type string (including a null type), yields null.
	 */
	public static IHistoryReference createHistoryReference(ParmsContext parms) throws TeamRepositoryException {
		if (parms == null)
			return null;
		// The repository is looked up before the type is checked, so this happens even for types
		// that end up returning null.
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.repositoryUrl);
		if ("historyreference".equals(parms.type)) {
			WorkspaceComponentState result = ScmDto2Factory.eINSTANCE.createWorkspaceComponentState();
			// The handles carry no state id. The workspace comes from itemId and the component
			// from subContext.itemId, so a historyreference context needs a subContext.
			result.setWorkspace((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.itemId), null));
			result.setComponent((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.subContext.itemId), null));
			// parms.state is copied into the result as given.
			result.setState(parms.state);
			return result;
		}
		else if ("workspace".equals(parms.type)) {
			return (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.itemId), null);
		}
		else if ("snapshot".equals(parms.type)) {
			// For each handle type, UUID.valueOf must accept itemId before any handle is made.
			return (IBaselineSetHandle) IBaselineSet.ITEM_TYPE.createItemHandle(repo, UUID.valueOf(parms.itemId), null);
		}
		else
			return null;
	}

	/**
	 * Compares two history references through the workspace manager. It runs when either side is a
	 * history reference or the second context is absent, and returns the UUID string of the
	 * registered Change Explorer state.
	 */
	private String compareCEHistoryReference(ParmsCompareCE parms, List<IComponentHandle> includedComponents, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Progress budget: 85 for compareHistories, plus 5 each for the two snapshot ids and the
		// comparison name, totalling 100.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		final ITeamRepository repo1 = CommonUtil.getTeamRepository(parms.context1.repositoryUrl);
		// Without a second context, both sides use the first context's repository.
		final ITeamRepository repo2 = (parms.context2 == null) ? repo1 : CommonUtil.getTeamRepository(parms.context2.repositoryUrl);
		IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repo1);
		IHistoryReference localReference = createHistoryReference(parms.context1);
		// remoteReference is null when context2 is missing or has an unrecognised type, and it is
		// passed to compareHistories as it is.
		IHistoryReference remoteReference = createHistoryReference(parms.context2);
		// Only the local side must map to a reference. For example, a context1 of type snapshot is
		// accepted, while an unknown type fails here.
		if (localReference == null) {
			throw new IllegalArgumentException("parms.context1 is not a history reference"); //$NON-NLS-1$
		}
		// A null component list becomes an empty one before it reaches compareHistories.
		if (includedComponents == null)
			includedComponents = Collections.emptyList();
		// compareHistories option bits
		int flags = 135;
		IChangeHistorySyncReport syncReport = wm.compareHistories(localReference, remoteReference, flags, includedComponents, progress.newChild(85));
		// The resolver maps each repository id in the report back to a repository: an id equal to
		// repo1's gives repo1, any other id gives repo2, and repo1 is the default.
		SnapshotSyncReport comparison = SnapshotSyncReport.createFrom(syncReport, new IRepositoryResolver() {
			@Override
			public ITeamRepository getRepoFor(String uri, com.ibm.team.repository.common.UUID id) throws TeamRepositoryException {
				return repo1.getId().equals(id) ? repo1 : repo2;
			}
			@Override
			public ITeamRepository getDefaultRepository() {
				return repo1;
			}
		});
		// Snapshot ids are derived from the original contexts, not from the history references,
		// and they feed the comparison name.
		SnapshotId snapshotId1 = SyncViewDTOUtil.getSnapshotId(repo1, parms.context1, progress.newChild(5));
		SnapshotId snapshotId2 = SyncViewDTOUtil.getSnapshotId(repo2, parms.context2, progress.newChild(5));
		String comparisonName = SyncViewDTOUtil.computeComparisonName(snapshotId1, snapshotId2, progress.newChild(5));
		// The state is created under repo1, and the string form of its id is the method's result.
		return ChangeExplorerRestState.createState(repo1, comparisonName, comparison, snapshotId1, snapshotId2).getId().getUuidValue();
	}

	/**
	 * Entry point for Change Explorer comparisons. It turns the component parameters into handles,
	 * then picks the history-reference path or the snapshot path, and returns the new state's id.
	 */
	@Override
	public String postCompareCE(ParmsCompareCE parms, IProgressMonitor monitor) throws TeamRepositoryException {
		ITeamRepository repo = CommonUtil.getTeamRepository(parms.context1.repositoryUrl);
		List<IComponentHandle> componentHandles = null;
		// A single component takes precedence over includedComponents: component X with
		// includedComponents [A, B] compares only X. All handles are created against the first
		// context's repository.
		if (parms.component != null) {
			com.ibm.team.repository.common.UUID uuid = com.ibm.team.repository.common.UUID.valueOf(parms.component);
			IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo, uuid, null);
			componentHandles = Collections.singletonList(componentHandle);
		} else if (parms.includedComponents != null && parms.includedComponents.length > 0) {
			componentHandles = new ArrayList<IComponentHandle>(parms.includedComponents.length);
			for (String componentId : parms.includedComponents) {
				com.ibm.team.repository.common.UUID uuid = com.ibm.team.repository.common.UUID.valueOf(componentId);
				IComponentHandle componentHandle = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(repo, uuid, null);
				componentHandles.add(componentHandle);
			}
		}
		// The history path is taken when context1 is a history reference, context2 is missing, or
		// context2 is a history reference. Only two non-null contexts of other types reach
		// compareCE, which reads context2's repository URL.
		if ("historyreference".equals(parms.context1.type) || parms.context2 == null || "historyreference".equals(parms.context2.type)) {
			return compareCEHistoryReference(parms, componentHandles, monitor);
		} else {
			return compareCE(parms, componentHandles, monitor);
		}
	}

	/**
	 * Compares two snapshots directly: it resolves each context's snapshot id and snapshot,
	 * compares them over the given components (possibly null), and registers the result.
	 */
	private String compareCE(ParmsCompareCE parms, List<IComponentHandle> includedComponents, IProgressMonitor monitor) throws TeamRepositoryException {
		// Progress: 10 for each snapshot load and 80 for the comparison. The snapshot id lookups
		// use the monitor passed in, outside this split.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		ITeamRepository repo1 = CommonUtil.getTeamRepository(parms.context1.repositoryUrl);
		ITeamRepository repo2 = CommonUtil.getTeamRepository(parms.context2.repositoryUrl);
		SnapshotId snapshotId1 = SyncViewDTOUtil.getSnapshotId(repo1, parms.context1, monitor);
		SnapshotId snapshotId2 = SyncViewDTOUtil.getSnapshotId(repo2, parms.context2, monitor);
		ISnapshot snapshot1 = snapshotId1.getSnapshot(progress.newChild(10));
		ISnapshot snapshot2 = snapshotId2.getSnapshot(progress.newChild(10));
		SnapshotSyncReport comparison = SnapshotSyncReport.compare(snapshot1, snapshot2, includedComponents, progress.newChild(80));
		// The comparison name is built here from the loaded snapshots, not from their ids as on
		// the history path.
		String comparisonName = SyncViewDTOUtil.computeComparisonName(snapshot1, snapshot2);
		// The state is registered under repo1 even when the two contexts name different
		// repositories.
		ChangeExplorerRestState.ChangeExplorerState state = ChangeExplorerRestState.createState(repo1, comparisonName, comparison, snapshotId1, snapshotId2);
		return state.getId().getUuidValue();
	}

	@Override
	public ChangeLogEntryDTO getChangeLogCE(ParmsChangeLogCE parms, IProgressMonitor progress)
			throws TeamRepositoryException {
		// The customizer is built from the request and then passed, with the same parms, to
		// produce the change log entry.
		ChangeLogCustomizer customizer = createChangeLogCustomizer(parms);
		ChangeLogEntryDTO dto = getChangeLogEntryDto(parms, customizer, progress);
		return dto;

	}

}
