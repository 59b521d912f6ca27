package com.ibm.team.repository.common.transport;

/**
 * A service method failed with an unexpected throwable (one it does not declare); the cause is
 * that throwable.
 */
public class ServiceMethodInvocationError extends Error {

	private static final long serialVersionUID = 1L;

	public ServiceMethodInvocationError(String message, Throwable cause) {
		super(message, cause);
	}

	public ServiceMethodInvocationError(Throwable cause) {
		super(cause);
	}
}
