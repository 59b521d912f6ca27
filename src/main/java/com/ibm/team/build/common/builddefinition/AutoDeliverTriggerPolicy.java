package com.ibm.team.build.common.builddefinition;

/**
 * When a build delivers its changes on its own: always, when it has no errors, or when it has neither errors nor
 * warnings.
 */
public enum AutoDeliverTriggerPolicy {
	ALWAYS, NO_ERRORS, NO_WARNINGS;
}
