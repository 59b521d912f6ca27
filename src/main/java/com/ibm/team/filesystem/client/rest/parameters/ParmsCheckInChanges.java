/*
 * Carries the request for postCheckInChanges. Resources can be given at top level through
 * sandboxPath and resourcesToCheckIn, or per sandbox through paths, whose entries carry those same
 * two fields. Versionables are given by id.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCheckInChanges implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsCommitDilemmaHandler commitDilemmaHandler;
	public String newChangeSetComment;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsCheckInShareablesRequest[] paths;
	public ParmsPreOperationRefresh preoperationRefresh;
	public String[] resourcesToCheckIn;
	public String sandboxPath;
	public String[] versionablesToCheckIn;
	public ParmsWorkspace workspace;

	public ParmsCheckInChanges() {
	}
}
