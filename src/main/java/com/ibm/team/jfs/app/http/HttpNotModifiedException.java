/*
 * Maps each constructor to status 304 in JfsHttpException.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 304 (Not Modified).
 */
public class HttpNotModifiedException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpNotModifiedException() {
		super(304);
	}

	/**
	 * The message becomes the plain text body; a null message falls back to the reason phrase.
	 */
	public HttpNotModifiedException(String message) {
		super(304, message);
	}

	public HttpNotModifiedException(String message, Throwable cause) {
		super(304, message, cause);
	}

	public HttpNotModifiedException(Throwable cause) {
		super(304, cause);
	}
}
