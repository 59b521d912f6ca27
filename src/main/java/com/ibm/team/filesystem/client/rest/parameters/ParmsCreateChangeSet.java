/*
 * Asks for a commented change set in a workspace; current is a Boolean, so it may be left null.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsCreateChangeSet implements IParameterWrapper {

	public String comment;
	public Boolean current;
	public ParmsWorkspace workspace;

	public ParmsCreateChangeSet() {
	}
}
