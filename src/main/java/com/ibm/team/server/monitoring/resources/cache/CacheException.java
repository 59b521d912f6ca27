package com.ibm.team.server.monitoring.resources.cache;

/**
 * Thrown by the monitoring caches (ICache, ICacheProvider) when a cache operation fails. A checked
 * exception; CacheNotAvailableException extends it.
 */
public class CacheException extends Exception {

	private static final long serialVersionUID = 1L;

	public CacheException() {
		super();
	}

	public CacheException(String message) {
		super(message);
	}

	public CacheException(Throwable cause) {
		super(cause);
	}

	public CacheException(String message, Throwable cause) {
		super(message, cause);
	}
}
