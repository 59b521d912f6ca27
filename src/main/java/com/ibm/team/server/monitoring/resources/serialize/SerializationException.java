package com.ibm.team.server.monitoring.resources.serialize;

/**
 * Thrown by an ISerializer when a resource cannot be written out. A checked exception; each
 * constructor passes its arguments straight to Exception.
 */
public class SerializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerializationException(String message) {
		super(message);
	}

	public SerializationException(Throwable cause) {
		super(cause);
	}

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
