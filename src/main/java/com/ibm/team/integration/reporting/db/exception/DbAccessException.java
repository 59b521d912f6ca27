package com.ibm.team.integration.reporting.db.exception;

/**
 * Raised when the reporting database cannot be reached, or its driver, version or data is not
 * usable. The message is already resolved by the caller (see DbAccessMessages).
 */
public class DbAccessException extends Exception {

	private static final long serialVersionUID = 1L;

	public DbAccessException(String message) {
		super(message);
	}

	public DbAccessException(String message, Throwable cause) {
		super(message, cause);
	}

}
