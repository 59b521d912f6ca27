package com.ibm.team.jfs.app.memcached;

/**
 * A memcached request that failed on the client's side: no connection, a key the protocol does
 * not allow, or a request that the server rejected as an error of the client.
 */
public class MemcachedClientException extends MemcachedException {

	private static final long serialVersionUID = 1L;

	public MemcachedClientException(String message) {
		super(message);
	}

	public MemcachedClientException(String message, Throwable cause) {
		super(message, cause);
	}
}
