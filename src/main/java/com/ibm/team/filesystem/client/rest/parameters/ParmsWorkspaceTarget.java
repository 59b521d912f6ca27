/*
 * Parameter wrapper pairing an active workspace with a target workspace; neither one is checked.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsWorkspaceTarget implements IParameterWrapper {

	public ParmsWorkspace activeWorkspace;
	public ParmsWorkspace targetWorkspace;

	public ParmsWorkspaceTarget() {
	}
}
