package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The user may not do this (HttpStatus.SC_FORBIDDEN).
 */
public class ForbiddenException extends RRSException {

	private static final long serialVersionUID = 1L;

	public ForbiddenException(String message) {
		super(HttpStatus.SC_FORBIDDEN, message);
	}
}
