package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsPreOperationRefresh implements IParameterWrapper {

	public String refreshMode;

	public ParmsPreOperationRefresh() {
	}
}
