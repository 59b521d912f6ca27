/*
 * Groups the component changes for a workspace with the handlers for backups, pending changes and
 * out-of-sync sandboxes; ParmsPutWorkspace carries it in configurationChanges.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsConfigurationChanges implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsComponentChange[] components;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsPendingChangesDilemmaHandler pendingChangesDilemmaHandler;

	public ParmsConfigurationChanges() {
	}
}
