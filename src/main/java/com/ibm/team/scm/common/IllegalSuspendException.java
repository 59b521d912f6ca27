package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where change sets are to be suspended that cannot be (for instance, active in another workspace).
 */
public class IllegalSuspendException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public IllegalSuspendException(String message) {
		super(message);
	}
}
