/*
 * Compares a local shareable with a repository file state in an external tool as a two-way compare
 * with no ancestor. Side 1 is the local shareable from getShareable, so getFile1State returns
 * null, and side 2 is the stored remote state. The launch hooks choose between a blocking run,
 * which records the tool's return value in commandReturnValue, and a non-blocking run, based on
 * the wait flag. Missing or folder items are passed to the handler's local-compare callbacks, and
 * other cases return a fixed code.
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
     * May be null; getName then uses the remote path, and getFile2Label keeps its default
     * workspace text.
     */
    private final IShareable shareable;
    private final FileState remoteFileState;


    public OpenShareableInExternalCompareOperation(String command, IShareable shareable, FileState remoteFileState,
            OpenInExternalCompareDilemmaHandler dilemmaHandler) {
        this(command, shareable, remoteFileState, dilemmaHandler, false);
    }

    public OpenShareableInExternalCompareOperation(String command, IShareable shareable, FileState remoteFileState,
            OpenInExternalCompareDilemmaHandler dilemmaHandler, boolean wait) {
        super(command, dilemmaHandler, wait);

        this.shareable = shareable;
        this.remoteFileState = remoteFileState;
    }


    @Override
    protected void exec(String[] commands, File[] toDelete) {
        if (wait) {
            commandReturnValue = ExternalCompareToolsUtil.execAndWait(commands, toDelete, true);
        } else {
            ExternalCompareToolsUtil.exec(commands, toDelete, true);
        }
    }

    @Override
    protected void execAndRefresh(String[] commands, IShareable shareable, File[] toDelete) {
        // Same wait split as exec, but through the refresh variants, which also get the shareable.
        if (wait) {
            commandReturnValue = ExternalCompareToolsUtil.execWaitAndRefresh(commands, shareable, toDelete, true, null);
        } else {
            ExternalCompareToolsUtil.execAndRefresh(commands, shareable, toDelete, true, null);
        }
    }


    @Override
    protected String getName() {
        // The local name is used when a shareable exists, and the remote path name otherwise.
        if (shareable != null) {
            return shareable.getFullPath().getName();
        } else {
            return remoteFileState.getPath().getName();
        }
    }

    @Override
    protected IShareable getShareable(IProgressMonitor monitor) {
        return shareable;
    }

    @Override
    protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        // Side 1 has no repository state; in this operation it is the shareable from getShareable.
        return null;
    }

    @Override
    protected String getFile2Label(FileState fileState, IProgressMonitor monitor) throws FileSystemException {
        // Two units of work: one for the base label and one for looking up the share.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        String version = super.getFile2Label(fileState, progress.newChild(1));
        
        // Default text, replaced only when a shareable has a share; the message then binds two
        // arguments, the version label and this workspace text.
        String workspace = Messages.OpenShareableInExternalCompareOperation_0;
        if (shareable != null) {
            IShare share = shareable.getShare(progress.newChild(1));
            if (share != null) {
                workspace = share.getSharingDescriptor().getConnectionName();
            }
        }
        
        version = NLS.bind(Messages.OpenShareableInExternalCompareOperation_5, version, workspace);
        return version;
    }

    @Override
    protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        return remoteFileState;
    }
    
    @Override
    protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        return null;
    }

    @Override
    protected int nonExistantLocalFile(Object toCheck, String compareDescr) {
        // Only IShareable items reach the handler; any other object gets the fixed code 2.
        if (toCheck instanceof IShareable) {
            IShareable shareable = (IShareable)toCheck;
            OpenInExternalCompareDilemmaHandler currentDilemmaHandler = (OpenInExternalCompareDilemmaHandler)getDilemmaHandler();
            return currentDilemmaHandler.localFileDoesNotExistInLocalCompare(shareable, compareDescr);
        } else {
            return 2;
        }
    }

    @Override
    protected int nonExistantRemoteFile1(FileState remote, String compareDescr) {
        // Returns the fixed code 2 without asking the handler, because side 1 is the local
        // shareable and not a remote state.
        return 2;
    }

    @Override
    protected int nonExistantRemoteFile2(FileState remote, String compareDescr) {
        // The cast holds because the constructors accept only this handler type.
        OpenInExternalCompareDilemmaHandler currentDilemmaHandler = (OpenInExternalCompareDilemmaHandler)getDilemmaHandler();
        return currentDilemmaHandler.remoteFileDoesNotExistInLocalCompare(remote, compareDescr);
    }

    @Override
    protected int folderNotSupported(Object toCheck, String compareDescr) {
        // Folder cases reach the handler only for an IShareable; anything else gets 2.
        if (toCheck instanceof IShareable) {
            IShareable shareable = (IShareable)toCheck;
            OpenInExternalCompareDilemmaHandler currentDilemmaHandler = (OpenInExternalCompareDilemmaHandler)getDilemmaHandler();
            return currentDilemmaHandler.foldersNotSupportedInLocalCompare(shareable, compareDescr);
        } else {
            return 2;
        }
    }

    @Override
    protected String[] getCommand(String cmd, String local, String localTitle, String file2, String file2Title,
                                          String ancestor, String ancestorTitle, String merge, String mergeTitle) {
        // two-way compare: the ancestor is not passed on
        return ExternalCompareToolsUtil.get2WayCommand(cmd, local, localTitle, file2, file2Title, merge, mergeTitle);
    }
}
