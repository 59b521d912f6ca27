package com.ibm.team.process.common;

/**
 * Thrown when a team area hierarchy is asked about a team area it does not hold. Callers may
 * catch it where they expect such team areas; it is unchecked, as most callers only ask about
 * team areas they took from the hierarchy.
 */
public class TeamAreaHierarchyException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TeamAreaHierarchyException(String message) {
		super(message);
	}
}
