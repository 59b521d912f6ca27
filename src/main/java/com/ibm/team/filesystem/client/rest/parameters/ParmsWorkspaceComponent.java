/*
 * Parameter wrapper naming a component by item id within a workspace, with no checks.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsWorkspaceComponent implements IParameterWrapper {

	public String componentItemId;
	public ParmsWorkspace workspace;

	public ParmsWorkspaceComponent() {
	}
}
