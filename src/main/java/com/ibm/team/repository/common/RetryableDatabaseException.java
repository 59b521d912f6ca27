package com.ibm.team.repository.common;

/**
 * A database operation failed in a way that may pass when it is tried again.
 */
public class RetryableDatabaseException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public RetryableDatabaseException(String message) {
		super(message);
	}

	public RetryableDatabaseException(String message, Throwable cause) {
		super(message, cause);
	}

	public RetryableDatabaseException(Throwable cause) {
		super(cause);
	}
}
