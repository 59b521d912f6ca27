/*
 * Parameter wrapper for a batch of ParmsResourcePropertyChange entries that share the backup and
 * line delimiter dilemma handlers and the out-of-sync instructions.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsResourcePropertyUpdates implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsLineDelimiterDilemmaHandler lineDelimiterDilemmaHandler;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public ParmsResourcePropertyChange[] resourcePropertyChanges;

	public ParmsResourcePropertyUpdates() {
	}
}
