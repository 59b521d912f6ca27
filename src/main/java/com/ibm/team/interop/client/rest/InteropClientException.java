package com.ibm.team.interop.client.rest;

/**
 * Thrown by the interop REST client when a request to the server fails or its answer cannot be
 * read; a failure reported by the server keeps the server's message and stack trace.
 */
public class InteropClientException extends Exception {

	private static final long serialVersionUID = 1L;

	public InteropClientException(String message) {
		super(message);
	}

	public InteropClientException(Throwable cause) {
		super(cause);
	}

	public InteropClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
