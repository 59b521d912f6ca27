/*
 * Parameter wrapper naming a baseline and the new name and comment for it.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUpdateBaseline implements IParameterWrapper {

	public ParmsBaseline baseline;
	public String comment;
	public String name;

	public ParmsUpdateBaseline() {
	}
}
