package com.ibm.team.integration.lqe.lib.resourcegroups;

/**
 * Thrown when a resource group, or its permissions, can't be read or stored.
 */
public class ResourceGroupException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceGroupException(Throwable cause) {
		super(cause);
	}
}
