/*
 * Carries the request for postAutoResolve: the workspace, the conflicts or conflicted items to
 * resolve, and the settings of each dilemma handler. The missing-required-changes handler is a
 * bare String, unlike the other handlers.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsAutoMerge implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsConflictsToResolve[] conflictsToResolve;
	public ParmsConflictedItemToResolve[] itemsToResolve;
	public String missingRequiredChangesDilemmaHandler;
	public ParmsMissingStorageMergerDilemmaHandler missingStorageMergerDilemmaHandler;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	public ParmsWorkspace workspace;

	public ParmsAutoMerge() {
	}
}
