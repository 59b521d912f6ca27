package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsWorkspaceAccept implements IParameterWrapper {

	public ParmsWorkspace sourceWorkspace;
	public ParmsWorkspace workspace;

	public ParmsWorkspaceAccept() {
	}
}
