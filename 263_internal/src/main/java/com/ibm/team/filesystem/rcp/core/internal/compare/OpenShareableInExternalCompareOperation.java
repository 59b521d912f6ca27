/*
 * Runs a two-way external compare between a local shareable and a given remote file state by
 * filling in the hooks of the base compare operation. The local side comes from the shareable and
 * the remote side from the stored file state. The file1 and ancestor states are null, and the
 * command is built as a two-way compare, so no base file takes part. Each missing-file or folder
 * case goes to the dilemma handler from the constructor, cast to
 * OpenInExternalCompareDilemmaHandler, or returns a fixed code.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class OpenShareableInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

    /**
     * May be null: getName then falls back to the remote path, and getFile2Label keeps the default
     * connection name.
     */
    private IShareable shareable;
    private FileState remoteFileState;

    public OpenShareableInExternalCompareOperation(String applicationName,
            IShareable shareable, FileState remoteFileState,
            OpenInExternalCompareDilemmaHandler dilemmaHandler) {

        super(applicationName, dilemmaHandler);
        this.shareable = shareable;
        this.remoteFileState = remoteFileState;
    }

    @Override
    protected void exec(String[] execCommands, File[] directoriesToDelete) {
        // Delegates to the shared utility with the flag set to true. The refreshing variant below
        // passes the same flag.
        ExternalCompareToolsUtil.exec(execCommands, directoriesToDelete, true);
    }

    @Override
    protected void execAndRefresh(String[] execCommands, IShareable shareable, File[] directoriesToDelete) {
        ExternalCompareToolsUtil.execAndRefresh(execCommands, shareable, directoriesToDelete, true);
    }

    @Override
    protected String getName() {
        // The local name is preferred when a shareable exists. Otherwise the remote state must be
        // non-null, since its path is read.
        if (shareable != null)
            return shareable.getFullPath().getName();
        return remoteFileState.getPath().getName();
    }

    @Override
    protected IShareable getShareable(IProgressMonitor monitor) {
        return shareable;
    }

    @Override
    protected FileState getFile1State(IProgressMonitor monitor)
            throws TeamRepositoryException, FileSystemException {
        return null;
    }

    @Override
    protected String getFile2Label(FileState file2State, IProgressMonitor monitor) throws FileSystemException {
        // Two work units: one for the workspace label from the base class and one for looking up
        // the share.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        String workspaceName = super.getFile2Label(file2State, progress.newChild(1));
        // Default connection name, kept when there is no shareable or the shareable has no share.
        String connectionName = Messages.OpenShareableInExternalCompareOperation_0;
        if (shareable != null) {
            IShare share = shareable.getShare(progress.newChild(1));
            if (share != null) {
                connectionName = share.getSharingDescriptor().getConnectionName();
            }
        }
        // The label combines the workspace name from the base class with the connection name of
        // the share.
        return NLS.bind(Messages.OpenShareableInExternalCompareOperation_5, workspaceName, connectionName);
    }

    @Override
    protected FileState getFile2State(IProgressMonitor monitor)
            throws TeamRepositoryException, FileSystemException {
        return remoteFileState;
    }

    @Override
    protected FileState getAncestorState(IProgressMonitor monitor)
            throws TeamRepositoryException, FileSystemException {
        return null;
    }

    @Override
    protected int nonExistantLocalFile(Object shareable, String fullPath) {
        // Only IShareable inputs reach the handler. Any other object, including null, gets the
        // fixed code 2.
        if (shareable instanceof IShareable) {
            IShareable localPath = (IShareable) shareable;
            OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
            return dilemmaHandler.localFileDoesNotExistInLocalCompare(localPath, fullPath);
        }
        return 2;
    }

    @Override
    protected int nonExistantRemoteFile1(FileState file1State, String itemPath) {
        // Returns the fixed code 2 without asking the handler, because this compare never supplies
        // a file1 state.
        return 2;
    }

    @Override
    protected int nonExistantRemoteFile2(FileState file2State, String itemPath) {
        // The remote side is the stored remoteFileState, so the handler is asked how to proceed
        // when it is missing.
        OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
        return dilemmaHandler.remoteFileDoesNotExistInLocalCompare(file2State, itemPath);
    }

    @Override
    protected int folderNotSupported(Object shareable, String localPath) {
        // Same routing as nonExistantLocalFile: only an IShareable is passed to the handler, and
        // anything else gets 2.
        if (shareable instanceof IShareable) {
            IShareable sh = (IShareable) shareable;
            OpenInExternalCompareDilemmaHandler dilemmaHandler = (OpenInExternalCompareDilemmaHandler) getDilemmaHandler();
            return dilemmaHandler.foldersNotSupportedInLocalCompare(sh, localPath);
        }
        return 2;
    }

    @Override
    protected String[] getCommand(String commandLine, String localFile,
            String localWorkspaceName, String remoteFile,
            String remoteWorkspaceName, String baseFile,
            String baseWorkspaceName, String outputPath, String outputWorkspaceName) {
        // The base and output arguments are ignored, so only the local and remote files and their
        // workspace names reach the command.
        return ExternalCompareToolsUtil.get2WayCommand(commandLine, localFile, localWorkspaceName, remoteFile, remoteWorkspaceName);
    }

}
