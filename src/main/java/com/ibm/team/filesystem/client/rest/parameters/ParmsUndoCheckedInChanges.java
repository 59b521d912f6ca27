/*
 * Parameter wrapper for undoing checked-in changes in a workspace, with one ParmsUndoChanges entry
 * per change set, a backup handler and out-of-sync instructions.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUndoCheckedInChanges implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsUndoChanges[] changesToUndo;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsWorkspace workspace;

	public ParmsUndoCheckedInChanges() {
	}
}
