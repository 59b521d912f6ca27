package com.ibm.team.repository.common.transport;

/**
 * The host a request was to go to is not known.
 */
public class HostUnknownException extends TeamServiceException {

	private static final long serialVersionUID = 1L;

	public HostUnknownException(String message) {
		super(message);
	}

	public HostUnknownException(String message, Throwable cause) {
		super(message, cause);
	}
}
