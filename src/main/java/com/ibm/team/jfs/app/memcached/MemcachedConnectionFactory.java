package com.ibm.team.jfs.app.memcached;

import com.ibm.team.jfs.app.internal.memcached.protocol.ascii.MemcachedAsciiConnection;

/**
 * This class manufactures instances of cache connections for various protocols.
 */
public class MemcachedConnectionFactory {

	/**
	 * Get a cache connection for the provided protocol.
	 * 
	 * @param protocol
	 * @return An instance of {@link IMemcachedConnection} specific to the
	 *         requested protocol, or null if the protocol is not supported.
	 * 
	 * @throws MemcachedException
	 */
	public static IMemcachedConnection getConnection(MemcachedProtocol protocol) throws MemcachedException {

		if (protocol == MemcachedProtocol.ASCII) {
			return new MemcachedAsciiConnection();
		}

		return null;
	}

	/**
	 * Get a cache connection for the default protocol.
	 * 
	 * @return An instance of {@link IMemcachedConnection} for the default
	 *         protocol.
	 * 
	 * @throws MemcachedException
	 */
	public static IMemcachedConnection getDefaultConnection() throws MemcachedException {

		return new MemcachedAsciiConnection();
	}
}
