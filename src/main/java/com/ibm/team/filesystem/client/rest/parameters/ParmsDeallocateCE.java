/*
 * Carries one input id, null until set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsDeallocateCE implements IParameterWrapper {

	public String inputID;

	public ParmsDeallocateCE() {
	}
}
