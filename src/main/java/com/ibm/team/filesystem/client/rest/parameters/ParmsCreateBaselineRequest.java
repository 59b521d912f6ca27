/*
 * Asks for one named, commented baseline of a component in a workspace; ParmsCreateBaselines holds
 * an array of these.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCreateBaselineRequest implements IParameterWrapper {

	public String comment;
	public String componentItemId;
	public String name;
	public ParmsWorkspace workspace;

	public ParmsCreateBaselineRequest() {
	}
}
