package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where the authentication token given for another repository is not valid there.
 */
public class InvalidAuthenticationTokenException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public InvalidAuthenticationTokenException(String message) {
		super(message);
	}
}
