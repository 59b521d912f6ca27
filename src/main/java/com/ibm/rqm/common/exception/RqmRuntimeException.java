package com.ibm.rqm.common.exception;

/**
 * The base of the unchecked exceptions of the test management services.
 */
public class RqmRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public RqmRuntimeException() {
		super();
	}

	public RqmRuntimeException(String message) {
		super(message);
	}
}
