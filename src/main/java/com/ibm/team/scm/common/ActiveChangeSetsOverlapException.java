package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where an operation would leave two active change sets of a workspace changing the same item.
 */
public class ActiveChangeSetsOverlapException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ActiveChangeSetsOverlapException(String message) {
		super(message);
	}
}
