package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The request conflicts with the state of the resource (HttpStatus.SC_CONFLICT).
 */
public class ConflictException extends RRSException {

	private static final long serialVersionUID = 1L;

	public ConflictException(String message) {
		super(HttpStatus.SC_CONFLICT, message);
	}
}
