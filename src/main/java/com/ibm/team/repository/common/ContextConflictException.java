package com.ibm.team.repository.common;

/**
 * A save met a change that another transaction made at the same time to the same context.
 */
public class ContextConflictException extends StaleDataException {

	private static final long serialVersionUID = 1L;

	public ContextConflictException(String message) {
		super(message);
	}
}
