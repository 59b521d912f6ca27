package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsWorkspaceReplaceWithWorkspace implements IParameterWrapper {

	public ParmsWorkspace sourceWorkspace;
	public ParmsWorkspace workspace;

	public ParmsWorkspaceReplaceWithWorkspace() {
	}
}
