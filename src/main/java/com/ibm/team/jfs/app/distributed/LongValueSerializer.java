/*
 * Turns Long values into 8-byte big-endian arrays and back.
 */
package com.ibm.team.jfs.app.distributed;

import java.nio.ByteBuffer;

/**
 * Stores a Long as its 8 bytes, most significant first.
 */
public class LongValueSerializer implements IDistributedMap.Serializer<Long, byte[]> {

	@Override
	public byte[] serialize(Long value) throws DistributedOperationException {
		// For example -1 becomes eight 0xFF bytes; a null value fails on longValue.
		return ByteBuffer.allocate(8).putLong(value.longValue()).array();
	}

	@Override
	public Long deserialize(byte[] bytes) throws DistributedOperationException {
		// Checked first because ByteBuffer would fail on fewer bytes and silently ignore extra
		// ones.
		if (bytes.length != 8) {
			throw new DistributedOperationException("A long takes 8 bytes, not " + bytes.length); //$NON-NLS-1$
		}
		return Long.valueOf(ByteBuffer.wrap(bytes).getLong());
	}
}
