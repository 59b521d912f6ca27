package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.filesystem.client.internal.rest.IValidatingParameterWrapper;

public class ParmsUpdateDilemmaHandler implements IValidatingParameterWrapper {

	public ParmsUpdateDilemmaHandler() {
	}

	/**
	 * The handler carries no field, so there is nothing to check.
	 */
	public void validate(String requestName, Object... path) {
	}
}
