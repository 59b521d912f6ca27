package com.ibm.team.build.common;

/**
 * A build item is not in the state the operation needs (a build already completed, a request already taken, ...).
 */
public class TeamBuildStateException extends TeamBuildException {

	private static final long serialVersionUID = 1L;

	public TeamBuildStateException(String message) {
		super(message);
	}
}
