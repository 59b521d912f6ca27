/*
 * Converts repository UUIDs to and from byte arrays for a distributed map by encoding the UUID's
 * string form as UTF-8, so deserialize reverses serialize.
 */
package com.ibm.team.repository.service.internal.util;

import com.ibm.team.jfs.app.distributed.DistributedOperationException;
import com.ibm.team.jfs.app.distributed.IDistributedMap;
import com.ibm.team.repository.common.UUID;

import java.io.UnsupportedEncodingException;

public class UUIDValueSerializer implements IDistributedMap.Serializer<UUID, byte[]> {

	@Override
	public UUID deserialize(byte[] serializedOutput) throws DistributedOperationException {
		try {
			final String uuidString = new String(serializedOutput, "UTF-8");
			return UUID.valueOf(uuidString);
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this only wraps the checked exception
			// into the map's exception type.
			throw new DistributedOperationException(e);
		}
	}

	@Override
	public byte[] serialize(UUID originalInput) throws DistributedOperationException {
		try {
			final String uuidString = originalInput.getUuidValue();
			return uuidString.getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new DistributedOperationException(e);
		}
	}

}
