/*
 * Gathers what to deliver, as change sets or baselines, whole components or whole workspaces, each
 * from a source to a target workspace, with the deliver, backup, pending changes and out-of-sync
 * handlers.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsDeliver implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsDeliverChangeSetsOrBaselines[] deliverChangeSetsOrBaselines;
	public ParmsDeliverComponents[] deliverComponents;
	public ParmsDeliverDilemmaHandler deliverDilemmaHandler;
	public ParmsDeliverWorkspace[] deliverWorkspaces;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	/**
	 * The validate method of ParmsPreOperationRefresh is empty, so no refreshMode is rejected.
	 */
	public ParmsPreOperationRefresh preoperationRefresh;
	public ParmsStructuredResultOptions structuredResultOptions;

	public ParmsDeliver() {
	}
}
