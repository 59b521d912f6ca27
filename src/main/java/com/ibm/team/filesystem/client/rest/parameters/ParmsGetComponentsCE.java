/*
 * Asks for the components of an input id; incoming stays false unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetComponentsCE implements IParameterWrapper {

	public boolean incoming;
	public String inputId;

	public ParmsGetComponentsCE() {
	}
}
