/*
 * Sends status 503 through JfsHttpException, which writes it with its reason phrase as the status
 * line.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 503 (Service Unavailable).
 */
public class HttpServiceUnavailableException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpServiceUnavailableException() {
		super(503);
	}

	public HttpServiceUnavailableException(String message) {
		super(503, message);
	}

	public HttpServiceUnavailableException(String message, Throwable cause) {
		super(503, message, cause);
	}

	/**
	 * The body shows cause.toString(), the message Throwable derives from the cause, not the
	 * reason phrase.
	 */
	public HttpServiceUnavailableException(Throwable cause) {
		super(503, cause);
	}
}
