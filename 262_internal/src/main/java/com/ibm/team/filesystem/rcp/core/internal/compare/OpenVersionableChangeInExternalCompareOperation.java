/*
 * Fetches the configuration, after and before states of one versionable change from the repository
 * and launches an external compare tool on them, with a two-way or three-way command line. execute
 * drives the flow: it finds a local shareable for the configuration state, loads each FileState
 * through getFileState, obtains RemoteFile copies and their labels, builds the command, and hands
 * the copies' temp directories over for deletion. When a local shareable exists, the tool reads
 * and writes that workspace file, and a post-save hook may check the saved file in. That hook only
 * checks in if the component's current patch still has the source id it had when the tool was
 * launched.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChangeManager;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.operations.CommitDilemmaHandler;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.ComponentSyncUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentPatch;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableChange;
import com.ibm.team.scm.common.IVersionableHandle;

import java.io.File;
import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * Opens a versionable change in an external compare tool.
 */
public class OpenVersionableChangeInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

	/**
	 * Supplies the repository, the context handle used to find shareables, and the current patch
	 * of fComponent.
	 */
	private final IWorkspaceConnection fWorkspace;
	private final IComponentHandle fComponent;
	private final IVersionableChange fVersionableChange;
	/**
	 * Selects get3WayCommand, which includes the ancestor, or the two-way builder, which leaves it
	 * out.
	 */
	private final boolean fUseThreeWayCompare;

	/**
	 * Delegates with wait set to false, so the tool is launched without blocking.
	 */
	public OpenVersionableChangeInExternalCompareOperation(String commandLine, IWorkspaceConnection workspace,
	        IComponentHandle component, IVersionableChange versionableChange, boolean useThreeWayCompare,
	        OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		this(commandLine, workspace, component, versionableChange, useThreeWayCompare, dilemmaHandler, false);
	}

	public OpenVersionableChangeInExternalCompareOperation(String commandLine, IWorkspaceConnection workspace,
	        IComponentHandle component, IVersionableChange versionableChange, boolean useThreeWayCompare,
	        OpenInExternalCompareDilemmaHandler dilemmaHandler, boolean wait) {
		// When wait is true, execAndRefresh blocks on the tool and records its return value in
		// commandReturnValue.
		super(commandLine, dilemmaHandler, wait);
		fWorkspace = workspace;
		fComponent = component;
		fVersionableChange = versionableChange;
		fUseThreeWayCompare = useThreeWayCompare;
	}

	/**
	 * Each call builds a new CheckinOnSaveOperation, so the current patch is captured at launch
	 * time rather than at save time.
	 */
	@Override
	protected void execAndRefresh(String[] execCommands, IShareable shareable, File[] directoriesToDelete) {
		if (wait) {
			commandReturnValue = ExternalCompareToolsUtil.execWaitAndRefresh(execCommands, shareable, directoriesToDelete,
			        true, getCheckinOnSaveOperation());
		} else {
			ExternalCompareToolsUtil.execAndRefresh(execCommands, shareable, directoriesToDelete, true,
			        getCheckinOnSaveOperation());
		}
	}

	@Override
	protected void execute(IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		// Of the 100 units, 5 go to each of the four lookups, 30 to the first copy, 10 to the
		// second and 10 to the ancestor copy when it exists.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		IShareable shareable = getShareable(progress.newChild(5));
		FileState file1State = getFile1State(progress.newChild(5));
		FileState remoteState = getFile2State(progress.newChild(5));
		FileState ancestorState = getAncestorState(progress.newChild(5));

		// The first argument tags the copy: 1 for the configuration state, 2 for the after state
		// and 0 for the ancestor.
		RemoteFile file1 = getRemoteFile(1, file1State, progress.newChild(30));
		String file1Label = file1.getLabel();
		File file1TempSavedDir = file1.getTempSavedDir();
		String file1FilePath = null;

		// Without a shareable the tool gets the fetched copy of the configuration state; otherwise
		// it gets the path of the local file itself, so edits land in the workspace.
		if (shareable == null) {
			file1FilePath = file1.getSavedFile().getAbsolutePath();
		} else {
			file1FilePath = shareable.getFullPath().toOSString();
		}

		RemoteFile file2 = getRemoteFile(2, remoteState, progress.newChild(10));
		String file2Label = file2.getLabel();
		File file2TempSavedDir = file2.getTempSavedDir();
		String file2FilePath = file2.getSavedFile().getAbsolutePath();

		String ancestorLabel = null;
		File ancestorTempSavedDir = null;
		String ancestorFilePath = null;

		// With no ancestor state the ancestor path and label stay null and are passed that way to
		// the command builders.
		if (ancestorState != null) {
			RemoteFile ancestorFile = getRemoteFile(0, ancestorState, progress.newChild(10));
			ancestorLabel = ancestorFile.getLabel();
			ancestorTempSavedDir = ancestorFile.getTempSavedDir();
			ancestorFilePath = ancestorFile.getSavedFile().getAbsolutePath();
		}

		// Without a local shareable the merge output path stays empty
		String mergeFilePath = "";
		// The merge label names the local path when there is one and falls back to a fixed message
		// otherwise.
		String mergeLabel;
		if (shareable != null) {
			mergeFilePath = shareable.getFullPath().toOSString();
			mergeLabel = NLS.bind(Messages.OpenContentChangeInExternalCompareOperation_3, mergeFilePath);
		} else {
			mergeLabel = Messages.OpenContentChangeInExternalCompareOperation_4;
		}

		String[] execCommands;

		if (fUseThreeWayCompare) {
			execCommands = getCommand(commandLine, file1FilePath, file1Label, file2FilePath, file2Label,
					ancestorFilePath, ancestorLabel, mergeFilePath, mergeLabel);
		} else {
			execCommands = get2WayCommand(commandLine, file1FilePath, file1Label, file2FilePath, file2Label,
					mergeFilePath, mergeLabel);
		}

		// Capacity 3 covers the three possible copies; a null temp directory is skipped rather
		// than added.
		ArrayList<File> directoriesToDelete = new ArrayList<File>(3);

		if (file1TempSavedDir != null) {
			directoriesToDelete.add(file1TempSavedDir);
		}
		if (file2TempSavedDir != null) {
			directoriesToDelete.add(file2TempSavedDir);
		}
		if (ancestorTempSavedDir != null) {
			directoriesToDelete.add(ancestorTempSavedDir);
		}

		// With no shareable there is nothing local to refresh or check in, so the plain exec path
		// is used.
		if (shareable == null) {
			exec(execCommands, directoriesToDelete.toArray(new File[directoriesToDelete.size()]));
		} else {
			execAndRefresh(execCommands, shareable,
			        directoriesToDelete.toArray(new File[directoriesToDelete.size()]));
		}
	}

	/**
	 * Post-save hook that checks the edited local file in to the target change set of the
	 * component's current patch.
	 */
	private class CheckinOnSaveOperation implements IExternalCompareToolOperation {

		/**
		 * Stays null when there was no current patch at launch; the job then returns OK without
		 * checking anything in.
		 */
		private UUID originalCurrentPortId;

		public CheckinOnSaveOperation(ICurrentPatch currentPort) {
			if (currentPort != null) {
				originalCurrentPortId = currentPort.getSourceId();
			}
		}

		@Override
		public void doPostSaveOperation() {
			// The check-in runs in a background job, not on the thread that reports the save.
			Job job = new Job(Messages.OpenContentChangeInExternalCompareOperation_5) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					// The patch is read again when the job runs so that its id can be compared
					// with the one captured at launch.
					ICurrentPatch currentPort = fWorkspace.getCurrentPatch(fComponent);

					// Only check in when the current patch is still the one present when the tool was opened
					if (originalCurrentPortId == null || currentPort == null
							|| !currentPort.getSourceId().equals(originalCurrentPortId)) {
						return Status.OK_STATUS;
					}

					// Uses the default commit dilemma handler and resolves only repositories that
					// are already shared.
					ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(
							CommitDilemmaHandler.getDefault(), IRepositoryResolver.EXISTING_SHARED);
					SubMonitor progress = SubMonitor.convert(monitor, 3);
					try {
						// Looks up the shareable from the change's versionable, not from the
						// configuration state that getShareable uses.
						IShareable shareable = ComponentSyncUtil.findShareable(fWorkspace.getContextHandle(),
								fComponent, fVersionableChange.getVersionable(), progress.newChild(1));
						if (shareable != null) {
							ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
							IShare share = shareable.getShare(progress.newChild(1));
							// Pending changes are synced for the share's connection and component
							// before the check-in is requested; with no share this step is skipped
							// and the check-in still proceeds.
							if (share != null) {
								lcm.syncPendingChanges(share.getSharingDescriptor().getConnectionHandle(), share
										.getSharingDescriptor().getComponent(), shareable.getSandbox(), progress
										.newChild(1));
							}
							// The target is the change set of the patch as read inside the job,
							// whose source id was just matched against the one captured at launch.
							commitOp.requestCheckin(new IShareable[] {shareable},
									currentPort.getTargetChangeSet(), null, progress.newChild(1));
							commitOp.run(progress.newChild(1));
						}
					} catch (TeamRepositoryException e) {
						// A repository failure becomes the job's result status instead of escaping
						// the job.
						return FileSystemStatusUtil.getStatusFor(e);
					}
					
					return Status.OK_STATUS;
				}
			};
			// Marked as a system job rather than a user job.
			job.setUser(false);
			job.schedule();
		}
	}

	private IExternalCompareToolOperation getCheckinOnSaveOperation() {
		return new CheckinOnSaveOperation(fWorkspace.getCurrentPatch(fComponent));
	}

	@Override
	protected String getName() {
		// The change's name also serves as the ancestor label when the ancestor is deleted.
		return fVersionableChange.getName();
	}

	@Override
	protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException {
		// The before state is used as the common ancestor of a three-way compare.
		IVersionableHandle versionableHandle = fVersionableChange.getBeforeState();
		return getFileState(versionableHandle, monitor);
	}

	@Override
	protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		// File 1 is the configuration state, which is also the state getShareable maps to a local
		// file.
		IVersionableHandle versionableHandle = fVersionableChange.getConfigurationState();
		return getFileState(versionableHandle, monitor);
	}

	@Override
	protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		// File 2 is the after state of the change.
		IVersionableHandle versionableHandle = fVersionableChange.getAfterState();
		return getFileState(versionableHandle, monitor);
	}

	/**
	 * A null handle skips the fetch, so the factory receives a null versionable together with the
	 * item type of the change's versionable. For example, a change with no before state gives an
	 * ancestor built from a null versionable.
	 */
	private FileState getFileState(IVersionableHandle versionableHandle, IProgressMonitor monitor)
			throws TeamRepositoryException, FileSystemException {
		ITeamRepository repo = fWorkspace.teamRepository();
		IVersionable versionable = null;
		if (versionableHandle != null) {
			// fetchCompleteState loads the full versionable state, not just the handle.
			versionable = SCMPlatform.getWorkspaceManager(repo).versionableManager()
					.fetchCompleteState(versionableHandle, monitor);
		}
		return ClientFileStateFactory.create(repo, fVersionableChange.getVersionable().getItemType(), versionable);
	}

	@Override
	protected String getFile1Label(FileState remoteFileState, IProgressMonitor monitor) throws FileSystemException {
		// The base class's file name is wrapped in a message that marks it as the configuration
		// side.
		String fileName = super.getFile1Label(remoteFileState, monitor);
		return NLS.bind(Messages.OpenContentChangeInExternalCompareOperation_2, fileName);
	}

	@Override
	protected String getFile2Label(FileState remoteFileState, IProgressMonitor monitor) throws FileSystemException {
		// The base class's file name is wrapped in a message that marks it as the after side.
		String fileName = super.getFile2Label(remoteFileState, monitor);
		return NLS.bind(Messages.OpenContentChangeInExternalCompareOperation_1, fileName);
	}

	@Override
	protected String getAncestorLabel(FileState ancestorFileState, IProgressMonitor monitor) throws FileSystemException {
		String fileName = null;
		// A deleted ancestor takes the change's name instead of the base class's label and is
		// wrapped in a different message template.
		if (ancestorFileState.isDeleted()) {
			fileName = getName();
		} else {
			fileName = super.getAncestorLabel(ancestorFileState, monitor);
		}
		return ancestorFileState.isDeleted() ? NLS.bind(Messages.OpenConflictInExternalCompareOperation_13, fileName)
				: NLS.bind(Messages.OpenContentChangeInExternalCompareOperation_0, fileName);
	}

	@Override
	protected IShareable getShareable(IProgressMonitor monitor) {
		try {
			// A change with no configuration state has no local file to map to, so no shareable is
			// looked up.
			if (fVersionableChange.getConfigurationState() == null) {
				return null;
			}
			return ComponentSyncUtil.findShareable(fWorkspace.getContextHandle(), fComponent,
					fVersionableChange.getConfigurationState(), monitor);
		} catch (FileSystemException e) {
			// A lookup failure is logged and treated as having no shareable, so the compare still
			// opens on fetched copies.
			StatusUtil.log(this, e);
			return null;
		}
	}

	@Override
	protected int folderNotSupported(Object file, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// The handler is given null rather than the file, together with the error message.
		return dilemmaHandler.mergeDoesNotSupportFolders(null, errorMessage);
	}

	@Override
	protected int nonExistantLocalFile(Object file1, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// The handler is again given null rather than the file.
		return dilemmaHandler.mergeHasNULLShareable(null, errorMessage);
	}

	@Override
	protected int nonExistantRemoteFile1(FileState file1, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// Both remote-file cases use the same handler method and differ only in which state they
		// pass.
		return dilemmaHandler.mergeHasNonExistantRemoteFile(file1, errorMessage);
	}

	@Override
	protected int nonExistantRemoteFile2(FileState file2, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		return dilemmaHandler.mergeHasNonExistantRemoteFile(file2, errorMessage);
	}

	@Override
	protected String[] getCommand(String command, String localFilePath, String localLabel, String file2FilePath,
			String file2Label, String ancestorFilePath, String ancestorLabel, String mergeFilePath, String mergeLabel) {
		// localFilePath receives file 1's path, which is either the local shareable's path or the
		// fetched copy.
		return ExternalCompareToolsUtil.get3WayCommand(command, localFilePath, localLabel, file2FilePath, file2Label,
				ancestorFilePath, ancestorLabel, mergeFilePath, mergeLabel);
	}

	private String[] get2WayCommand(String command, String localFilePath, String localLabel, String file2FilePath,
			String file2Label, String mergeFilePath, String mergeLabel) {
		// Same argument order as the three-way builder, minus the ancestor path and label.
		return ExternalCompareToolsUtil.get2WayCommand(command, localFilePath, localLabel, file2FilePath, file2Label,
				mergeFilePath, mergeLabel);
	}
}
