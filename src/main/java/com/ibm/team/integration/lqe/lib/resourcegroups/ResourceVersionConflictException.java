package com.ibm.team.integration.lqe.lib.resourcegroups;

/**
 * Thrown when the permissions of a resource group are written with a version that is no longer the
 * stored one (another writer changed them first), or are created when they already exist.
 */
public class ResourceVersionConflictException extends ResourceGroupException {

	private static final long serialVersionUID = 1L;

	public ResourceVersionConflictException(Throwable cause) {
		super(cause);
	}
}
