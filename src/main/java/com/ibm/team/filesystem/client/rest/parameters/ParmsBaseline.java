package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsBaseline implements IParameterWrapper {

	public String repositoryUrl;
	public String baselineItemId;

	public ParmsBaseline() {
	}
}
