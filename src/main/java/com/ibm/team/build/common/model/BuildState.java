package com.ibm.team.build.common.model;

/**
 * The state of a build: where it is between being asked for and being done.
 */
public enum BuildState {
	NOT_STARTED, IN_PROGRESS, COMPLETED, INCOMPLETE, CANCELED;
}
