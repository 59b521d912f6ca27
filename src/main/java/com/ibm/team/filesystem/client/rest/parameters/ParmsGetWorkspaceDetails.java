/*
 * Batches several ParmsGetWorkspace requests, each with its own include and refresh flags.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetWorkspaceDetails implements IParameterWrapper {

	public ParmsGetWorkspace[] workspaces;

	public ParmsGetWorkspaceDetails() {
	}
}
