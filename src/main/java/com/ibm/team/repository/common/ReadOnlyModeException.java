package com.ibm.team.repository.common;

/**
 * The repository is in read-only mode and refuses a change.
 */
public class ReadOnlyModeException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ReadOnlyModeException(String message) {
		super(message);
	}

	public ReadOnlyModeException(String message, Throwable cause) {
		super(message, cause);
	}
}
