package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where an operation would make a conflict between more than two states of an item, which the client or server cannot handle.
 */
public class NWayConflictUnsupportedException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public NWayConflictUnsupportedException(String message) {
		super(message);
	}
}
