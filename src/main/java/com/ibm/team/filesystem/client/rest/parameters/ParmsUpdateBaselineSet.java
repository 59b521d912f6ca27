/*
 * Parameter wrapper naming a baseline set, its new name and comment, and a promotion workspace.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsUpdateBaselineSet implements IParameterWrapper {

	public ParmsBaselineSet baselineSet;
	public String comment;
	public String name;
	public ParmsWorkspace promotionWorkspace;

	public ParmsUpdateBaselineSet() {
	}
}
