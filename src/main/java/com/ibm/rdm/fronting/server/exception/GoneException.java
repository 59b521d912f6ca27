package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The resource has been deleted (HttpStatus.SC_GONE).
 */
public class GoneException extends RRSException {

	private static final long serialVersionUID = 1L;

	public GoneException(String message) {
		super(HttpStatus.SC_GONE, message);
	}
}
