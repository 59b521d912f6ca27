/*
 * Runs a two-way external compare between a local shareable and one remote file state. The
 * overrides give the base operation its inputs: getShareable returns the local side, getFile2State
 * returns the remote side, and getFile1State and getAncestorState both return null. Dilemma
 * callbacks are routed to the local-compare methods of the handler passed to the constructor. Each
 * of these casts getDilemmaHandler() to OpenInExternalCompareDilemmaHandler, so the handler must
 * be of that type. getCommand builds a two-way command only and drops the ancestor and result
 * arguments.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

import com.ibm.team.filesystem.client.FileSystemClientException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * A specialized form of an external compare that is between a local file and a remote file
 * @see AbstractOpenInExternalCompareOperation
 */
public class OpenShareableInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

    // This is the local file
    private IShareable shareable;
    // This is file 2
    private FileState remoteFileState;
    
    /**
     * Used to create the external command
     * @param externalCompareToolCommand
     * @param shareable
     * @param remoteFileState
     * @param defaultDilemmaHandler
     */
    public OpenShareableInExternalCompareOperation(
	    String externalCompareToolCommand, 
	    IShareable shareable,
	    FileState remoteFileState, 
	    OpenInExternalCompareDilemmaHandler defaultDilemmaHandler) {
	// The superclass keeps the handler. The dilemma methods below fetch it back through
	// getDilemmaHandler and cast it.
	super(externalCompareToolCommand, defaultDilemmaHandler);
	this.shareable = shareable;
	this.remoteFileState = remoteFileState;
    }

    @Override
    protected void exec(String[] execCommands, File[] filesToDelete) {
	// Passes true as the final flag to ExternalCompareToolsUtil, the same value execAndRefresh
	// passes.
	ExternalCompareToolsUtil.exec(execCommands, filesToDelete, true);
    }

    @Override
    protected void execAndRefresh(String[] execCommands, IShareable localShareable, File[] filesToDelete) {
	ExternalCompareToolsUtil.execAndRefresh(execCommands, localShareable, filesToDelete, true);
    }

    @Override
    protected String getName() {
	// Prefers the last path segment of the local shareable and uses the remote state's name only
	// when there is no shareable. At least one of the two must be non-null.
	if (shareable != null) {
	    return shareable.getFullPath().lastSegment();
	}
	return remoteFileState.getPath().getName();
    }

    @Override
    protected IShareable getShareable(IProgressMonitor monitor) {
	return shareable;
    }

    /**
     * The first side of this compare is the local shareable from getShareable, so it has no remote
     * state. nonExistantRemoteFile1 expects this null.
     */
    @Override
    protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
	// not used
	return null;
    }
    
    @Override
    protected String getFile2Label(FileState file2, IProgressMonitor monitor)
	    throws FileSystemClientException {
	// Splits the monitor into two equal units, one for the base label and one for the share
	// lookup. Unlike getName, this requires a non-null shareable.
	SubMonitor progress = SubMonitor.convert(monitor, 2);
	String file2Label = super.getFile2Label(file2, progress.newChild(1));
	
	String connection = shareable.getShare(progress.newChild(1)).getSharingDescriptor().getConnectionName();
	// Combines the base label with the connection name of the shareable's sharing descriptor
	// through the externalized message.
	return NLS.bind(Messages.OpenShareableInExternalCompareOperation_5, file2Label, new Object[] { connection });
    }

    @Override
    protected FileState getFile2State(IProgressMonitor monitor)
	    throws TeamRepositoryException, FileSystemClientException {
	return remoteFileState;
    }
    
    @Override
    protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemClientException {
	return null;
    }

    @Override
    protected int nonExistantLocalFile(Object file1, String message) {
	// Only an IShareable is sent to the handler. Any other object gets 2 directly.
	if (file1 instanceof IShareable) {
	    IShareable localShareable = (IShareable) file1;
	    return ((OpenInExternalCompareDilemmaHandler)getDilemmaHandler()).localFileDoesNotExistInLocalCompare(localShareable, message);
	}
	return 2;
    }

    @Override
    protected int nonExistantRemoteFile1(FileState fileState, String message) {
	// expected to be null
	return 2;
    }

    @Override
    protected int nonExistantRemoteFile2(FileState fileState, String message) {
	return ((OpenInExternalCompareDilemmaHandler)getDilemmaHandler()).remoteFileDoesNotExistInLocalCompare(fileState, message);
    }

    @Override
    protected int folderNotSupported(Object file, String message) {
	if (file instanceof IShareable) {
	    IShareable localShareable = (IShareable) file;
	    // A folder on the local side goes to the local-compare folder callback, which answers 1 in
	    // the default handler. Any other object gets 2.
	    return ((OpenInExternalCompareDilemmaHandler)getDilemmaHandler()).foldersNotSupportedInLocalCompare(localShareable, message);
	}
	return 2;
    }

    @Override
    protected int differentContentTypes(Object file1, FileState file2, FileState ancestor, String message)
	    throws TeamRepositoryException {
	// Ignores the file1 argument and the ancestor and passes the shareable field instead. The same
	// holds for differentLineDelimiters below.
	return ((OpenInExternalCompareDilemmaHandler)getDilemmaHandler()).differentContentTypeInLocalCompare(shareable, file2, message);
    }

    @Override
    protected int differentLineDelimiters(Object file1, FileState file2, FileState ancestor, String message)
	    throws TeamRepositoryException {
	return ((OpenInExternalCompareDilemmaHandler)getDilemmaHandler()).differentLineDelimitersInLocalCompare(shareable, file2, message);
    }

    @Override
    protected String[] getCommand(String command, String file1FilePath, String file1Label, String file2FilePath, String file2Label, String ancestorFilePath, String ancestorLabel, String resultFilePath, String resultLabel) {
	// Only the two file paths and labels reach the command. The ancestor and result arguments are
	// discarded.
	return ExternalCompareToolsUtil.get2WayCommand(command, file1FilePath, file1Label, file2FilePath, file2Label);
    }
    
    
}
