package com.ibm.team.jfs.app.memcached;

/**
 * What a memcached server answered to a storage or delete command (named as the protocol's
 * replies).
 */
public enum MemcachedItemStatus {
	/** The item was stored. */
	STORED,
	/** A check-and-set found the item changed since it was read. */
	EXISTS,
	/** The item was deleted. */
	DELETED,
	/** The item does not exist. */
	NOT_FOUND
}
