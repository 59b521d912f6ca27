package com.ibm.team.jfs.app.memcached;

import java.util.List;
import java.util.Map;

/**
 * A connection to a set of memcached servers, each key going to one of them. Expirations are in
 * the protocol's form: seconds from now, or a Unix time; 0 for none.
 */
public interface IMemcachedConnection {

	/** Connects to the servers. */
	void connect(List<ServerAddress> servers) throws MemcachedException;

	/** Closes the connections to the servers. */
	void disconnect() throws MemcachedException;

	/** Stores the item whatever is there. */
	MemcachedItemStatus set(MemcachedItem item, long expiration) throws MemcachedException;

	/** Stores the item only if its key holds nothing. */
	MemcachedItemStatus add(MemcachedItem item, long expiration) throws MemcachedException;

	/** Stores the item only if its key holds something. */
	MemcachedItemStatus replace(MemcachedItem item, long expiration) throws MemcachedException;

	/** Adds the item's data after the data its key holds. */
	MemcachedItemStatus append(MemcachedItem item, long expiration) throws MemcachedException;

	/** Adds the item's data before the data its key holds. */
	MemcachedItemStatus prepend(MemcachedItem item, long expiration) throws MemcachedException;

	/** Stores the item only if its key has not changed since it was read with that unique value. */
	MemcachedItemStatus checkAndSet(MemcachedItem item, long expiration, Long casUnique) throws MemcachedException;

	/**
	 * @param cas whether to read the items' unique values too
	 * @return the items of the keys that hold one
	 */
	List<MemcachedItem> get(List<String> keys, boolean cas) throws MemcachedException;

	/** Deletes the item of the key. */
	MemcachedItemStatus delete(String key, long isolationTime) throws MemcachedException;

	/** @return the counter of the key after adding <code>by</code> */
	Long increment(String key, long by) throws MemcachedException;

	/** @return the counter of the key after taking away <code>by</code> */
	Long decrement(String key, long by) throws MemcachedException;

	/**
	 * Invalidates all items of the servers.
	 *
	 * @param delay in seconds
	 * @param stagger whether each next server waits a delay longer
	 */
	void flush(long delay, boolean stagger) throws MemcachedException;

	/** @return the statistics of each server */
	Map<ServerAddress, Map<String, String>> stats() throws MemcachedException;

	/** @return the version of each server */
	Map<ServerAddress, String> version() throws MemcachedException;

	/**
	 * @param clazz the interface of an extension, such as compression or encryption
	 * @return the connection's extension of that interface
	 * @throws IllegalArgumentException if the connection has none
	 */
	Object getExtension(Class<?> clazz) throws IllegalArgumentException;
}
