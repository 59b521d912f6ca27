/*
 * Parameter wrapper for suspending change sets, given by item id, in a workspace, with the backup
 * and pending-changes handlers and the out-of-sync instructions.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsSuspendChangeSets implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public String[] changeSetItemIds;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	public ParmsWorkspace workspace;

	public ParmsSuspendChangeSets() {
	}
}
