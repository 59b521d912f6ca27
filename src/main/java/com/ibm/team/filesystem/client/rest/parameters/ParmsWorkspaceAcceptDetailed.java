package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsWorkspaceAcceptDetailed implements IParameterWrapper {

	public String[] changeSetItemIds;
	public String[] componentItemIds;
	public ParmsWorkspace sourceWorkspace;
	public ParmsWorkspace workspace;
	public String[] baselineItemIds;

	public ParmsWorkspaceAcceptDetailed() {
	}
}
