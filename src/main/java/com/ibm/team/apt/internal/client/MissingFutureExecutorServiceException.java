/*
 * Checked exception with no message or cause, identified by type alone.
 */
package com.ibm.team.apt.internal.client;

public class MissingFutureExecutorServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public MissingFutureExecutorServiceException() {
		super();
	}
}
