/*
 * Deletes or moves and renames folders in a workspace on behalf of REST parameters. Each public
 * entry point builds a result DTO and wires dilemma handlers that write into that DTO's own lists.
 * It then prepares an operation from the parameters, runs it within a 100-unit progress budget,
 * and returns the DTO. A FileSystemClientException from the run is rethrown as a
 * TeamRepositoryException carrying CommonUtil's message. A cancellation during the run sets the
 * result's cancelled flag instead of propagating. The delete path gives its commit handler no
 * request parameters or failure lists, while the move path builds one from the request's
 * pending-changes settings.
 */
package com.ibm.team.filesystem.rcp.core.internal.rest.util;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.rest.CommonUtil;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IDeleteFoldersOperation;
import com.ibm.team.filesystem.client.operations.IMoveFoldersOperation;
import com.ibm.team.filesystem.client.operations.MoveFoldersDilemmaHandler;
import com.ibm.team.filesystem.client.operations.OutOfSyncDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsCommitDilemmaHandler;
import com.ibm.team.filesystem.client.rest.parameters.ParmsDeleteFoldersInWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveAcrossComponentRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveFoldersInWorkspace;
import com.ibm.team.filesystem.client.rest.parameters.ParmsMoveWithinComponentRequest;
import com.ibm.team.filesystem.client.rest.parameters.ParmsRenameFolderRequest;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.BackupInShedDTO;
import com.ibm.team.filesystem.common.internal.rest.client.changeset.NonAtomicCheckInDTO;
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.resource.EncodingErrorDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.DeleteFoldersInWorkspaceResultDTO;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.FilesystemRestClientDTOworkspaceFactory;
import com.ibm.team.filesystem.common.internal.rest.client.workspace.MoveFoldersInWorkspaceResultDTO;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Holds only static methods, and each call builds its own handlers and operation, so calls share
 * no mutable state.
 */
public class FolderManipulationUtil {
	static final String MOVE_FOLDERS = "moveFoldersInWorkspace";
	static final String DELETE_FOLDERS = "deleteFoldersInWorkspace";

