/*
 * Holds two string instructions for a deliver: one about flowing components, one about flowing to
 * a non-default target.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsDeliverDilemmaHandler implements IParameterWrapper {

	public String flowComponents;
	public String flowToNonDefault;

	public ParmsDeliverDilemmaHandler() {
	}
}
