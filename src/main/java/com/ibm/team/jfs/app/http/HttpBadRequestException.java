/*
 * Exception for a request the server rejects as malformed; each of its four constructors passes
 * status 400, with any given message or cause, to JfsHttpException.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 400 (Bad Request).
 */
public class HttpBadRequestException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpBadRequestException() {
		super(400);
	}

	public HttpBadRequestException(String message) {
		super(400, message);
	}

	public HttpBadRequestException(String message, Throwable cause) {
		super(400, message, cause);
	}

	public HttpBadRequestException(Throwable cause) {
		super(400, cause);
	}
}
