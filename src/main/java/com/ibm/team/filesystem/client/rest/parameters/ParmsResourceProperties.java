/*
 * Parameter wrapper holding full resource paths and a computeFully flag.
 */
package com.ibm.team.filesystem.client.rest.parameters;

import com.ibm.team.repository.common.transport.IParameterWrapper;

public class ParmsResourceProperties implements IParameterWrapper {

	public boolean computeFully;
	public String[] fullResourcePaths;

	public ParmsResourceProperties() {
	}

	/**
	 * Stores both arguments as given, and the array is kept by reference rather than copied, so
	 * later changes to it show through.
	 */
	public ParmsResourceProperties(boolean computeFully, String[] fullResourcePaths) {
		this.computeFully = computeFully;
		this.fullResourcePaths = fullResourcePaths;
	}
}
