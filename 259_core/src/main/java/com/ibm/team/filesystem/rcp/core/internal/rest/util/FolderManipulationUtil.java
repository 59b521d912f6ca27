/*
 * Translates REST parameter objects into workspace folder delete, move and rename operations, runs
 * them and reports the outcome in a result DTO. Each public entry point validates its parms,
 * creates the result DTO, builds dilemma handlers from lists taken out of that DTO, prepares an
 * operation from the parms and runs it under a 100-unit progress budget. A
 * FileSystemClientException from the run is rethrown as a TeamRepositoryException, and a
 * cancellation inside the try marks the result as cancelled instead of propagating.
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
import com.ibm.team.filesystem.common.internal.rest.client.core.ConfigurationDescriptorDTO;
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

public class FolderManipulationUtil {
	

	/**
	 * Operation names passed to the parms' validate call, one per public entry point.
	 */
	static final String MOVE_FOLDERS   = "moveFoldersInWorkspace"; //$NON-NLS-1$
	static final String DELETE_FOLDERS = "deleteFoldersInWorkspace"; //$NON-NLS-1$

	/*
	 *==========================
	 * DELETE FOLDERS 
	 *==========================
	 */
	public static DeleteFoldersInWorkspaceResultDTO deleteFoldersInWorkspace(ParmsDeleteFoldersInWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException  {
		// Delete budget: 10 units to prepare the operation and 75 to run it.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		
		parms.validate(DELETE_FOLDERS);
		
		
		// The result is created before the handlers because its lists are passed to the handler
		// factories, so entries added to those lists appear in the returned DTO.
		DeleteFoldersInWorkspaceResultDTO result  =  FilesystemRestClientDTOworkspaceFactory.eINSTANCE.createDeleteFoldersInWorkspaceResultDTO();
		// if backup dilemma handler is present, use it to populate result, if out of sync dilemma handler is present use it
		BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, result.getBackedUpToShed());
		OutOfSyncDilemmaHandler oosDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, result.getOutOfSyncShares(), backupDilemmaHandler);
		// Deletes pass no pending-changes parms and no line-delimiter failure list, unlike the
		// move path.
		CommitDilemmaHandler dilemmaHandler = CommitUtil.getCommitDilemmaHandler((ParmsCommitDilemmaHandler) null, oosDilemmaHandler, backupDilemmaHandler, (List) null);

		// The cancellation check sits inside this try, so a cancel seen after preparation is
		// caught below and reported through the cancelled flag.
		try {
			IDeleteFoldersOperation op = prepareOperation(parms, dilemmaHandler,  monitor.newChild(10));

			if (monitor.isCanceled()) {
				throw new OperationCanceledException();
			}
			op.run(monitor.newChild(75));
		} catch (FileSystemClientException e) {
			// Wraps the client exception with a readable message while keeping it as the cause.
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e),e);
		} catch (OperationCanceledException e) {
			// Cancellation is a normal return: the DTO keeps whatever was recorded before the
			// cancel and has cancelled set to true.
			result.setCancelled(true);
		}
		
		return result;
	}
	
	/**
	 * Resolves each entry of projectsToDelete against sandboxPath into a shareable, index for
	 * index, and adds all of them to the operation as a single delete request.
	 */
	private static IDeleteFoldersOperation prepareOperation(ParmsDeleteFoldersInWorkspace parms, CommitDilemmaHandler dilemmaHandler, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		IDeleteFoldersOperation op = IOperationFactory.instance.getDeleteFoldersOperation(dilemmaHandler);
		IShareable[] shareables = new IShareable[parms.projectsToDelete.length];
		
		for ( int i = 0; i < parms.projectsToDelete.length; i++) {
			shareables[i] = ResourceUtil.findShareableFor(parms.sandboxPath, parms.projectsToDelete[i]);
		}
		op.addDeleteRequest(shareables, monitor);
		// deleteContent is a boxed Boolean; testing for null first avoids an unboxing exception
		// and makes a missing value mean false.
		if (parms.deleteContent!=null&&parms.deleteContent) {
			op.setDeleteContent(true);
		} else {
			op.setDeleteContent(false);
		}
		return op;
	}
	
	/*
	 *==========================
	 * MOVE FOLDERS 
	 *==========================
	 */
	public static MoveFoldersInWorkspaceResultDTO moveFoldersInWorkspace(ParmsMoveFoldersInWorkspace parms, IProgressMonitor progress) throws TeamRepositoryException {
		// Move budget: 10 units for the handler, 10 to prepare the operation and 80 to run it.
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		
		parms.validate(MOVE_FOLDERS);
		
		MoveFoldersInWorkspaceResultDTO result  =  FilesystemRestClientDTOworkspaceFactory.eINSTANCE.createMoveFoldersInWorkspaceResultDTO();
		
		MoveFoldersDilemmaHandler dilemmaHandler = getMoveFoldersDilemmaHandler(parms, result.getOutOfSyncShares(), result.getConfigurationsWithUnCheckedInChanges(), result.getLineDelimiterFailures(), result.getBackedUpToShed(), monitor.newChild(10));
		IMoveFoldersOperation op = prepareOperation(parms, dilemmaHandler, monitor.newChild(10));
		
		// This check comes before the try, so a cancel seen here reaches the caller as an
		// exception rather than setting the cancelled flag.
		if (monitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		try {
			op.run(monitor.newChild(80));
		} catch (FileSystemClientException e) {
			throw new TeamRepositoryException(CommonUtil.getErrorMessage(e),e);
		} catch (OperationCanceledException e) {
			result.setCancelled(true);
		}
		
		return  result;
	}

	/**
	 * Builds the handlers once from parms and wraps them in one move handler. The pending-changes
	 * instruction is computed here a single time, so every unchecked-in-changes callback during
	 * the run gets the same answer.
	 */
	private static MoveFoldersDilemmaHandler getMoveFoldersDilemmaHandler(final ParmsMoveFoldersInWorkspace parms, final List outOfSyncShares, final List<ConfigurationDescriptorDTO> configurationsWithPendingChanges,
			final List lineDelimiterFailures, List<BackupInShedDTO> backedUpInShed, SubMonitor newChild) {
		final int pendingChangesInstruction = CommitUtil.getUncheckedInChangesInstruction(parms.pendingChangesDilemmaHandler);
		final BackupDilemmaHandler backupDilemmaHandler = BackupUtil.getBackupDilemmaHandler(parms.backupDilemmaHandler, backedUpInShed);
		final OutOfSyncDilemmaHandler outOfSyncDilemmaHandler = VerifyOutOfSyncUtil.getOutOfSyncDilemmaHandler(parms.outOfSyncInstructions, outOfSyncShares, backupDilemmaHandler);
		final CommitDilemmaHandler commitDilemmaHandler = CommitUtil.getCommitDilemmaHandler(parms.pendingChangesDilemmaHandler, outOfSyncDilemmaHandler, backupDilemmaHandler, lineDelimiterFailures);
		
		MoveFoldersDilemmaHandler dilemmaHandler = new MoveFoldersDilemmaHandler() {

			// Returns the commit handler built above, which shares the backup and out-of-sync
			// handlers and records line-delimiter failures into the result's list.
			public CommitDilemmaHandler getCommitDilemmaHandler() {
				return commitDilemmaHandler;
			}
			// Records each configuration that has unchecked-in changes in the result, then answers
			// with the fixed instruction. Repeated callbacks append again with no duplicate
			// filtering.
			public  int uncheckedInChanges(Map<ConfigurationDescriptor, Collection<ILocalChange>> changes) {
				recordConfigurationDescriptors(changes.keySet(), configurationsWithPendingChanges);
				return pendingChangesInstruction;
			}
			public OutOfSyncDilemmaHandler getOutOfSyncDilemmaHandler() {
				return outOfSyncDilemmaHandler;
			}
			private void recordConfigurationDescriptors(Collection<ConfigurationDescriptor> configurationDescriptors,List<ConfigurationDescriptorDTO> configurationDescriptorDTOs) {
				// A null target list means the descriptors are not recorded, and the instruction
				// is still returned.
				if (configurationDescriptorDTOs!=null) {
					for (ConfigurationDescriptor descriptor : configurationDescriptors) {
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
	
	/**
	 * Adds three optional groups of requests to one operation in a fixed order: across-component
	 * moves, then within-component moves, then renames. A null group is skipped. Each present
	 * group gets its own child monitor of 50 units, split evenly among its requests.
	 */
	private static IMoveFoldersOperation prepareOperation(ParmsMoveFoldersInWorkspace parms, MoveFoldersDilemmaHandler dilemmaHandler, IProgressMonitor progress) throws TeamRepositoryException {
		
		SubMonitor monitor = SubMonitor.convert(progress, 100);
		
		IMoveFoldersOperation op =  IOperationFactory.instance.getMoveFoldersOperation(dilemmaHandler);
		if ( parms.moveAcrossComponentRequests!=null ) {
			SubMonitor iterProgress = monitor.newChild(50);
			// Splits the group's 50 units per request; with 5 requests, each connection lookup
			// below consumes 1 of 5, that is 10 units.
			iterProgress  = iterProgress.setWorkRemaining(parms.moveAcrossComponentRequests.length);
			for (ParmsMoveAcrossComponentRequest request : parms.moveAcrossComponentRequests) {
				// Getting the workspace connection is the only step here that reports progress.
				IWorkspaceConnection workspaceConnection = request.workspace.getWorkspaceConnection(iterProgress.newChild(1));
				IComponentHandle sourceComponent = request.getSourceComponentHandle();
				IComponentHandle targetComponent = request.getTargetComponentHandle();
				IFolderHandle[]  foldersToMove = request.getToMoveFolderHandles();
				IFolderHandle[]  parentsToMoveInto = request.getParentFolderHandles();
				// Across-component moves take both a source and a target change set comment, since
				// they change two components.
				op.addMoveAcrossComponentRequest(workspaceConnection, sourceComponent, foldersToMove, targetComponent, parentsToMoveInto, 
						request.sourceChangeSetComment, request.targetChangeSetComment);
			}
		}
		if ( parms.moveWithinComponentRequests!=null) {
			SubMonitor iterProgress = monitor.newChild(50);
			iterProgress  = iterProgress.setWorkRemaining(parms.moveWithinComponentRequests.length);
			for (ParmsMoveWithinComponentRequest request : parms.moveWithinComponentRequests) {
				IWorkspaceConnection workspaceConnection = request.workspace.getWorkspaceConnection(iterProgress.newChild(1));
				IComponentHandle sourceComponent = request.getComponentHandle();
				IFolderHandle[]  foldersToMove = request.getToMoveFolderHandles();
				IFolderHandle[]  parentsToMoveInto = request.getParentFolderHandles();
				// Within-component moves name a single component and take one change set comment.
				op.addMoveWithinComponentRequest(workspaceConnection, sourceComponent,  foldersToMove, parentsToMoveInto, request.changeSetComment);
			}
		}
		if (parms.renameFolderRequests != null ) {
			SubMonitor iterProgress = monitor.newChild(50);
			iterProgress  = iterProgress.setWorkRemaining(parms.renameFolderRequests.length);
			for (ParmsRenameFolderRequest request : parms.renameFolderRequests) {
				IWorkspaceConnection workspaceConnection = request.workspace.getWorkspaceConnection(iterProgress.newChild(1));
				IComponentHandle component = request.getComponentHandle();
				IFolderHandle[]  foldersToRename   = request.getRenameFolderHandles();
				// The folder handles and request.newNames are passed to the operation together,
				// and one change set comment covers the whole rename request.
				op.addRenameRequest(workspaceConnection, component, foldersToRename, request.newNames, request.changeSetComment);
			}
		}
		
		// The operation is returned only prepared; the caller runs it.
		return op;
	}


}
