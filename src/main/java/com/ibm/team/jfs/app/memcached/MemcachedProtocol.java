package com.ibm.team.jfs.app.memcached;

/**
 * The protocols a memcached connection can speak.
 */
public enum MemcachedProtocol {
	/** The text protocol. */
	ASCII
}
