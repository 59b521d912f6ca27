/*
 * A ProcessAuthoringException that can carry an integer status code, stored under a class-specific
 * key in the inherited extra data.
 */
package com.ibm.team.process.internal.authoring.common.utils;

public class ServiceException extends ProcessAuthoringException {

	private static final long serialVersionUID = 7393030915588972987L;
	private static final String statusKey = ServiceException.class.getName() + ".statusCode";

	public ServiceException(String message) {

		super(message);
	}

	public ServiceException(String message, int statusCode) {

		super(message);
		setExtraData(statusKey, statusCode);
	}

	public ServiceException(String message, Throwable cause) {

		super(message);
		initCause(cause);
	}

	public ServiceException(String message, Throwable cause, int statusCode) {

		this(message, cause);
		setExtraData(statusKey, statusCode);
	}

	/**
	 * Returns -1 when no code was given. The constructors store an autoboxed Integer, so the cast
	 * back holds.
	 */
	public int getStatusCode() {

		Object val = getExtraData(statusKey);
		if (val == null) {
			return -1;
		} else {
			return (Integer) val;
		}
	}
}
