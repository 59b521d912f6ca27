/*
 * Signals that a requested cache cannot be provided, and as a CacheException subtype it can be
 * caught separately or together with other cache errors.
 */
package com.ibm.team.server.monitoring.resources.cache;

public class CacheNotAvailableException extends CacheException {
	
	private static final long serialVersionUID = 1L;
	
	public CacheNotAvailableException(){}

	public CacheNotAvailableException(String message) {
		super(message);
	}

	public CacheNotAvailableException(Throwable cause) {
		super(cause);
	}

	public CacheNotAvailableException(String message, Throwable cause) {
		super(message, cause);
	}
}
