package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where a workspace has conflicts left that must be resolved before the operation.
 */
public class OutstandingConflictsException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public OutstandingConflictsException(String message) {
		super(message);
	}
}
