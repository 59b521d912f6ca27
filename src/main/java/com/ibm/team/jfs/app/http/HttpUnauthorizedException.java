/*
 * Gives JfsHttpException the fixed status 401 in all four constructors.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 401 (Unauthorized).
 */
public class HttpUnauthorizedException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	/**
	 * With no message, getResponseContent returns the reason phrase as the body.
	 */
	public HttpUnauthorizedException() {
		super(401);
	}

	public HttpUnauthorizedException(String message) {
		super(401, message);
	}

	public HttpUnauthorizedException(String message, Throwable cause) {
		super(401, message, cause);
	}

	public HttpUnauthorizedException(Throwable cause) {
		super(401, cause);
	}
}
