/*
 * Batches baseline requests with the handlers for backups, baseline conflicts, out-of-sync
 * sandboxes and pending changes, plus an optional refresh before the operation.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCreateBaselines implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsCreateBaselineDilemmaHandler createBaselineDilemmaHandler;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	/**
	 * The validate method of ParmsPreOperationRefresh is empty, so any refreshMode passes.
	 */
	public ParmsPreOperationRefresh preoperationRefresh;
	public ParmsCreateBaselineRequest[] requests;

	public ParmsCreateBaselines() {
	}
}
