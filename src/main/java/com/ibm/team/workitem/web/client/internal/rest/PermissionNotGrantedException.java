package com.ibm.team.workitem.web.client.internal.rest;

import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;

/**
 * Thrown when a permission is required for some action.
 * 
 */
public class PermissionNotGrantedException extends TeamRepositoryException {

	/**
	 * Package-private, so instances come from TeamRepositoryExceptionFactory or this package.
	 */
	PermissionNotGrantedException(TeamRepositoryExceptionData data) {
		super(data);
	}

}
