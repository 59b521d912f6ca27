/*
 * Gives status 415 to JfsHttpException, which writes the response as text/plain in UTF-8.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 415 (Unsupported Media Type).
 */
public class HttpUnsupportedMediaTypeException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpUnsupportedMediaTypeException() {
		super(415);
	}

	/**
	 * A null message acts like the no-argument constructor: the reason phrase becomes the body.
	 */
	public HttpUnsupportedMediaTypeException(String message) {
		super(415, message);
	}

	public HttpUnsupportedMediaTypeException(String message, Throwable cause) {
		super(415, message, cause);
	}

	public HttpUnsupportedMediaTypeException(Throwable cause) {
		super(415, cause);
	}
}
