package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsOutOfSyncInstructions implements IParameterWrapper {

	public String outOfSyncNoPendingChanges;
	public String outOfSyncWithPendingChanges;
	public Boolean deleteRemovedShares;

	public ParmsOutOfSyncInstructions() {
	}
}
