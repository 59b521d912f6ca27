package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where the conflicts in a workspace do not let the operation go ahead.
 */
public class ConflictsProhibitOperationException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ConflictsProhibitOperationException(String message) {
		super(message);
	}
}
