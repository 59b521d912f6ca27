package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;

public class ParmsPreOperationRefresh implements IValidatingParameterWrapper {

	public String refreshMode;

	public ParmsPreOperationRefresh() {
	}

	/**
	 * The operation refreshes first when the mode is "complete" and takes any other mode (or none)
	 * as no refresh, so there is nothing to check.
	 */
	public void validate(String requestName, Object... path) {
	}
}
