package com.ibm.team.build.common;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A failure in the build system: a build, an engine or a build service could not do what was asked.
 */
public class TeamBuildException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public TeamBuildException(String message) {
		super(message);
	}

	public TeamBuildException(Throwable cause) {
		super(cause);
	}

	public TeamBuildException(String message, Throwable cause) {
		super(message, cause);
	}
}
