package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where the active change sets of a workspace stop an operation.
 */
public class ActiveChangeSetsException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ActiveChangeSetsException(String message) {
		super(message);
	}
}
