/*
 * Asks for the changes of a baseline by item id for an input id; incoming is false unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetBaselineChangesCE implements IParameterWrapper {

	public String baselineItemId;
	public boolean incoming;
	public String inputId;

	public ParmsGetBaselineChangesCE() {
	}
}
