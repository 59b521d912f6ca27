package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsWorkspaceComponentReplaceWithBaseline implements IParameterWrapper {

	public ParmsBaseline baseline;
	public ParmsWorkspace workspace;

	public ParmsWorkspaceComponentReplaceWithBaseline() {
	}
}
