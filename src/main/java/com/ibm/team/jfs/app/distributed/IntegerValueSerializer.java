/*
 * Turns Integer values into 4-byte big-endian arrays and back.
 */
package com.ibm.team.jfs.app.distributed;

import java.nio.ByteBuffer;

/**
 * Stores an Integer as its 4 bytes, most significant first.
 */
public class IntegerValueSerializer implements IDistributedMap.Serializer<Integer, byte[]> {

	@Override
	public byte[] serialize(Integer value) throws DistributedOperationException {
		// For example 256 becomes {0, 0, 1, 0}; a null value fails on intValue.
		return ByteBuffer.allocate(4).putInt(value.intValue()).array();
	}

	@Override
	public Integer deserialize(byte[] bytes) throws DistributedOperationException {
		// Checked first because ByteBuffer would fail on fewer bytes and ignore extra ones.
		if (bytes.length != 4) {
			throw new DistributedOperationException("An integer takes 4 bytes, not " + bytes.length); //$NON-NLS-1$
		}
		return Integer.valueOf(ByteBuffer.wrap(bytes).getInt());
	}
}
