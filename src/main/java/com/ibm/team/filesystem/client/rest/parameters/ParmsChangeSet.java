package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsChangeSet implements IParameterWrapper {

	public String changeSetItemId;
	public String repositoryUrl;

	public ParmsChangeSet() {
	}
}
