package com.ibm.team.jfs.app.distributed;

/**
 * The key serializer of maps with String keys: a key is stored as it is.
 */
public class StringKeySerializer implements IDistributedMap.Serializer<String, String> {

	@Override
	public String serialize(String key) throws DistributedOperationException {
		return key;
	}

	@Override
	public String deserialize(String serialized) throws DistributedOperationException {
		return serialized;
	}
}
