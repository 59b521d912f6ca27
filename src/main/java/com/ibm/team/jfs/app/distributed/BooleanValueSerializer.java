package com.ibm.team.jfs.app.distributed;

/**
 * Stores a Boolean as one byte: 1 for true, 0 for false.
 */
public class BooleanValueSerializer implements IDistributedMap.Serializer<Boolean, byte[]> {

	@Override
	public byte[] serialize(Boolean value) throws DistributedOperationException {
		return new byte[] { (byte) (value.booleanValue() ? 1 : 0) };
	}

	@Override
	public Boolean deserialize(byte[] bytes) throws DistributedOperationException {
		if (bytes.length != 1) {
			throw new DistributedOperationException("A boolean takes 1 byte, not " + bytes.length); //$NON-NLS-1$
		}
		return Boolean.valueOf(bytes[0] != 0);
	}
}
