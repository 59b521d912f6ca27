package com.ibm.team.repository.common;

/**
 * Logging in failed.
 */
public class LoginFailureException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public LoginFailureException() {
		super();
	}

	public LoginFailureException(String message) {
		super(message);
	}

	public LoginFailureException(String message, Throwable cause) {
		super(message, cause);
	}

	public LoginFailureException(Throwable cause) {
		super(cause);
	}
}
