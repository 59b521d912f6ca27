/*
 * Opens two repository file states side by side in an external compare tool as a two-way compare,
 * with no common ancestor and no local shareable. The base operation gets both sides from the
 * states stored by the constructor, and gets their titles from the base label with the caller's
 * optional label text added. Deleted or folder items are passed to the dilemma handler's
 * remote-compare callbacks, and any other case returns a fixed code. The caller's labels are also
 * copied onto the properties state before the base class handles a properties difference.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.Messages;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import org.eclipse.core.runtime.IProgressMonitor;

public class OpenFileItemInExternalCompareOperation extends AbstractOpenInExternalCompareOperation {

    /**
     * Returned as the left and right sides; getName reads the left path without a null check, and
     * reads the right path only when the left name is empty.
     */
    private FileState leftFileState;
    private FileState rightFileState;
    /**
     * Optional text added after the base label; null and "" both mean the base label is used as it
     * is.
     */
    private String givenLeftLabel;
    private String givenRightLabel;

    public OpenFileItemInExternalCompareOperation(String command, FileState leftFileState, FileState rightFileState,
            OpenInExternalCompareDilemmaHandler dilemmaHandler) {
        // Uses no extra labels and does not wait.
        this(command, leftFileState, null, rightFileState, null, dilemmaHandler, false);
    }

    public OpenFileItemInExternalCompareOperation(String command, FileState leftFileState, String givenLeftLabel, FileState rightFileState, String givenRightLabel,
            OpenInExternalCompareDilemmaHandler dilemmaHandler) {
        this(command, leftFileState, givenLeftLabel, rightFileState, givenRightLabel, dilemmaHandler, false);
    }

    public OpenFileItemInExternalCompareOperation(String command, FileState leftFileState, String givenLeftLabel, FileState rightFileState, String givenRightLabel,
            OpenInExternalCompareDilemmaHandler dilemmaHandler, boolean wait) {
        // The wait flag is handed to the base class, which keeps it.
        super(command, dilemmaHandler, wait);

        this.leftFileState = leftFileState;
        this.rightFileState = rightFileState;
        this.givenLeftLabel = givenLeftLabel;
        this.givenRightLabel = givenRightLabel;
    }

    @Override
    protected String getFile1Label(FileState fileState, IProgressMonitor monitor) throws FileSystemException {
        String version = super.getFile1Label(fileState, monitor);
        
        // The given text is joined to the base label with no separator, so base label "A" and
        // given text "B" bind the single argument "AB" into the message.
        if (givenLeftLabel != null && !givenLeftLabel.equals("")) { //$NON-NLS-1$
            version = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, version + givenLeftLabel);
        } else {
            // With no given text the same message is used, bound to the base label alone.
            version = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, version);
        }
        return version;
    }


    @Override
    protected String getFile2Label(FileState fileState, IProgressMonitor monitor) throws FileSystemException {
        String version = super.getFile2Label(fileState, monitor);
        
        // Same rule as the left side, using the right-hand given label.
        if (givenRightLabel != null && !givenRightLabel.equals("")) { //$NON-NLS-1$
            version = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, version + givenRightLabel);
        } else {
            version = NLS.bind(Messages.OpenFileItemInExternalCompareOperation_4, version);
        }
        return version;
    }

    
    @Override
    protected FileState getFile1State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        return leftFileState;
    }

    @Override
    protected FileState getFile2State(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        return rightFileState;
    }
    
    @Override
    protected FileState getAncestorState(IProgressMonitor monitor) throws TeamRepositoryException, FileSystemException {
        // A null ancestor keeps this a two-way compare.
        return null;
    }


    @Override
    protected String getName() {
        // Tries the left path's name, then the right path's name, and uses a fixed message only
        // when both names are empty.
        String value = leftFileState.getPath().getName();
        if (value.length() == 0) {
            value = rightFileState.getPath().getName();
        }
        if (value.length() == 0) {
            value = Messages.OpenFileItemInExternalCompareOperation_1;
        }
        return value;
    }
    
    @Override
    protected IShareable getShareable(IProgressMonitor monitor) {
        // There is no local file in this compare, so the local-file hook below returns a fixed
        // code without asking the handler.
        return null;
    }

    @Override
    protected int nonExistantLocalFile(Object toCheck, String compareDescr) {
        return 2;
    }

    @Override
    protected int nonExistantRemoteFile1(FileState remote, String compareDescr) {
        // The cast holds because the constructors accept only an
        // OpenInExternalCompareDilemmaHandler and pass it to the base.
        OpenInExternalCompareDilemmaHandler currentDilemmaHandler = (OpenInExternalCompareDilemmaHandler)getDilemmaHandler();
        return currentDilemmaHandler.deletedLeftFileStateInRemoteCompare(remote, compareDescr);
    }

    @Override
    protected int nonExistantRemoteFile2(FileState remote, String compareDescr) {
        OpenInExternalCompareDilemmaHandler currentDilemmaHandler = (OpenInExternalCompareDilemmaHandler)getDilemmaHandler();
        return currentDilemmaHandler.deletedRightFileStateInRemoteCompare(remote, compareDescr);
    }

    @Override
    protected int folderNotSupported(Object toCheck, String compareDescr) {
        // Only FileState items go to the handler; any other object gets the fixed code 2.
        if (toCheck instanceof FileState) {
            FileState file = (FileState)toCheck;
            OpenInExternalCompareDilemmaHandler currentDilemmaHandler = (OpenInExternalCompareDilemmaHandler)getDilemmaHandler();
            return currentDilemmaHandler.foldersNotSupportedInRemoteCompare(file, compareDescr);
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

    @Override
    protected int differentProperties(ComparePropertiesState state, String compareDescr) throws TeamRepositoryException {
        // The given labels, which may be null, are set before the base call so that the base check
        // sees them.
        state.setLeftLabel(givenLeftLabel);
        state.setRightLabel(givenRightLabel);
        return super.differentProperties(state, compareDescr);
    }
}
