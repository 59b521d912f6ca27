package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where a suspended change set is to be accepted.
 */
public class AcceptSuspendedChangeSetException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public AcceptSuspendedChangeSetException(String message) {
		super(message);
	}
}
