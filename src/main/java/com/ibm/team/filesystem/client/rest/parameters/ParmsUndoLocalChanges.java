/*
 * Parameter wrapper for a batch of local undo requests, each naming its own sandbox and workspace,
 * that share one backup handler and the out-of-sync instructions.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUndoLocalChanges implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsUndoLocalChangesRequest[] undoRequests;

	public ParmsUndoLocalChanges() {
	}
}
