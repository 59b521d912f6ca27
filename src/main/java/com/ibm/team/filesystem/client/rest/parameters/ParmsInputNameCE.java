/*
 * Carries one input id, null until set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsInputNameCE implements IParameterWrapper {

	public String inputID;

	public ParmsInputNameCE() {
	}
}
