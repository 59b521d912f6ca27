/*
 * Gives RRSException status 500; RRSException.newException and checkErrors make it, the latter
 * with any error that is not an RRSException as its cause.
 */
package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The server failed while answering (HttpStatus.SC_INTERNAL_SERVER_ERROR).
 */
public class InternalServerErrorException extends RRSException {

	private static final long serialVersionUID = 1L;

	public InternalServerErrorException(String message) {
		super(HttpStatus.SC_INTERNAL_SERVER_ERROR, message);
	}
}
