package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsWorkspaceReplaceWithSnapshot implements IParameterWrapper {

	public ParmsBaselineSet baselineSet;
	public ParmsWorkspace workspace;

	public ParmsWorkspaceReplaceWithSnapshot() {
	}
}
