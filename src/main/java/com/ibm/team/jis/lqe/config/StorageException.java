package com.ibm.team.jis.lqe.config;

import java.io.IOException;

/**
 * Thrown when a configuration record can't be read from or written to its store. It is an
 * IOException: the configuration wrappers read their records in methods that throw IOException,
 * and tell a missing record (RecordNotFoundException) from other read failures by its type.
 */
public class StorageException extends IOException {

	private static final long serialVersionUID = 1L;

	public StorageException() {
		super();
	}

	public StorageException(String message, Throwable cause) {
		super(message, cause);
	}
}
