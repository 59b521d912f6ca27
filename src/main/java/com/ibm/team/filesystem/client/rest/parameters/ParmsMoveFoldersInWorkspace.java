/*
 * Batches folder moves within a component, moves across components and folder renames, with
 * handlers for backups, pending changes and out-of-sync sandboxes and an optional refresh first.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsMoveFoldersInWorkspace implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsMoveAcrossComponentRequest[] moveAcrossComponentRequests;
	public ParmsMoveWithinComponentRequest[] moveWithinComponentRequests;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	/**
	 * The validate method of ParmsPreOperationRefresh is empty, so no refreshMode is rejected.
	 */
	public ParmsPreOperationRefresh preoperationRefresh;
	public ParmsRenameFolderRequest[] renameFolderRequests;

	public ParmsMoveFoldersInWorkspace() {
	}
}
