package com.ibm.team.repository.common;

/**
 * No user of the given user id is known.
 */
public class UnknownUserException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public UnknownUserException(String message) {
		super(message);
	}

	public UnknownUserException(String message, Throwable cause) {
		super(message, cause);
	}

	public UnknownUserException(Throwable cause) {
		super(cause);
	}
}
