package com.ibm.team.jfs.app.http;

/**
 * HTTP 405 (Method Not Allowed), with the methods that the resource does allow.
 */
public class HttpMethodNotAllowedException extends JfsHttpException {

	private static final long serialVersionUID = 1L;

	private final Method[] allowedMethods;

	public HttpMethodNotAllowedException() {
		this(null, (Method[]) null);
	}

	public HttpMethodNotAllowedException(String message) {
		this(message, (Method[]) null);
	}

	public HttpMethodNotAllowedException(String message, Method[] allowedMethods) {
		super(405, message);
		this.allowedMethods = allowedMethods;
	}

	/**
	 * @return the methods that the resource allows, as given; null when not given
	 */
	public Method[] getAllowedMethods() {
		return allowedMethods;
	}
}
