package com.ibm.team.integration.lqe.lib.kvstore;

/**
 * Thrown when a key/value store could not be read or written.
 */
public class KeyValueStoreException extends Exception {

	private static final long serialVersionUID = 1L;

	public KeyValueStoreException(String message) {
		super(message);
	}

	public KeyValueStoreException(Throwable cause) {
		super(cause);
	}
}
