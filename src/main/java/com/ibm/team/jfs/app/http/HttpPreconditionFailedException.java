/*
 * Passes status 412 to JfsHttpException from every constructor, though setStatusCode can change it
 * later.
 */
package com.ibm.team.jfs.app.http;

/**
 * HTTP 412 (Precondition Failed).
 */
public class HttpPreconditionFailedException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	public HttpPreconditionFailedException() {
		super(412);
	}

	public HttpPreconditionFailedException(String message) {
		super(412, message);
	}

	/**
	 * Message and cause are both kept; only the message forms the body.
	 */
	public HttpPreconditionFailedException(String message, Throwable cause) {
		super(412, message, cause);
	}

	public HttpPreconditionFailedException(Throwable cause) {
		super(412, cause);
	}
}
