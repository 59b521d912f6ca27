/*
 * Parameter wrapper holding an array of sandbox paths.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsSandboxes implements IParameterWrapper {

	public String[] sandboxPaths;

	public ParmsSandboxes() {
	}

	/**
	 * Keeps the caller's array itself, not a copy.
	 */
	public ParmsSandboxes(String[] sandboxPaths) {
		this.sandboxPaths = sandboxPaths;
	}
}
