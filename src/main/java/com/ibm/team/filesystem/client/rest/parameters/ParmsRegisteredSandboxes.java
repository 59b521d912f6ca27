/*
 * Asks for the registered sandboxes; the one-argument constructor sets computeFully, which is
 * otherwise false.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsRegisteredSandboxes implements IParameterWrapper {

	public boolean computeFully;

	public ParmsRegisteredSandboxes() {
	}

	public ParmsRegisteredSandboxes(boolean computeFully) {
		this.computeFully = computeFully;
	}
}
