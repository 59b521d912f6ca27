/*
 * Runs an external three-way merge for a conflict item, taking the second file from the conflict's
 * proposed contributor state and the ancestor from its common ancestor state, both fetched from
 * the repository when asked for. Before handing over to the inherited execute, execute checks in
 * order for a disconnected component, a delete-delete conflict and an evil twin, asking the
 * dilemma handler each time. Its answers are read as 0 continue, 1 cancel with
 * OperationCanceledException, 3 stop quietly, anything else fail with FileSystemException. Labels
 * for the second file and the ancestor are wrapped in conflict-specific messages.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * This operation executes the command that launches the external tool
 * for a 3-way merge of a conflict.
 */
public class OpenConflictInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {
	
	/**
	 * Set once by the constructor and never null afterwards, so other methods use it without
	 * checks.
	 */
	private IAbstractConflictItem conflict;

	public OpenConflictInExternalCompareOperation(String commandLine, IAbstractConflictItem conflict, OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		this(commandLine, conflict, dilemmaHandler, false);
	}

	public OpenConflictInExternalCompareOperation(String commandLine, IAbstractConflictItem conflict, OpenInExternalCompareDilemmaHandler dilemmaHandler, boolean wait) {
		super(commandLine, dilemmaHandler, wait);
		this.conflict = conflict;

		// The field is assigned before this check, but a null still aborts construction, so no
		// instance ever holds a null conflict.
		if(conflict==null) {
			throw new IllegalArgumentException();
		}
	}

	protected String getName() {
		return conflict.getName(false);
	}

	protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException {
		return getFileState(false, monitor);
	}

	protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException,
			FileSystemException {
		return getFileState(true, monitor);
	}

	/**
	 * Chooses the proposed contributor state for the second file and the common ancestor state
	 * otherwise, fetches the complete versionable with the given monitor, and builds a FileState
	 * of the conflict's item type. A null handle skips the fetch and passes a null versionable on
	 * to ClientFileStateFactory.create.
	 */
	private FileState getFileState(boolean isFile2, IProgressMonitor monitor) throws TeamRepositoryException {
		
		// TODO: What about monitor worked
		// TODO: What about OperationCancelled 
		ITeamRepository repo = conflict.getComponentSyncContext().localTeamRepository();

		// Fetch Versionable state
		IVersionableHandle versionableHandle = isFile2 ? conflict.getProposedContributorState() : conflict.getCommonAncestorState();
		IVersionable versionable = null;
		if(versionableHandle!=null)
			versionable = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(versionableHandle, monitor);

		// Create file state
		return ClientFileStateFactory.create(repo, conflict.getConflictItemType(), versionable);
	}

	@Override
	protected String getFile2Label(FileState remoteFileState, IProgressMonitor monitor) throws FileSystemException {
		String fileName = super.getFile2Label(remoteFileState, monitor);
		// Example: an inherited label L for the fetched file becomes message _10 bound with L and
		// the conflict's name.
		return NLS.bind(Messages.OpenConflictInExternalCompareOperation_10, fileName, conflict.getName(false));
	}

	@Override
	protected String getAncestorLabel(FileState ancestorFileState, IProgressMonitor monitor) throws FileSystemException {
		String fileName = null;
		// For a deleted ancestor the conflict's name replaces the inherited label, and message _13
		// is used instead of _12.
		if (ancestorFileState.isDeleted()) {
			fileName = getName();
		} else {
			fileName = super.getAncestorLabel(ancestorFileState, monitor);
		}
		return ancestorFileState.isDeleted() ? NLS.bind(Messages.OpenConflictInExternalCompareOperation_13, fileName) : NLS.bind(Messages.OpenConflictInExternalCompareOperation_12, fileName);
	}

	protected IShareable getShareable(IProgressMonitor monitor) {
		// Can be null, in which case execute skips the evil-twin check.
		return ComponentSyncUtil.findShareable(conflict, true, monitor);
	}

	protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException,
			FileSystemException {
		// Returns null because the merge is built from the shareable, the second state and the
		// ancestor.
		return null;
	}

	protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {

		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// Out of 100 units, 10 go to finding the shareable and 5 to fetching its remote.
		SubMonitor progress = SubMonitor.convert(monitor, 100);

		// Check for dilemmas on the conflict object state
		String fileName = getName();

		// Check for unloaded components
		IComponentSyncContext context = conflict.getComponentSyncContext();
		// A disconnected component always ends the operation here: quietly for 0 or 3, by
		// cancellation for 1, otherwise by FileSystemException; the default handler answers 1.
		if(ComponentSyncUtil.isDisconnected(context)) {
			int result = dilemmaHandler.mergeHasUnloadedComponent(context, NLS.bind(Messages.OpenConflictInExternalCompareOperation_2, context.getComponent().getName()));
			if(result==0 || result==3) {
				// Do nothing
			} else if (result==1) {
				throw new OperationCanceledException();
			} else {
				throw new FileSystemException(NLS.bind(Messages.OpenConflictInExternalCompareOperation_2, context.getComponent().getName()));
			}
			return;
		}

		// Check for Delete-Delete conflicts
		if(conflict.getProposedContributorState()==null && conflict.getSelectedContributorState()==null) {
			int result = dilemmaHandler.mergeIsDeleteToDeleteConflict(conflict, NLS.bind(Messages.OpenConflictInExternalCompareOperation_3, fileName));
			if(result==0) {
				// Continue with merge
			} else if(result==3) {
				// No-Op to stop the merge
				return;
			} else if (result==1) {
				throw new OperationCanceledException();
			} else {
				throw new FileSystemException(NLS.bind(Messages.OpenConflictInExternalCompareOperation_3, fileName));
			}
		}
		
		// Check for Evil Twin
		IShareable shareable = getShareable(progress.newChild(10));
		if (shareable != null) {
			IVersionableHandle remote = shareable.getRemote(progress.newChild(5));
			// Check for evil twins
			boolean isEvilTwin = (remote == null) || !remote.sameItemId(conflict.getItem());
			if (isEvilTwin) {
				// Has evil twin
				int result = dilemmaHandler.mergeInvolesAnEvilTwin(conflict, Messages.OpenConflictInExternalCompareOperation_17);
				if(result==0) {
					// Continue with file items dilemma
				} else if(result==3) {
					// No-Op to stop the merge
					return;
				} else if (result==1) {
					throw new OperationCanceledException();
				} else {
					throw new FileSystemException(Messages.OpenConflictInExternalCompareOperation_17);
				}
			}
		}

		// Execute as a normal Outgoing/Incoming Compare
		super.execute(monitor);
	}

	protected int folderNotSupported(Object file, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// The conflict is passed to the handler in place of the object given, so every folder case
		// is judged by the conflict.
		return dilemmaHandler.mergeDoesNotSupportFolders(conflict, errorMessage);
	}

	protected int nonExistantLocalFile(Object file1, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// Reported as a null-shareable dilemma; the default handler answers 2.
		return dilemmaHandler.mergeHasNULLShareable(conflict, errorMessage);
	}

	protected int nonExistantRemoteFile1(FileState file1,
			String errorMessage) {
		// Returns 2 for any input without asking the handler.
		return 2;
	}

	protected int nonExistantRemoteFile2(FileState file2,
			String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		return dilemmaHandler.mergeHasNonExistantRemoteFile(file2, errorMessage);
	}

	@Override
	protected String[] getCommand(String command, String localFilePath,
			String localLabel, String file2FilePath, String file2Label,
			String ancestorFilePath, String ancestorLabel,
			String mergeFilePath, String mergeLabel) {
		// Passes the ancestor path and label through, as a three-way merge needs them.
		return ExternalCompareToolsUtil.get3WayCommand(command, localFilePath,
				localLabel, file2FilePath, file2Label, ancestorFilePath,
				ancestorLabel, mergeFilePath, mergeLabel);
	}
}
