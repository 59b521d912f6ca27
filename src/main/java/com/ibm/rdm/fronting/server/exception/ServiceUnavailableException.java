/*
 * Maps a "cannot answer now" failure onto HTTP 503 by handing that fixed status and the caller's
 * message to RRSException.
 */
package com.ibm.rdm.fronting.server.exception;

import org.apache.http.HttpStatus;

/**
 * The service cannot answer now (HttpStatus.SC_SERVICE_UNAVAILABLE).
 */
public class ServiceUnavailableException extends RRSException {

	private static final long serialVersionUID = 1L;

	public ServiceUnavailableException(String message) {
		super(HttpStatus.SC_SERVICE_UNAVAILABLE, message);
	}
}
