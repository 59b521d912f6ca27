package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;

public class ParmsSandboxUpdateDilemmaHandler implements IValidatingParameterWrapper {

	public ParmsBackupDilemmaHandler backupDilemmaHandler;
	public ParmsDeletedContentDilemmaHandler deletedContentDilemmaHandler;

	public ParmsSandboxUpdateDilemmaHandler() {
	}

	/**
	 * Either handler may be left out, and the operation takes any value of their fields, so there
	 * is nothing to check.
	 */
	public void validate(String requestName, Object... path) {
	}
}
