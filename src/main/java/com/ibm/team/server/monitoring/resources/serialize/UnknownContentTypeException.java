/*
 * A checked exception whose four constructors pass an optional message and cause straight to
 * Exception, so any method that throws it must declare it and callers must catch or rethrow it.
 */
package com.ibm.team.server.monitoring.resources.serialize;

public class UnknownContentTypeException extends Exception {

	private static final long serialVersionUID = 1L;

	public UnknownContentTypeException() {
		super();
	}

	public UnknownContentTypeException(String message) {
		super(message);
	}

	public UnknownContentTypeException(Throwable cause) {
		super(cause);
	}

	public UnknownContentTypeException(String message, Throwable cause) {
		super(message, cause);
	}

}
