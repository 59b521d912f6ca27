package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where the initial baseline of a component is to be discarded.
 */
public class DiscardInitialBaselineException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public DiscardInitialBaselineException(String message) {
		super(message);
	}
}
