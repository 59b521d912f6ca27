/*
 * Ties the unauthenticated case to HTTP 401, passing that fixed status and the caller's message up
 * to RRSException.
 */
package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The user is not authenticated (HttpStatus.SC_UNAUTHORIZED).
 */
public class UnauthorizedException extends RRSException {

	private static final long serialVersionUID = 1L;

	public UnauthorizedException(String message) {
		super(HttpStatus.SC_UNAUTHORIZED, message);
	}
}
