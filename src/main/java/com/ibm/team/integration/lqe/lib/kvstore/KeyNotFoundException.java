package com.ibm.team.integration.lqe.lib.kvstore;

/**
 * Thrown when the key asked for is not in the key/value store.
 */
public class KeyNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeyNotFoundException(String message) {
		super(message);
	}
}
