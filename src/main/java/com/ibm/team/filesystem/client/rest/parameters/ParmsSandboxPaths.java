/*
 * Parameter wrapper holding the sandbox paths to resolve and a flag, false unless set, for
 * non-registered sandboxes.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsSandboxPaths implements IParameterWrapper {

	public boolean includeNonRegisteredSandboxes;
	public String[] pathsToResolve;

	public ParmsSandboxPaths() {
	}
}
