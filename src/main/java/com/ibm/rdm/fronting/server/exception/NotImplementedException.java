package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The server does not support what the request asks (HttpStatus.SC_NOT_IMPLEMENTED).
 */
public class NotImplementedException extends RRSException {

	private static final long serialVersionUID = 1L;

	public NotImplementedException() {
		this(null);
	}

	public NotImplementedException(String message) {
		super(HttpStatus.SC_NOT_IMPLEMENTED, message);
	}
}
