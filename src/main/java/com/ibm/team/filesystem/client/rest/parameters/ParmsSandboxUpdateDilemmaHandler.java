package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsSandboxUpdateDilemmaHandler implements IParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsDeletedContentDilemmaHandler deletedContentDilemmaHandler;

	public ParmsSandboxUpdateDilemmaHandler() {
	}
}
