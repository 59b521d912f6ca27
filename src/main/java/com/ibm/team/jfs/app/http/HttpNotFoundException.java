/*
 * Carries status 404 into JfsHttpException from each of its four constructors.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 404 (Not Found).
 */
public class HttpNotFoundException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	/**
	 * Without a message, the response body is the reason phrase, "Not Found".
	 */
	public HttpNotFoundException() {
		super(404);
	}

	public HttpNotFoundException(String message) {
		super(404, message);
	}

	public HttpNotFoundException(String message, Throwable cause) {
		super(404, message, cause);
	}

	public HttpNotFoundException(Throwable cause) {
		super(404, cause);
	}
}
