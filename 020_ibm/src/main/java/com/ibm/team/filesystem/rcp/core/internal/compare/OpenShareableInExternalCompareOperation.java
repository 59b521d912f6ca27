/*
 * Opens an external two-way compare between a local shareable and one remote file state. The base
 * operation takes its pieces from the overrides here: the local side comes from getShareable, the
 * second side is the remote state, and there is no first remote state and no ancestor. The second
 * side's label includes the connection name of the shareable's share, or a default context name.
 * When a file is missing or is a folder, the callbacks pass shareables to the local-compare
 * methods of the dilemma handler, and return the fixed value 2 for anything else.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class OpenShareableInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

	/**
	 * May be null; getName and getFile2Label both check for it before use.
	 */
	private final IShareable shareable;
	/**
	 * Becomes the second compare side, and gives the name when there is no shareable.
	 */
	private final FileState remoteFileState;

	public OpenShareableInExternalCompareOperation(String commandLine,
			IShareable shareable, FileState remoteFileState,
			OpenInExternalCompareDilemmaHandler dilemmaHandler) {
		// Uses a wait flag of false.
		this(commandLine, shareable, remoteFileState, dilemmaHandler, false);
	}
	
	public OpenShareableInExternalCompareOperation(String commandLine,
			IShareable shareable, FileState remoteFileState,
			OpenInExternalCompareDilemmaHandler dilemmaHandler, boolean wait) {
		super(commandLine, dilemmaHandler, wait);
		this.shareable = shareable;
		this.remoteFileState = remoteFileState;
	}

	@Override
	protected String getName() {
    	// The name is the last segment of the local full path if a shareable exists, otherwise of
    	// the remote state's path.
    	if (shareable != null) {
    		return shareable.getFullPath().getName();
    	}
    	return remoteFileState.getPath().getName();
	}

	@Override
    protected IShareable getShareable(IProgressMonitor monitor) {
    	return shareable;
    }
 
    @Override
    protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException,
    		FileSystemException {
    	// Gives no first remote state, so the local side is described only through getShareable.
    	return null;
    }
    
    @Override
    protected String getFile2Label(FileState fileState, IProgressMonitor monitor)
        	throws FileSystemException {
		// Two units of work: one for the base label, one for looking up the share.
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		String label = super.getFile2Label(fileState, progress.newChild(1));
		// The default context name stays in place when there is no shareable or it has no share.
		String contextName = Messages.OpenShareableInExternalCompareOperation_0;
		if (shareable != null) {
			IShare share = shareable.getShare(progress.newChild(1));
			if (share != null) {
				contextName = share.getSharingDescriptor().getConnectionName();
			}
		}
    	// The message combines the base label with the context name, either a connection name or
    	// the default.
    	return NLS.bind(Messages.OpenShareableInExternalCompareOperation_5, label,
    			new Object[] {contextName});
    }
    
    @Override
    protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException,
        	FileSystemException {
    	return remoteFileState;
    }

    @Override
    protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException,
        	FileSystemException {
    	// No ancestor, which fits the two-way command built in getCommand.
    	return null;
    }

    @Override
    protected int nonExistantLocalFile(Object file1, String errorMessage) {
    	// Only a shareable can be passed to the handler's local-compare method; any other object
    	// gets the fixed value 2.
    	if (file1 instanceof IShareable) {
    		IShareable shareable = (IShareable)file1;
    		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
    		return dilemmaHandler.localFileDoesNotExistInLocalCompare(shareable, errorMessage);
    	}
    	return 2;
    }
    
    @Override
	protected int nonExistantRemoteFile1(FileState file1, String errorMessage) {
		// Returns 2 without asking the handler, because this operation never supplies a first
		// remote state.
		return 2;
	}
    
    @Override
	protected int nonExistantRemoteFile2(FileState file2, String errorMessage) {
		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
		return dilemmaHandler.remoteFileDoesNotExistInLocalCompare(file2, errorMessage);
	}

	@Override
    protected int folderNotSupported(Object file, String errorMessage) {
    	if (file instanceof IShareable) {
    		IShareable shareable = (IShareable)file;
    		OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
    		return dilemmaHandler.foldersNotSupportedInLocalCompare(shareable, errorMessage);
    	}
    	return 2;
    }

	@Override
	protected String[] getCommand(String command, String localFilePath,
			String localLabel, String file2FilePath, String file2Label,
			String ancestorFilePath, String ancestorLabel,
			String mergeFilePath, String mergeLabel) {
		// The ancestor path and label are ignored, because the command is always two-way.
		return ExternalCompareToolsUtil.get2WayCommand(command, localFilePath, localLabel, 
				file2FilePath, file2Label, mergeFilePath, mergeLabel);
	}
    
}
