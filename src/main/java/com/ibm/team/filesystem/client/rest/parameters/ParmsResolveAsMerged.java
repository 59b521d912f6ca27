/*
 * Parameter wrapper listing the conflicts to resolve in a workspace, with the handlers and
 * out-of-sync instructions for dilemmas the resolve may raise. Two of the handlers are plain
 * strings and the rest are nested wrappers.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsResolveAsMerged implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsConflictsToResolve[] conflictsToResolve;
	public String missingRequiredChangesDilemmaHandler;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	public String unmergedChangesDilemmaHandler;
	public ParmsWorkspace workspace;

	public ParmsResolveAsMerged() {
	}
}
