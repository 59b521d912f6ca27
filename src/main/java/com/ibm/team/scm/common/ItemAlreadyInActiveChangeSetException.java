package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Thrown where an item is to be changed in a change set while another active change set of the workspace changes it.
 */
public class ItemAlreadyInActiveChangeSetException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ItemAlreadyInActiveChangeSetException(String message) {
		super(message);
	}
}
