package com.ibm.rqm.integration.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where an integration service URI cannot be built, parsed or resolved.
 */
public class IntegrationServiceURIException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public IntegrationServiceURIException(String message) {
		super(message);
	}

	public IntegrationServiceURIException(String message, Throwable cause) {
		super(message, cause);
	}

	public IntegrationServiceURIException(Throwable cause) {
		super(cause);
	}
}
