/*
 * Signals a failure inside the repository rather than one caused by the caller's input; each
 * constructor hands its arguments unchanged to the matching TeamRepositoryException constructor.
 */
package com.ibm.team.repository.common;

/**
 * A failure inside the repository itself (not caused by the caller's input).
 */
public class InternalRepositoryException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public InternalRepositoryException() {
		super();
	}

	public InternalRepositoryException(String message) {
		super(message);
	}

	public InternalRepositoryException(String message, Throwable cause) {
		super(message, cause);
	}

	public InternalRepositoryException(Throwable cause) {
		super(cause);
	}

	/**
	 * This form and the next also take an origin object, passed on to the superclass with the
	 * message.
	 */
	public InternalRepositoryException(Object origin, String message) {
		super(origin, message);
	}

	public InternalRepositoryException(Object origin, String message, Throwable cause) {
		super(origin, message, cause);
	}
}
