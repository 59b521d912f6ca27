package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsPendingChangesDilemmaHandler implements IParameterWrapper {

	public ParmsCommitDilemmaHandler commitDilemmaHandler;
	public String pendingChangesInstruction;

	public ParmsPendingChangesDilemmaHandler() {
	}
}
