/*
 * A dilemma handler that answers every compare or merge dilemma with a fixed integer code and
 * never asks the user. Each callback only passes its message to the trace helper and returns its
 * constant. Folder, move, unloaded-component and delete-to-delete cases answer 1, a conflict with
 * a null shareable answers 2, and missing files, deleted states, evil twins and content-type or
 * line-delimiter mismatches answer 0. Tracing depends on the jazz.scm.externalCompare.trace system
 * property, and getDefault hands out one lazily created shared instance.
 */
package com.ibm.team.filesystem.rcp.core.internal.externalcompare;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IConflictItem;
import com.ibm.team.repository.common.TeamRepositoryException;

/*
 * The default dilemma handler for Open in External Compare operations
 */
public class OpenInExternalCompareDilemmaHandler extends DilemmaHandler {
    /**
     * Read once, when each instance is constructed. Boolean.parseBoolean is true only for the text
     * "true" in any letter case, so an absent property or any other value leaves tracing off.
     */
    private final boolean TRACE = Boolean.parseBoolean(System.getProperty("jazz.scm.externalCompare.trace", Boolean.toString(false))); //$NON-NLS-1$
    
    /**
     * Holds the shared handler; it stays null until getDefault is first called.
     */
    private static OpenInExternalCompareDilemmaHandler instance;

    // Do the traditional singleton pattern in all it's ugly glory!
    public static OpenInExternalCompareDilemmaHandler getDefault() {
        // The first call creates the instance and every later call returns that same object, so
        // the trace property is read only once for callers that go through getDefault.
        if (instance == null) {
            instance = new OpenInExternalCompareDilemmaHandler();
        }
        return instance;
    }

    /**
     * The three folder callbacks (local, remote and merge) all answer 1, while the missing-file
     * and mismatch callbacks answer 0. The chosen code goes back to the operation that raised the
     * dilemma.
     */
    public int foldersNotSupportedInLocalCompare(IShareable directory, String message) {
        TRACE(message);
        return 1;
    }
    public int localFileDoesNotExistInLocalCompare(IShareable file, String message) {
        TRACE(message);
        return 0;
    }
    /**
     * The local compare's remote side and the deleted left or right states in a remote compare all
     * answer 0, the same as a missing local file.
     */
    public int remoteFileDoesNotExistInLocalCompare(FileState file1State, String message) {
        TRACE(message);
        return 0;
    }

    public int differentContentTypeInLocalCompare(IShareable file, FileState file1, String message)
	    throws TeamRepositoryException {
        TRACE(message);
        return 0;
    }
    public int differentLineDelimitersInLocalCompare(IShareable localFile, FileState remoteFileState, String message)
	    throws TeamRepositoryException {
        TRACE(message);
        return 0;
    }

    public int foldersNotSupportedInRemoteCompare(FileState directoryState, String message) {
        TRACE(message);
        return 1;
    }
    public int deletedLeftFileStateInRemoteCompare(FileState leftState, String message) {
        TRACE(message);
        return 0;
    }
    public int deletedRightFileStateInRemoteCompare(FileState rightState, String message) {
        TRACE(message);
        return 0;
    }
    /**
     * A file that was moved but kept its state is answered like a folder, with 1, rather than like
     * a missing file.
     */
    public int filesMovedButDidNotChangeStatesInRemoteCompare(FileState leftFileState, FileState rightFileState, String message)
	    throws TeamRepositoryException {
        TRACE(message);
        return 1;
    }
    public int differentContentTypeInRemoteCompare(FileState leftFileState, String leftFileEndingWithPath, FileState rightFileState, String rightFileEndingWithPath, String message)
            throws TeamRepositoryException {
        TRACE(message);
        return 0;
    }
    public int differentLineDelimitersInRemoteCompare(FileState leftFileState, String leftFileEndingWithPath, FileState rightFileState, String rightFileEndingWithPath, String message)
            throws TeamRepositoryException {
        TRACE(message);
        return 0;
    }

    public int mergeDoesNotSupportFolders(IConflictItem conflict, String message) {
        TRACE(message);
        return 1;
    }

    public int mergeIsAMoveConflict(IConflictItem conflict, String message) throws TeamRepositoryException {
        TRACE(message);
        return 1;
    }

    /**
     * An unloaded component and a delete-to-delete conflict both answer 1, the same as a move
     * conflict.
     */
    public int mergeHasUnloadedComponent(IComponentSyncContext syncCtx, String message)
		    throws TeamRepositoryException {
        TRACE(message);
        return 1;
    }
    public int mergeIsDeleteToDeleteConflict(IConflictItem conflict, String message) throws TeamRepositoryException {
        TRACE(message);
        return 1;
    }

    /**
     * This is the only callback that answers 2, so a conflict without a shareable gets a code
     * different from both other answers.
     */
    public int mergeHasNULLShareable(IConflictItem conflict, String message) {
        TRACE(message);
        return 2;
    }

    public int mergeHasNonExistantLocalFile(IShareable localFile, String message) {
        TRACE(message);
        return 0;
    }

    /**
     * An evil-twin conflict answers 0, the same as the missing-file merge cases that follow.
     */
    public int mergeInvolesAnEvilTwin(IConflictItem conflict, String message) {
        TRACE(message);
        return 0;
    }

    public int mergeHasNonExistantRemoteFile(FileState remoteFile, String message) {
        TRACE(message);
        return 0;
    }

    public int mergeHasNonExistantAncestorFile(FileState ancestorFile, String message) {
        TRACE(message);
        return 0;
    }

    public int mergeFilesHaveDifferentContentTypes(IShareable local, FileState remote, FileState ancestor, String message) throws TeamRepositoryException {
        TRACE(message);
        return 0;
    }

    public int mergeFilesHaveDifferentLineDelimiters(IShareable local, FileState remote, FileState ancestor, String message) throws TeamRepositoryException {
        TRACE(message);
        return 0;
    }
    
    /**
     * Prints to standard output only when the trace property was enabled. The message is
     * concatenated as given, so a null message prints as "null".
     */
    private void TRACE(String message) {
        if (TRACE) {
            System.out.println("OpenInExternalCompareDilemmaHandler dilemma message: " + message); //$NON-NLS-1$
        }
    }
}
