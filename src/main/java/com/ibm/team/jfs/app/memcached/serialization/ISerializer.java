package com.ibm.team.jfs.app.memcached.serialization;

/**
 * Turns objects into the bytes stored in memcached and back.
 */
public interface ISerializer {

	boolean canSerialize(Object object);

	byte[] serialize(Object object) throws SerializationException;

	Object deserialize(byte[] buffer) throws SerializationException;
}
