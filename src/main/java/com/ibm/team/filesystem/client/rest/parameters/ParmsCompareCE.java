/*
 * Carries the request for postCompareCE: a component and the two contexts it is compared across.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCompareCE implements IParameterWrapper {

	public String component;
	public ParmsContext context1;
	public ParmsContext context2;

	public ParmsCompareCE() {
	}
}
