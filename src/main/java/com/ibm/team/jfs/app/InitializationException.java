package com.ibm.team.jfs.app;

/**
 * An application could not be initialized (its configuration or a service it needs is missing
 * or invalid).
 */
public class InitializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public InitializationException(String message) {
		super(message);
	}

	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
