package com.ibm.team.integration.lqe.lib.kvstore;

/**
 * Thrown when the key to be added is already in the key/value store.
 */
public class KeyAlreadyExistsException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeyAlreadyExistsException(String message, Throwable cause) {
		super(message, cause);
	}
}
