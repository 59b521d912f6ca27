/*
 * Answers each compare or merge dilemma with a fixed integer code, printing the message to
 * standard output when tracing is on. The operations in this package cast their handler to this
 * type and return its answer, and getDefault gives them one shared instance. Answers of 0 let work
 * go on and 1 stops it, as OpenConflictInExternalCompareOperation.execute shows by continuing on 0
 * and cancelling on 1.
 */
package com.ibm.team.filesystem.rcp.core.internal.compare;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.operations.DilemmaHandler;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.repository.common.TeamRepositoryException;

public class OpenInExternalCompareDilemmaHandler extends DilemmaHandler {
	
	/**
	 * Read from the system property jazz.scm.externalCompare.trace once per instance, defaulting
	 * to false, so later changes to the property are not seen.
	 */
	private final boolean TRACE = Boolean.parseBoolean(System.getProperty("jazz.scm.externalCompare.trace", Boolean.toString(false))); //$NON-NLS-1$
	
	private static OpenInExternalCompareDilemmaHandler instance;

	/**
	 * Created on the first call and reused on every later one.
	 */
	public static OpenInExternalCompareDilemmaHandler getDefault() {
		if (instance == null) {
			instance = new OpenInExternalCompareDilemmaHandler();
		}
		return instance;
	}
	
	public int differentProperties(ComparePropertiesState comparison, String errorMessage) throws TeamRepositoryException {
		TRACE(errorMessage);
		return 0;
	}
	
	public int foldersNotSupportedInLocalCompare(IShareable shareable, String errorMessage) {
		TRACE(errorMessage);
		// Answers 1, unlike the local and remote missing-file cases, which answer 0.
		return 1;
	}
	
	public int localFileDoesNotExistInLocalCompare(IShareable shareable, String errorMessage) {
		TRACE(errorMessage);
		return 0;
	}
	
	public int remoteFileDoesNotExistInLocalCompare(FileState remoteFileState, String errorMessage) {
		TRACE(errorMessage);
		return 0;
	}

	public int foldersNotSupportedInRemoteCompare(FileState filestate,
			String errorMessage) {
		TRACE(errorMessage);
		return 1;
	}

	public int deletedLeftFileStateInRemoteCompare(FileState filestate,
			String errorMessage) {
		TRACE(errorMessage);
		return 0;
	}

	public int deletedRightFileStateInRemoteCompare(FileState filestate,
			String errorMessage) {
		TRACE(errorMessage);
		return 0;
	}

	public int filesMovedButDidNotChangeStatesInRemoteCompare(
			FileState leftState, FileState rightState, String errorMessage) throws TeamRepositoryException {
		TRACE(errorMessage);
		// Answers 1 when files moved without a change of state.
		return 1;
	}

	public int mergeDoesNotSupportFolders(IAbstractConflictItem conflict, String errorMessage) {
		TRACE(errorMessage);
		return 1;
	}

	public int mergeHasUnloadedComponent(IComponentSyncContext context, String errorMessage) throws TeamRepositoryException {
		TRACE(errorMessage);
		// The conflict merge turns this 1 into OperationCanceledException.
		return 1;
	}

	public int mergeIsDeleteToDeleteConflict(IAbstractConflictItem conflict, String errorMessage) throws TeamRepositoryException {
		TRACE(errorMessage);
		// The conflict merge turns this 1 into OperationCanceledException, so delete-delete
		// conflicts are not merged by default.
		return 1;
	}

	public int mergeHasNULLShareable(IAbstractConflictItem conflict, String errorMessage) {
		TRACE(errorMessage);
		// The only method here that answers 2.
		return 2;
	}
	
	public int mergeHasNonExistantLocalFile(IShareable shareable, String errorMessage) {
		TRACE(errorMessage);
		return 0;
	}
	
	public int mergeInvolesAnEvilTwin(IAbstractConflictItem conflict, String errorMessage) {
		TRACE(errorMessage);
		// 0 lets a conflict merge continue past the evil-twin check.
		return 0;
	}
	
	public int mergeHasNonExistantRemoteFile(FileState fileState, String errorMessage){
		TRACE(errorMessage);
		return 0;
	}
	
	public int mergeHasNonExistantAncestorFile(FileState fileState, String errorMessage) {
		TRACE(errorMessage);
		return 0;
	}
	
	private void TRACE(String message) {
		// Prints only when TRACE is true; otherwise the message is dropped.
		if(TRACE)
			System.out.println("OpenInExternalCompareDilemmaHandler dilemma message: " + message); //$NON-NLS-1$
	}
}
