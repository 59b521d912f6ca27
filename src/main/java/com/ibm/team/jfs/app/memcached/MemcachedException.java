package com.ibm.team.jfs.app.memcached;

/**
 * A failure of a memcached operation: see {@link MemcachedClientException} for a request the
 * client could not send or the server refused as malformed, and {@link MemcachedServerException}
 * for a server that failed or answered out of protocol.
 */
public class MemcachedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public MemcachedException(String message) {
		super(message);
	}

	public MemcachedException(String message, Throwable cause) {
		super(message, cause);
	}
}
