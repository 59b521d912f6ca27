/*
 * Opens an external three-way merge for one conflict item. execute screens the conflict in a fixed
 * order: missing report or move, disconnected component, both contributor states gone, then a
 * shareable whose remote item differs from the conflict's item. At each step it asks the dilemma
 * handler and then either stops, cancels, throws or continues, and only a full pass reaches the
 * base execute. The second file and ancestor are fetched from the repository through the conflict
 * report, the shareable comes from ComponentSyncUtil, and the labels add the workspace name or a
 * deleted-state message.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.FileSystemStatus;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 *
 * Implements the logic to open a merge for a conflict in an external compare tool.
 *
 */

public class OpenConflictInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {
	/**
	 * Never null once construction completes: the constructor throws IllegalArgumentException for
	 * null, though only after super has run and the field has been assigned.
	 */
	private IConflictItem conflict;

	public OpenConflictInExternalCompareOperation(String command, IConflictItem conflict, OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		super(command, dilemmaHandler);
		this.conflict = conflict;
		if (conflict == null)
			throw new IllegalArgumentException();
	}

	@Override
	protected String getName() {
		return conflict.getName(false);
	}

	@Override
	protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException {
		return getFileState(false, monitor);
	}

	@Override
	protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		return getFileState(true, monitor);
	}

	/**
	 * true selects the report's proposed contributor state and false the common ancestor state.
	 * The handle is fetched in full from the repository of the outgoing activity source's model. A
	 * null handle leaves pc null, and that null is still passed to the factory.
	 */
	private FileState getFileState(boolean isFile2, IProgressMonitor monitor) throws TeamRepositoryException {
		IItemConflictReport _report = conflict.getItemConflictReport();
		ITeamRepository repo = conflict.getOutgoingActivitySource().getModel().teamRepository();
		IVersionableHandle versionableHandle = isFile2 ? _report.getProposedContributorState() : _report.getCommonAncestorState();
		IVersionable pc = null;
		// AncestorState may not exist in the repository.
		if (versionableHandle != null)
			pc = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(versionableHandle, monitor);
		// The item type comes from the report's item rather than from pc, so the factory has a
		// type even when no versionable was fetched.
		return ClientFileStateFactory.create(repo, _report.item().getItemType(), pc);
	}

	@Override
	protected String getFile2Label(FileState remoteFileState, IProgressMonitor monitor) throws FileSystemClientException {
		String name = super.getFile2Label(remoteFileState, monitor);
		// The base label and the name of the outgoing activity source's workspace are bound into
		// message _10.
		return NLS.bind(Messages.OpenConflictInExternalCompareOperation_10, name, conflict.getOutgoingActivitySource().getWorkspace().getName());
	}

	@Override
	protected String getAncestorLabel(FileState ancestorFileState, IProgressMonitor monitor) throws FileSystemClientException {
		String name = null;
		// For a deleted ancestor the conflict's own name replaces the base label, and message _13
		// is used instead of _12.
		if (ancestorFileState.isDeleted()) {
			name = getName();
		} else {
			name = super.getAncestorLabel(ancestorFileState, monitor);
		}
		return ancestorFileState.isDeleted() ? NLS.bind(Messages.OpenConflictInExternalCompareOperation_13, name) : NLS.bind(Messages.OpenConflictInExternalCompareOperation_12, name);
	}

	@Override
	protected IShareable getShareable(IProgressMonitor monitor) {
		return ComponentSyncUtil.findShareable(conflict, true, monitor);
	}

	@Override
	protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
		// Always null; the local side is reached through getShareable instead.
		return null;
	}

	@Override
	protected void execute(IProgressMonitor monitor) throws FileSystemClientException, TeamRepositoryException {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// 100 units are allotted; 10 go to the shareable lookup and 5 to the remote fetch, while
		// super.execute below gets the original monitor, not this one.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		String name = getName();
		// Change type 8 marks a move
		if (conflict.getItemConflictReport() == null || conflict.getLogicalChange().isChangeType(8)) {
			int result = dilemmaHandler.mergeIsAMoveConflict(conflict, NLS.bind(Messages.OpenConflictInExternalCompareOperation_1, name));
			// A result of 0 or 3 ends quietly, 1 cancels, and any other value throws an error
			// status carrying the same message. The unloaded-component check below follows the
			// same rule.
			if (result == 0 || result == 3)
				return;
			if (result == 1)
				throw new OperationCanceledException();
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(Messages.OpenConflictInExternalCompareOperation_1, name), null));
		}

		// Test if the opposite component is loaded...
		IComponentSyncContext model = conflict.getOutgoingActivitySource().getModel();
		// This is the same model whose repository getFileState uses.
		if (ComponentSyncUtil.isDisconnected(model)) {
			int result = dilemmaHandler.mergeHasUnloadedComponent(model, NLS.bind(Messages.OpenConflictInExternalCompareOperation_2, model.getComponent().getName()));
			if (result == 0 || result == 3)
				return;
			if (result == 1)
				throw new OperationCanceledException();
			throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(Messages.OpenConflictInExternalCompareOperation_2, model.getComponent().getName()),
					null));
		}

		// Both proposed and selected states are null. Unlike the checks above, a result of 0
		// continues with the merge here and only 3 returns.
		if (conflict.getItemConflictReport().getProposedContributorState() == null && conflict.getItemConflictReport().getSelectedContributorState() == null) {
			int result = dilemmaHandler.mergeIsDeleteToDeleteConflict(conflict, NLS.bind(Messages.OpenConflictInExternalCompareOperation_3, name));
			if (result == 0)
				;
			else if (result == 3)
				return;
			else if (result == 1)
				throw new OperationCanceledException();
			else
				throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 0, NLS.bind(Messages.OpenConflictInExternalCompareOperation_3, name), null));
		}
		// A null shareable skips the evil-twin check entirely and goes straight to super.execute.
		IShareable shareable = getShareable(progress.newChild(10));
		if (shareable != null) {
			IVersionableHandle remote = shareable.getRemote(progress.newChild(5));
			// True when the shareable has no remote at all, or when its remote's item id differs
			// from the conflict's item. The error thrown below uses status code 3 rather than 0.
			boolean isEvilTwin = (remote == null || !remote.sameItemId(conflict.getItem()));
			if (isEvilTwin) {
				int result = dilemmaHandler.mergeInvolesAnEvilTwin(conflict, Messages.OpenConflictInExternalCompareOperation_17);
				if (result == 0)
					;
				else if (result == 3)
					return;
				else if (result == 1)
					throw new OperationCanceledException();
				else
					throw new FileSystemClientException(FileSystemStatus.getStatusFor(IStatus.ERROR, 3,
							Messages.OpenConflictInExternalCompareOperation_17, null));
			}
		}

		// Reached only when every check above either passed or its handler result was 0.
		super.execute(monitor);
	}

	@Override
	protected int differentContentTypes(Object file1, FileState file2, FileState ancestor, String errorMessage) throws TeamRepositoryException {
		// Only an IShareable first file is reported to the handler; any other object returns 2
		// unasked.
		if (file1 instanceof IShareable) {
			IShareable shareable = ((IShareable) file1);
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.mergeFilesHaveDifferentContentTypes(shareable, file2, ancestor, errorMessage);
		}
		return 2;
	}

	@Override
	protected int differentLineDelimiters(Object file1, FileState file2, FileState ancestor, String errorMessage) throws TeamRepositoryException {
		if (file1 instanceof IShareable) {
			IShareable shareable = ((IShareable) file1);
			OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
			return dilemmaHandler.mergeFilesHaveDifferentLineDelimiters(shareable, file2, ancestor, errorMessage);
		}
		return 2;
	}

	@Override
	protected int folderNotSupported(Object file, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// Reported against the conflict itself, whatever file object was passed in.
		return dilemmaHandler.mergeDoesNotSupportFolders(conflict, errorMessage);
	}

	@Override
	protected int nonExistantLocalFile(Object file1, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// Forwarded to the handler as a conflict with no shareable, passing the conflict rather
		// than file1.
		return dilemmaHandler.mergeHasNULLShareable(conflict, errorMessage);
	}

	@Override
	protected int nonExistantRemoteFile1(FileState file1, String errorMessage) {
		// Returns 2 without consulting the handler; this operation never supplies a first-file
		// state.
		return 2;
	}

	@Override
	protected int nonExistantRemoteFile2(FileState file2, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		return dilemmaHandler.mergeHasNonExistantRemoteFile(file2, errorMessage);
	}

	@Override
	protected String[] getCommand(String command, String localFilePath, String localLabel, String file2FilePath, String file2Label, String ancestorFilePath, String ancestorLabel,
			String mergeFilePath, String mergeLabel) {
		// The same nine-value three-way command as the other merge operations.
		return ExternalCompareToolsUtil.get3WayCommand(command, localFilePath, localLabel, file2FilePath, file2Label, ancestorFilePath, ancestorLabel, mergeFilePath, mergeLabel);
	}
}
