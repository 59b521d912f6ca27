/*
 * Names projects to delete in a sandbox, whether to delete their content, and the backup and
 * out-of-sync handlers; deleteContent is a Boolean and may stay null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsDeleteFoldersInWorkspace implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public Boolean deleteContent;
	public ParmsOutOfSyncInstructions outOfSyncInstructions;
	public String[] projectsToDelete;
	public String sandboxPath;

	public ParmsDeleteFoldersInWorkspace() {
	}
}
