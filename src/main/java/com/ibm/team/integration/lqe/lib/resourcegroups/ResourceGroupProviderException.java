package com.ibm.team.integration.lqe.lib.resourcegroups;

/**
 * Thrown when a resource group provider fails to give the resource groups.
 */
public class ResourceGroupProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceGroupProviderException(Throwable cause) {
		super(cause);
	}
}
