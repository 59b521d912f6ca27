package com.ibm.team.process.internal.common;

/**
 * Thrown when a working copy is used after it was disposed.
 */
public class InvalidAccessException extends IllegalStateException {

	private static final long serialVersionUID = 1L;

	public InvalidAccessException() {
		super();
	}
}
