/*
 * Asks for the changes of one component by item id for an input id; incoming stays false unless
 * set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetChangedComponentCE implements IParameterWrapper {

	public String componentItemId;
	public boolean incoming;
	public String inputId;

	public ParmsGetChangedComponentCE() {
	}
}
