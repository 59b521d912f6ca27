/*
 * Gives RRSException status 400, so callers can catch a bad request apart from other failures.
 */
package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The request is not valid (HttpStatus.SC_BAD_REQUEST).
 */
public class BadRequestException extends RRSException {

	private static final long serialVersionUID = 1L;

	public BadRequestException(String message) {
		super(HttpStatus.SC_BAD_REQUEST, message);
	}
}
