package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsAcceptChangeSets implements IParameterWrapper {

	public String[] changeSetItemIds;
	public ParmsChangeSet[] changeSets;
	public ParmsWorkspace workspace;

	public ParmsAcceptChangeSets() {
	}
}
