/*
 * Parameter wrapper for resuming change sets, given by item id, in a workspace.
 * activeChangeSetsOverlapDirection appears both here and in the nested resume handler, and this
 * class does nothing to reconcile the two.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsResumeChangeSets implements IParameterWrapper {

	public String activeChangeSetsOverlapDirection;
	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public String[] changeSetItemIds;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;
	public ParmsResumeDilemmaHandler resumeDilemmaHandler;
	public ParmsWorkspace workspace;

	public ParmsResumeChangeSets() {
	}
}
