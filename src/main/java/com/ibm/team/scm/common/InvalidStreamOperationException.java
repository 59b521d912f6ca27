package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where an operation is asked of a stream that only a workspace allows.
 */
public class InvalidStreamOperationException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public InvalidStreamOperationException(String message) {
		super(message);
	}
}
