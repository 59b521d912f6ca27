package com.ibm.team.build.common;

/**
 * Thrown when a build item fails validation, for example when an item it refers to does not exist.
 */
public class TeamBuildValidationException extends TeamBuildException {

	private static final long serialVersionUID = 1L;

	public TeamBuildValidationException(String message) {
		super(message);
	}
}
