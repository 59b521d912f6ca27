package com.ibm.team.jfs.app.memcached;

/**
 * A memcached request that failed on the server's side: a server error, an answer out of
 * protocol, or a broken connection.
 */
public class MemcachedServerException extends MemcachedException {

	private static final long serialVersionUID = 1L;

	public MemcachedServerException(String message) {
		super(message);
	}

	public MemcachedServerException(String message, Throwable cause) {
		super(message, cause);
	}
}
