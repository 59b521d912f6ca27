/*
 * Opens an external compare or merge for one versionable change: the first side is the
 * configuration state, the second is the after state, and the ancestor is the before state.
 * execute fetches the states, writes them through getRemoteFile, and uses the local shareable's
 * path as both the first side and the merge target when one is found. It builds either a three-way
 * or a two-way command and runs it, passing on the temporary directories it created. After the
 * tool saves, CheckinOnSaveOperation schedules a background check-in of the file into the current
 * patch's target change set, but only if the patch is still the same one.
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

public class OpenVersionableChangeInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

	private final IWorkspaceConnection fWorkspace;
	private final IComponentHandle fComponent;
	private final IVersionableChange fVersionableChange;
	/**
	 * When true, execute builds the three-way command with the ancestor; otherwise the ancestor is
	 * left out.
	 */
	private final boolean fUseThreeWayCompare;

	public OpenVersionableChangeInExternalCompareOperation(String commandLine, 
			IWorkspaceConnection workspace, IComponentHandle component, IVersionableChange versionableChange, 
			boolean useThreeWayCompare, OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		// Uses a wait flag of false.
		this(commandLine, workspace, component, versionableChange, useThreeWayCompare, dilemmaHandler, false);
	}
	
	public OpenVersionableChangeInExternalCompareOperation(String commandLine, 
			IWorkspaceConnection workspace, IComponentHandle component, IVersionableChange versionableChange, 
			boolean useThreeWayCompare, OpenInExternalCompareDilemmaHandler dilemmaHandler, boolean wait) {
		super(commandLine, dilemmaHandler, wait);
		fWorkspace = workspace;
		fComponent = component;
		fVersionableChange = versionableChange;
		fUseThreeWayCompare = useThreeWayCompare;
	}

    @Override
	protected IExternalCompareToolOperation getPostCompareOperation() {
    	// Each call builds a new check-in operation that records the current patch at that moment.
    	return getCheckinOnSaveOperation();
    }

	@Override
	protected void execute(IProgressMonitor monitor) throws FileSystemException,
			TeamRepositoryException {
	
    	// Weights: five units for each of the four lookups, 30 for writing the first side, and 10
    	// each for the second side and the ancestor.
    	SubMonitor progress = SubMonitor.convert(monitor, 100);
    	IShareable shareable = getShareable(progress.newChild(5));
    	FileState file1State = getFile1State(progress.newChild(5));
    	FileState remoteState = getFile2State(progress.newChild(5));
    	FileState ancestorState = getAncestorState(progress.newChild(5));
    	
		// Create the files to compare
    	AbstractOpenInExternalCompareOperation.RemoteFile file1 = getRemoteFile(1, file1State, progress.newChild(30));
    	// The label comes from the written configuration state even when the compare uses the
    	// local file's path.
    	String file1Label = file1.getLabel();
    	File file1TempSavedDir = file1.getTempSavedDir();
    	String file1FilePath = null;
    	// With no shareable, the tool gets the temporary copy of the configuration state;
    	// otherwise it gets the workspace file's OS path, so edits go to the real file.
    	if (shareable == null) {
    		file1FilePath = file1.getSavedFile().getAbsolutePath();
    	} else {
    		file1FilePath = shareable.getFullPath().toOSString();
    	}
    	
    	AbstractOpenInExternalCompareOperation.RemoteFile file2 = getRemoteFile(2, remoteState, progress.newChild(10));
    	String file2Label = file2.getLabel();
    	File file2TempSavedDir = file2.getTempSavedDir();
    	String file2FilePath = file2.getSavedFile().getAbsolutePath();
    	
    	String ancestorLabel = null;
    	File ancestorTempSavedDir = null;
    	String ancestorFilePath = null;
    	// Ancestor label, directory and path stay null when there is no ancestor state, and are
    	// passed on as null.
    	if (ancestorState != null) {
	    	AbstractOpenInExternalCompareOperation.RemoteFile ancestorFile = getRemoteFile(0, ancestorState, progress.newChild(10));
	    	ancestorLabel = ancestorFile.getLabel();
	    	ancestorTempSavedDir = ancestorFile.getTempSavedDir();
			ancestorFilePath = ancestorFile.getSavedFile().getAbsolutePath();
    	}
		
    	// The merge target is the local file when a shareable exists; otherwise the path stays
    	// empty and a fixed label is used.
    	String mergeFilePath = ""; //$NON-NLS-1$
    	String mergeLabel;
    	if (shareable != null) {
    		mergeFilePath = shareable.getFullPath().toOSString();
    		mergeLabel = NLS.bind(Messages.OpenContentChangeInExternalCompareOperation_3, mergeFilePath);
    	} else {
    		mergeLabel = Messages.OpenContentChangeInExternalCompareOperation_4;
    	}
    	
    	String[] execCommands;
    	// The two-way form drops the ancestor path and label but keeps the merge target.
    	if (fUseThreeWayCompare) {
    		execCommands = getCommand(commandLine, file1FilePath, file1Label,
    				file2FilePath, file2Label, ancestorFilePath, ancestorLabel, mergeFilePath,
    				mergeLabel);
    	} else {
    		execCommands = get2WayCommand(commandLine, file1FilePath, file1Label,
    				file2FilePath, file2Label, mergeFilePath,
    				mergeLabel);
    	}
    	
    	// Holds at most one temporary directory per written side; null directories are skipped.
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
    	// Only when there is a local shareable does the run go through execAndRefresh, which is
    	// given that shareable.
    	if (shareable == null) {
			exec(execCommands, directoriesToDelete.toArray(new File[directoriesToDelete.size()]));
    	} else {
    		execAndRefresh(execCommands, shareable, directoriesToDelete.toArray(new File[directoriesToDelete.size()]));
    	}
	}

	/**
	 * Records which patch was current when the compare opened, and after a save checks the file
	 * into that patch's target change set in a background job.
	 */
	private class CheckinOnSaveOperation implements IExternalCompareToolOperation {

		/**
		 * Stays null if there was no current patch at creation; the job then does nothing.
		 */
		private UUID originalCurrentPortId;
		
		public CheckinOnSaveOperation(ICurrentPatch currentPort) {
			if (currentPort != null) {
				originalCurrentPortId = currentPort.getSourceId();
			}
		}
		
		@Override
		public void doPostSaveOperation() {
	        Job job = new Job(Messages.OpenContentChangeInExternalCompareOperation_5) {
	
	            @Override
	            protected IStatus run(IProgressMonitor monitor) {
	        		// Reads the current patch again when the job runs, because it may have changed
	        		// since the compare opened.
	        		ICurrentPatch currentPort = fWorkspace.getCurrentPatch(fComponent);
	                
	                // Skips the check-in if there was no patch at the start, there is none now, or
	                // the source id differs, for example after another patch became current; OK is
	                // returned either way.
	                if (originalCurrentPortId == null || currentPort == null || 
	                		! currentPort.getSourceId().equals(originalCurrentPortId)) {
	                	return Status.OK_STATUS;
	                }
	                
	                // The operation gets the default commit dilemma handler and resolves
	                // repositories only through existing shared connections.
	                ICheckinOperation commitOp =
	                	IOperationFactory.instance.getCheckinOperation(CommitDilemmaHandler.getDefault(), IRepositoryResolver.EXISTING_SHARED);
					SubMonitor progress = SubMonitor.convert(monitor, 3);
					try {
						// The shareable is found through the change's versionable, not its
						// configuration state as in getShareable.
						final IShareable shareable = ComponentSyncUtil.findShareable(
								fWorkspace.getContextHandle(), fComponent, fVersionableChange.getVersionable(), progress.newChild(1));
						if (shareable != null) {
							ILocalChangeManager lcm = FileSystemCore.getSharingManager().getLocalChangeManager();
							IShare share = shareable.getShare(progress.newChild(1));
							// Pending local changes are synced for the share's connection and
							// component before check-in, and only when a share is found.
							if (share != null) {
								lcm.syncPendingChanges(share.getSharingDescriptor().getConnectionHandle(),
										share.getSharingDescriptor().getComponent(),
										shareable.getSandbox(),
										progress.newChild(1));
							}
							// The saved file goes into the target change set of the patch that is
							// current now, which the check above has matched to the recorded one.
							commitOp.requestCheckin(
	                			 	new IShareable[] {shareable},
	                			 	currentPort.getTargetChangeSet(),
	                			 	null,
	                			 	progress.newChild(1));
							commitOp.run(progress.newChild(1));
						}
					} catch (TeamRepositoryException e) {
						return FileSystemStatusUtil.getStatusFor(e);
					}
					return Status.OK_STATUS;
	            }
	            
	        };
	        // Runs as a system job, not a user job.
	        job.setUser(false);
	        job.schedule();
		}
	}
	
    private IExternalCompareToolOperation getCheckinOnSaveOperation() {
    	return new CheckinOnSaveOperation(fWorkspace.getCurrentPatch(fComponent));
    }
    
	@Override
	protected String getName() {
		return fVersionableChange.getName();
	}

    @Override
	protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException {
		// The before state of the change is used as the ancestor.
		IVersionableHandle versionableHandle = fVersionableChange.getBeforeState();
		return getFileState(versionableHandle, monitor);
	}
	
    @Override
    protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		// The configuration state is the change's current form in the workspace and is used as the
		// first side.
		IVersionableHandle versionableHandle = fVersionableChange.getConfigurationState();
		return getFileState(versionableHandle, monitor);
	}

    @Override
    protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		// The after state of the change is used as the second side.
		IVersionableHandle versionableHandle = fVersionableChange.getAfterState();
		return getFileState(versionableHandle, monitor);
	}

	/**
	 * A null handle gives a null versionable, but the factory still gets the item type from the
	 * change's versionable, so a missing state is still typed.
	 */
	private FileState getFileState(IVersionableHandle versionableHandle, IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
		ITeamRepository repo = fWorkspace.teamRepository();
		IVersionable versionable = null;
		if (versionableHandle != null) {
			versionable = SCMPlatform.getWorkspaceManager(repo).versionableManager().fetchCompleteState(versionableHandle, monitor);
		}
    	return ClientFileStateFactory.create(repo, fVersionableChange.getVersionable().getItemType(), versionable);
	}

    @Override
    protected String getFile1Label(FileState remoteFileState, IProgressMonitor monitor)
    		throws FileSystemException {
    	// Wraps the base first-side label in this operation's own message.
    	String fileName = super.getFile1Label(remoteFileState, monitor);
    	return NLS.bind(Messages.OpenContentChangeInExternalCompareOperation_2, fileName);
    }
    
    @Override
    protected String getFile2Label(FileState remoteFileState, IProgressMonitor monitor)
	    	throws FileSystemException {
    	String fileName = super.getFile2Label(remoteFileState, monitor);
    	return NLS.bind(Messages.OpenContentChangeInExternalCompareOperation_1, fileName);
    }

    @Override
    protected String getAncestorLabel(FileState ancestorFileState, IProgressMonitor monitor)
    		throws FileSystemException {
    	String fileName = null;
    	// For a deleted ancestor the label uses the change name instead of the base label.
    	if (ancestorFileState.isDeleted()) {
    		fileName = getName();
    	} else {
    		fileName = super.getAncestorLabel(ancestorFileState, monitor);
    	}
    	// A deleted ancestor and an existing one get different messages.
    	return ancestorFileState.isDeleted() ? 
    			NLS.bind(Messages.OpenConflictInExternalCompareOperation_13, fileName)
    			: NLS.bind(Messages.OpenContentChangeInExternalCompareOperation_0, fileName);
    }

    @Override
    protected IShareable getShareable(IProgressMonitor monitor) {
    	try {
    		// Without a configuration state there is nothing in the workspace to find, so there is
    		// no local shareable.
    		if (fVersionableChange.getConfigurationState() == null) {
    			return null;
    		}
			return ComponentSyncUtil.findShareable(fWorkspace.getContextHandle(), fComponent, fVersionableChange.getConfigurationState(), monitor);
		} catch (FileSystemException e) {
			StatusUtil.log(this, e);
		}
		return null;
    }
    
	@Override
	protected int folderNotSupported(Object file, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		// The merge dilemma is reported with no file, whatever was passed in.
		return dilemmaHandler.mergeDoesNotSupportFolders(null, errorMessage);
	}

	@Override
    protected int nonExistantLocalFile(Object file1, String errorMessage) {
	    OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
	    // Reports a missing local file as a merge with no shareable, passing null.
	    return dilemmaHandler.mergeHasNULLShareable(null, errorMessage);
    }
    
	@Override
    protected int nonExistantRemoteFile1(FileState file1, String errorMessage) {
	    OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
	    // Both missing-remote cases go to the same handler method.
	    return dilemmaHandler.mergeHasNonExistantRemoteFile(file1, errorMessage);
    }
    
	@Override
    protected int nonExistantRemoteFile2(FileState file2, String errorMessage) {
	    OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
	    return dilemmaHandler.mergeHasNonExistantRemoteFile(file2, errorMessage);
    }

	@Override
	protected String[] getCommand(String command, String localFilePath,
			String localLabel, String file2FilePath, String file2Label,
			String ancestorFilePath, String ancestorLabel,
			String mergeFilePath, String mergeLabel) {
		// Includes the ancestor path and label, unlike the two-way helper below.
		return ExternalCompareToolsUtil.get3WayCommand(command, localFilePath, localLabel, 
				file2FilePath, file2Label, ancestorFilePath, ancestorLabel, mergeFilePath, mergeLabel);
	}

	/**
	 * Used by execute when three-way compare is off.
	 */
	private String[] get2WayCommand(String command, String localFilePath,
			String localLabel,
			String file2FilePath,
			String file2Label,
			String mergeFilePath, String mergeLabel) {
		return ExternalCompareToolsUtil.get2WayCommand(command, localFilePath, localLabel, 
				file2FilePath, file2Label, mergeFilePath, mergeLabel);
	}
	
}
