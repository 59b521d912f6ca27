package com.ibm.team.repository.common.transport;

/**
 * The server refused a request made over an insecure protocol; the caller may retry over a secure one.
 */
public class InsecureProtocolException extends TeamServiceException {

	private static final long serialVersionUID = 1L;

	public InsecureProtocolException(String message, Throwable cause) {
		super(message, cause);
	}
}
