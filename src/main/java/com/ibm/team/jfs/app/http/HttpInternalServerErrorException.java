/*
 * Exception for a failure inside the server while handling a request; each of its four
 * constructors passes status 500, with any given message or cause, to JfsHttpException.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 500 (Internal Server Error).
 */
public class HttpInternalServerErrorException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpInternalServerErrorException() {
		super(500);
	}

	public HttpInternalServerErrorException(String message) {
		super(500, message);
	}

	public HttpInternalServerErrorException(String message, Throwable cause) {
		super(500, message, cause);
	}

	public HttpInternalServerErrorException(Throwable cause) {
		super(500, cause);
	}
}
