package com.ibm.team.integration.lqe.lib.resourcegroups;

/**
 * Thrown when a resource group, or its permissions, is not in the store.
 */
public class ResourceNotFoundException extends ResourceGroupException {

	private static final long serialVersionUID = 1L;

	public ResourceNotFoundException(Throwable cause) {
		super(cause);
	}
}
