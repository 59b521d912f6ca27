package com.ibm.team.jis.lqe.config;

/**
 * Thrown when a configuration record can't be read from or written to its store.
 */
public class StorageException extends Exception {

	private static final long serialVersionUID = 1L;

	public StorageException() {
		super();
	}

	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
