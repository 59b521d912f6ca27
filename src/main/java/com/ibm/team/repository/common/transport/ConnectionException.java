/*
 * Signals that the repository could not be reached; each constructor hands its message, its cause
 * or both unchanged to the repository exception it extends.
 */
package com.ibm.team.repository.common.transport;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * The repository could not be reached.
 */
public class ConnectionException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ConnectionException(String message) {
		super(message);
	}

	public ConnectionException(String message, Throwable cause) {
		super(message, cause);
	}

	public ConnectionException(Throwable cause) {
		super(cause);
	}
}
