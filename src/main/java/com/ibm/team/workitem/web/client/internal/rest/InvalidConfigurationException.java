package com.ibm.team.workitem.web.client.internal.rest;

import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;

/**
 * Thrown when there is an invalid configuration.
 * 
 */
public class InvalidConfigurationException extends TeamRepositoryException {

	/**
	 * Package-private, so instances come from TeamRepositoryExceptionFactory or this package.
	 */
	InvalidConfigurationException(TeamRepositoryExceptionData data) {
		super(data);
	}

}
