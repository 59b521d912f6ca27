/*
 * Asks for a named, commented baseline set of a workspace; createNewBaselines is a primitive flag,
 * so it is false unless set.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCreateBaselineSet implements IParameterWrapper {

	public String comment;
	public boolean createNewBaselines;
	public String name;
	public ParmsWorkspace workspace;

	public ParmsCreateBaselineSet() {
	}
}
