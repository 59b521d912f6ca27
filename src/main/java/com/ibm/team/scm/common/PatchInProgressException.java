package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where an operation is asked of a component whose current patch is not complete.
 */
public class PatchInProgressException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public PatchInProgressException(String message) {
		super(message);
	}
}
