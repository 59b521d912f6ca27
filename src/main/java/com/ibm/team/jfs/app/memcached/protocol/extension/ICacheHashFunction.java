package com.ibm.team.jfs.app.memcached.protocol.extension;

/**
 * Chooses the server of a key among a connection's servers.
 */
public interface ICacheHashFunction {

	/**
	 * @return the index, from 0 to <code>numberOfServers</code> - 1, of the server that holds the key
	 */
	int hashKeyToServer(String key, int numberOfServers) throws IllegalArgumentException;
}
