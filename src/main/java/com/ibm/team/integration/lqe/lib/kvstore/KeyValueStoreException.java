package com.ibm.team.integration.lqe.lib.kvstore;

import java.io.IOException;

/**
 * Thrown when a key/value store could not be read or written: a failure of input or output, so
 * callers that declare {@link IOException} pass it on.
 */
public class KeyValueStoreException extends IOException {

	private static final long serialVersionUID = 1L;

	public KeyValueStoreException(String message) {
		super(message);
	}

	public KeyValueStoreException(Throwable cause) {
		super(cause);
	}
}
