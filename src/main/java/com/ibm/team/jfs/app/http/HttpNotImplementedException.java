/*
 * Fixes status 501 for the error response that JfsHttpException builds.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 501 (Not Implemented).
 */
public class HttpNotImplementedException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpNotImplementedException() {
		super(501);
	}

	public HttpNotImplementedException(String message) {
		super(501, message);
	}

	public HttpNotImplementedException(String message, Throwable cause) {
		super(501, message, cause);
	}

	/**
	 * Throwable takes cause.toString() as the message (none for a null cause), so the body shows
	 * the cause rather than the reason phrase.
	 */
	public HttpNotImplementedException(Throwable cause) {
		super(501, cause);
	}
}
