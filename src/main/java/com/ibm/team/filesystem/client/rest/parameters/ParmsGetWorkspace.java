/*
 * Asks for one workspace, optionally with its components and flow targets, and with a refresh
 * flag.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsGetWorkspace implements IParameterWrapper {

	public boolean includeComponents;
	public boolean includeFlowTargets;
	public boolean refresh;
	public ParmsWorkspace workspace;

	public ParmsGetWorkspace() {
	}

	/**
	 * Sets the workspace and both include flags but leaves refresh false; set it afterwards to ask
	 * for a refresh.
	 */
	public ParmsGetWorkspace(ParmsWorkspace workspace, boolean includeComponents, boolean includeFlowTargets) {
		this.workspace = workspace;
		this.includeComponents = includeComponents;
		this.includeFlowTargets = includeFlowTargets;
	}
}
