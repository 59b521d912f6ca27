package com.ibm.team.repository.common;

/**
 * The input given to an operation is not valid for it.
 */
public class BadInputException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public BadInputException(String message) {
		super(message);
	}

	public BadInputException(String message, Throwable cause) {
		super(message, cause);
	}
}
