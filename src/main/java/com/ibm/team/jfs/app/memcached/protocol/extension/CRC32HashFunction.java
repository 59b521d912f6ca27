/*
 * Maps a cache key to a server index from the CRC32 checksum of the key's UTF-8 bytes, modulo the
 * server count; one server or fewer always gives index 0.
 */
package com.ibm.team.jfs.app.memcached.protocol.extension;

import com.ibm.team.jfs.app.internal.memcached.messages.Messages;
import com.ibm.team.jfs.app.memcached.MemcachedClientException;

import java.io.UnsupportedEncodingException;
import java.util.zip.CRC32;

/**
 * Implements the CRC32 algorithm to create a hash of the provided key.
 */
public class CRC32HashFunction implements ICacheHashFunction {
	private static final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

	private static final String EX_ENCODING = Messages.getString("CRC32HashFunction.exceptions.0"); //$NON-NLS-1$
	
	@Override
	public int hashKeyToServer(String key, int numberOfServers) throws IllegalArgumentException {

		if (numberOfServers <= 1) {
			return 0;
		}
		
		CRC32 checksummer = new CRC32();
		try {
			checksummer.update(key.getBytes(DEFAULT_ENCODING));
		} catch (UnsupportedEncodingException e) {
			throw new MemcachedClientException(EX_ENCODING,e);
		}
		// getValue is an unsigned 32-bit value held in a long, so the remainder is
		// 0..numberOfServers-1; for example, checksum 10 with 3 servers gives 1.
		int server = (int) (checksummer.getValue() % numberOfServers);

		return server;
	}
}
