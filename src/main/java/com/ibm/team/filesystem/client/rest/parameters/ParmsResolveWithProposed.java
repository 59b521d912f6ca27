/*
 * Parameter wrapper for resolving conflicts in a workspace with proposed resolutions, together
 * with the backup and missing-required-changes handlers and the out-of-sync instructions.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsResolveWithProposed implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsConflictsToResolveWithProposed[] conflictsToResolve;
	public String missingRequiredChangesDilemmaHandler;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsWorkspace workspace;

	public ParmsResolveWithProposed() {
	}
}
