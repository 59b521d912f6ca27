/*
 * Carries the request for getChangeSetsBaseline: a baseline, a component item id, and an active
 * and a target workspace, none of them checked here.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsChangeSetsBaseline implements IParameterWrapper {

	public ParmsWorkspace activeWorkspace;
	public ParmsBaseline baseline;
	public String componentItemId;
	public ParmsWorkspace targetWorkspace;

	public ParmsChangeSetsBaseline() {
	}
}