	/*----------------------------------------------------------------------*
	 * DELETE_FOLDERS
	 *----------------------------------------------------------------------*/
	public static DeleteFoldersInWorkspaceResultDTO deleteFoldersInWorkspace(ParmsDeleteFoldersInWorkspace parms, IProgressMonitor progress)
		throws TeamRepositoryException 
	{
		// Of the 100 units, preparation gets 10 and running the delete gets 75.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		DeleteFoldersInWorkspaceResultDTO result = FilesystemRestClientDTOworkspaceFactory.eINSTANCE.createDeleteFoldersInWorkspaceResultDTO();
		// Handlers are built in dependency order: the out-of-sync handler needs the backup
		// handler, and the commit handler needs both. Backups and out-of-sync shares land in the
		// result's lists.
		BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, result.getBackedUpToShed());
		OutOfSyncDilemmaHandler dilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, result.getOutOfSyncShares(), backupDilemmaHandler);
		// The null arguments give the commit handler no request settings and no lists for
		// line-delimiter, encoding or non-atomic check-in findings, so the delete result reports
		// none of these.
		CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler((ParmsCommitDilemmaHandler) null, dilemmaHandler, backupDilemmaHandler, (List) null, (List<EncodingErrorDTO>) null, (List<NonAtomicCheckInDTO>) null);
		
		// Preparation sits inside the try, so a cancel raised while resolving shareables, or by
		// the check below, also ends as a cancelled result rather than an exception.
		try {
			IDeleteFoldersOperation op = prepareOperation(parms, commitDilemmaHandler, monitor.newChild(10));
			// Checking here stops the run before anything is deleted when cancellation was
			// requested during preparation.
			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			op.run(monitor.newChild(75));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch(OperationCanceledException e) {
			// The result is still returned, with whatever the handlers recorded before the cancel.
			result.setCancelled(true);
		}
		return result;
	}
	
	/**
	 * Resolves each entry of projectsToDelete against sandboxPath to a shareable and queues all of
	 * them in one delete request. projectsToDelete must be non-null, since its length is read. The
	 * budget is one unit per path plus 5 for queuing: for 3 paths that is 8 units, 3 for lookups
	 * and 5 for addDeleteRequest.
	 */
	private static IDeleteFoldersOperation prepareOperation(ParmsDeleteFoldersInWorkspace parms, CommitDilemmaHandler commitDilemmaHandler, IProgressMonitor monitor) 
		throws TeamRepositoryException, FileSystemClientException 
	{
		IDeleteFoldersOperation op = IOperationFactory.instance.getDeleteFoldersOperation(commitDilemmaHandler);
		SubMonitor progress = SubMonitor.convert(monitor, parms.projectsToDelete.length + 5);
		IShareable[] shareables = new IShareable[parms.projectsToDelete.length];
		for(int i = 0; i < parms.projectsToDelete.length; i++) {
			shareables[i] = ResourceUtil.findShareableFor(parms.sandboxPath, parms.projectsToDelete[i], progress.newChild(1));
		}
		op.addDeleteRequest(shareables, progress.newChild(5));
		// A null deleteContent counts as false, so content is deleted only when the flag is
		// explicitly true.
		if (parms.deleteContent != null && parms.deleteContent.booleanValue()) {
			op.setDeleteContent(true);
		} else {
			op.setDeleteContent(false);
		}
		return op;
	}
	

	/*----------------------------------------------------------------------*
	 * MOVE_FOLDERS
	 *----------------------------------------------------------------------*/

	public static MoveFoldersInWorkspaceResultDTO moveFoldersInWorkspace(ParmsMoveFoldersInWorkspace parms, IProgressMonitor progress) 
		throws TeamRepositoryException 
	{
		// The budget splits as 10 for building handlers, 10 for preparing and 80 for the run,
		// exactly 100.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		MoveFoldersInWorkspaceResultDTO result = FilesystemRestClientDTOworkspaceFactory.eINSTANCE.createMoveFoldersInWorkspaceResultDTO();

		// The result's own lists are handed over, so anything the handlers record during the run
		// appears directly in the returned DTO.
		MoveFoldersDilemmaHandler dilemmaHandler = getMoveFoldersDilemmaHandler(
				parms, result.getOutOfSyncShares(), result.getConfigurationsWithUnCheckedInChanges(), 
				result.getLineDelimiterFailures(), result.getEncodingFailures(), 
				result.getBackedUpToShed(), result.getNonAtomicCheckInOffers(), monitor.newChild(10));
		IMoveFoldersOperation op = prepareOperation(parms, dilemmaHandler, monitor.newChild(10));
		// Unlike a cancel during the run, this check is outside the try, so the caller receives
		// OperationCanceledException. Failures in preparation likewise propagate as
		// TeamRepositoryException instead of being stored on the result.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		try {
			op.run(monitor.newChild(80));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e), e);
		} catch(OperationCanceledException e) {
			result.setCancelled(true);
		}
		return result;
	}
	
	/**
	 * Chains the backup handler into the out-of-sync handler, then both into the commit handler,
	 * and exposes them through an anonymous MoveFoldersDilemmaHandler. The pending-changes
	 * instruction is computed once from the parameters, and every callback returns that same
	 * value.
	 */
	private static MoveFoldersDilemmaHandler getMoveFoldersDilemmaHandler(ParmsMoveFoldersInWorkspace parms, final List outOfSyncShares,
			final List configurationsWithPendingChanges, final List lineDelimiterFailures,
			final List<EncodingErrorDTO> encodingFailures, 
			final List<BackupInShedDTO> backedUpInShed, final List<NonAtomicCheckInDTO> nonAtomicCommitOffers,
			SubMonitor newChild) {
		final int pendingChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(parms.pendingChangesDilemmaHandler);
		final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, backedUpInShed);
		final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, outOfSyncShares, backupDilemmaHandler);
		final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.pendingChangesDilemmaHandler, outOfSyncDilemmaHandler, backupDilemmaHandler, lineDelimiterFailures, encodingFailures, nonAtomicCommitOffers);
		MoveFoldersDilemmaHandler dilemmaHandler = new MoveFoldersDilemmaHandler() {
			public CommitDilemmaHandler getCommitDilemmaHandler() {
				return commitDilemmaHandler;
			}

			// Each configuration that has unchecked-in local changes is translated and appended to
			// the result before the fixed instruction is returned.
			public int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
				recordConfigurationDescriptors(changes.keySet(), configurationsWithPendingChanges);
				return pendingChangesInstruction;		
			}

			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return outOfSyncDilemmaHandler;
			}
			
			private void recordConfigurationDescriptors(Collection<ConfigurationDescriptor> configurationDescriptors, List<ConfigurationDescriptorDTO> configurationDescriptorDTOs) {
				// With a null target list nothing is recorded, but uncheckedInChanges still
				// returns the instruction.
				if (configurationDescriptorDTOs != null) {
					for(ConfigurationDescriptor descriptor : configurationDescriptors) {
						configurationDescriptorDTOs.add(CoreUtil.translateConfigurationDescriptor(descriptor));
					}
				}
			}

			public BackupDilemmaHandler getBackupDilemmaHandler() {
				return backupDilemmaHandler;
			}
		};
		return dilemmaHandler;
	}

	private static IMoveFoldersOperation prepareOperation(ParmsMoveFoldersInWorkspace parms, MoveFoldersDilemmaHandler dilemmaHandler, 
			IProgressMonitor progress)
		throws TeamRepositoryException 
	{
		// Each non-null request group gets its own 50-unit child. setWorkRemaining then splits
		// that child one unit per request, used for fetching the workspace connection, so 4
		// requests each get a quarter of it.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		IMoveFoldersOperation op = IOperationFactory.instance.getMoveFoldersOperation(dilemmaHandler);
		// A null array skips its group entirely, and an empty one queues nothing. Requests are
		// added in this order: across-component moves, then within-component moves, then renames.
		if (parms.moveAcrossComponentRequests != null) {
			SubMonitor iterProgress = monitor.newChild(50);
			iterProgress = iterProgress.setWorkRemaining(parms.moveAcrossComponentRequests.length);
			for(ParmsMoveAcrossComponentRequest request : parms.moveAcrossComponentRequests) {
				IWorkspaceConnection workspaceConnection = request.workspace.getWorkspaceConnection(iterProgress.newChild(1));
				IComponentHandle sourceComponent = request.getSourceComponentHandle();
				IComponentHandle targetComponent = request.getTargetComponentHandle();
				IFolderHandle[] foldersToMove = request.getToMoveFolderHandles();
				IFolderHandle[] parentsToMoveInto = request.getParentFolderHandles();
				// Across-component moves take two change set comments, one for the source
				// component and one for the target.
				op.addMoveAcrossComponentRequest(workspaceConnection, sourceComponent, foldersToMove, targetComponent, parentsToMoveInto, request.sourceChangeSetComment, request.targetChangeSetComment);
			}
		}
		if (parms.moveWithinComponentRequests != null) {
			SubMonitor iterProgress = monitor.newChild(50);
			iterProgress = iterProgress.setWorkRemaining(parms.moveWithinComponentRequests.length);
			for(ParmsMoveWithinComponentRequest request : parms.moveWithinComponentRequests) {
				IWorkspaceConnection workspaceConnection = request.workspace.getWorkspaceConnection(iterProgress.newChild(1));
				IComponentHandle sourceComponent = request.getComponentHandle();
				IFolderHandle[] foldersToMove = request.getToMoveFolderHandles();
				IFolderHandle[] parentsToMoveInto = request.getParentFolderHandles();
				op.addMoveWithinComponentRequest(workspaceConnection, sourceComponent, foldersToMove, parentsToMoveInto, request.changeSetComment);
			}
		}
		if (parms.renameFolderRequests != null) {
			SubMonitor iterProgress = monitor.newChild(50);
			iterProgress = iterProgress.setWorkRemaining(parms.renameFolderRequests.length);
			for(ParmsRenameFolderRequest request : parms.renameFolderRequests) {
				IWorkspaceConnection workspaceConnection = request.workspace.getWorkspaceConnection(iterProgress.newChild(1));
				IComponentHandle component = request.getComponentHandle();
				IFolderHandle[] foldersToRename = request.getRenameFolderHandles();
				// newNames is passed unchanged alongside foldersToRename, so its entries are
				// expected to line up with the folders by position.
				op.addRenameRequest(workspaceConnection, component, foldersToRename, request.newNames, request.changeSetComment);
			}
		}

		// Refresh and commit behaviour are configured after every request has been queued, both
		// taken from the same parameters object.
		RefreshUtil.configureRefresh(parms.preoperationRefresh, op);
		CommitUtil.configureCommit(parms.pendingChangesDilemmaHandler, op);
		return op;
	}

}
