package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The resource has not been modified (HttpStatus.SC_NOT_MODIFIED).
 */
public class NotModifiedException extends RRSException {

	private static final long serialVersionUID = 1L;

	public NotModifiedException(String message) {
		super(HttpStatus.SC_NOT_MODIFIED, message);
	}
}
