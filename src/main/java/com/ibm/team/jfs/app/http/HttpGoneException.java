/*
 * Exception for a resource that is no longer there; each constructor passes status 410 to the
 * JfsHttpException base, adding any message or cause given.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 410 (Gone).
 */
public class HttpGoneException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpGoneException() {
		super(410);
	}

	public HttpGoneException(String message) {
		super(410, message);
	}

	public HttpGoneException(String message, Throwable cause) {
		super(410, message, cause);
	}

	public HttpGoneException(Throwable cause) {
		super(410, cause);
	}
}
