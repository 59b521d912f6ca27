package com.ibm.team.jfs.app.internal.memcached.config;

import com.ibm.team.jfs.app.memcached.MemcachedClientException;

/**
 * A memcached setting that is missing or that names nothing usable.
 */
public class MemcachedConfigException extends MemcachedClientException {

	private static final long serialVersionUID = 1L;

	/** @param message the setting missing, or what is wrong with it */
	public MemcachedConfigException(String message) {
		super(message);
	}
}
