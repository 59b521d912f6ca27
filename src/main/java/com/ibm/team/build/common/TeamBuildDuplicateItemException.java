package com.ibm.team.build.common;

/**
 * Thrown when a build item is saved with an id that another item of its kind already has.
 */
public class TeamBuildDuplicateItemException extends TeamBuildException {

	private static final long serialVersionUID = 1L;

	public TeamBuildDuplicateItemException(String message) {
		super(message);
	}
}
