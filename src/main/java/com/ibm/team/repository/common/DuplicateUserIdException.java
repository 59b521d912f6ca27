package com.ibm.team.repository.common;

/**
 * More than one user has the same user id.
 */
public class DuplicateUserIdException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public DuplicateUserIdException(String message) {
		super(message);
	}

	public DuplicateUserIdException(String message, Throwable cause) {
		super(message, cause);
	}
}
