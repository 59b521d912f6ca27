package com.ibm.team.repository.service.userregistry.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A user registry holds more than one user that matches what was asked for, where a single user
 * was expected.
 */
public class DuplicateUserException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public DuplicateUserException(String message) {
		super(message);
	}
}
