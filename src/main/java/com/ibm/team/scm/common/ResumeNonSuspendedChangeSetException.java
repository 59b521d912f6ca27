package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where a change set that is not suspended is to be resumed.
 */
public class ResumeNonSuspendedChangeSetException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ResumeNonSuspendedChangeSetException(String message) {
		super(message);
	}
}
