/*
 * Gives RRSException status 404; with a null message, getMessage falls back on the English phrase
 * of that status code.
 */
package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The resource was not found (HttpStatus.SC_NOT_FOUND).
 */
public class NotFoundException extends RRSException {

	private static final long serialVersionUID = 1L;

	public NotFoundException(String message) {
		super(HttpStatus.SC_NOT_FOUND, message);
	}
}
