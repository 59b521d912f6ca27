package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * A precondition of the request (such as If-Match) failed (HttpStatus.SC_PRECONDITION_FAILED).
 */
public class PreconditionFailedException extends RRSException {

	private static final long serialVersionUID = 1L;

	public PreconditionFailedException(String message) {
		super(HttpStatus.SC_PRECONDITION_FAILED, message);
	}
}
