package com.ibm.team.workitem.web.client.internal.rest;

import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;

/**
 * Thrown when there is an attempt to perform an operation on stale cached data.
 * 
 */
public class StaleDataException extends TeamRepositoryException {

	/**
	 * Package-private, so instances come from TeamRepositoryExceptionFactory or this package.
	 */
	StaleDataException(TeamRepositoryExceptionData data) {
		super(data);
	}

}
