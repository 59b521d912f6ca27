package com.ibm.rqm.common.exception;

/**
 * Carries a checked repository failure through code that declares no checked exception.
 */
public class RepositoryRuntimeException extends RqmRuntimeException {

	private static final long serialVersionUID = 1L;

	public RepositoryRuntimeException(Throwable cause) {
		super(cause == null ? null : cause.getMessage());
		initCause(cause);
	}
}
