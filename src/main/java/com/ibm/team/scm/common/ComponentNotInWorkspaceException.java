package com.ibm.team.scm.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A component that was named is not in the workspace or stream asked about.
 */
public class ComponentNotInWorkspaceException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public ComponentNotInWorkspaceException(String message) {
		super(message);
	}
}
