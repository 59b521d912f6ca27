/*
 * Carries status 406 through every constructor into JfsHttpException, whose buildResponse writes
 * it as the status line.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 406 (Not Acceptable).
 */
public class HttpNotAcceptableException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	/**
	 * Without a message, the body falls back to the reason phrase.
	 */
	public HttpNotAcceptableException() {
		super(406);
	}

	public HttpNotAcceptableException(String message) {
		super(406, message);
	}

	public HttpNotAcceptableException(String message, Throwable cause) {
		super(406, message, cause);
	}

	public HttpNotAcceptableException(Throwable cause) {
		super(406, cause);
	}
}
