package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsWorkspaceUpdateDilemmaHandler implements IParameterWrapper {

	public String activeChangeSetsDirection;
	public String activeChangeSetsOverlapDirection;
	public String componentFlowDirection;
	public String componentReplacementCandidatesDirection;
	public String disconnectedComponentsDirection;
	public String gapDirection;
	public String portInProgressDirection;
	public String staleDataDirection;

	public ParmsWorkspaceUpdateDilemmaHandler() {
	}
}
