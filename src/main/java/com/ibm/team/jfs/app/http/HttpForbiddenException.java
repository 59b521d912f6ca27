/*
 * Exception for a request the server refuses; each of its four constructors hands status 403 to
 * the JfsHttpException base with the given message or cause.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 403 (Forbidden).
 */
public class HttpForbiddenException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpForbiddenException() {
		super(403);
	}

	public HttpForbiddenException(String message) {
		super(403, message);
	}

	public HttpForbiddenException(String message, Throwable cause) {
		super(403, message, cause);
	}

	public HttpForbiddenException(Throwable cause) {
		super(403, cause);
	}
}
