/*
 * Turns Strings into UTF-8 byte arrays and back.
 */
package com.ibm.team.jfs.app.distributed;

import java.nio.charset.Charset;

/**
 * Stores a String as its UTF-8 bytes.
 */
public class StringValueSerializer implements IDistributedMap.Serializer<String, byte[]> {

	private static final Charset UTF8 = Charset.forName("UTF-8"); //$NON-NLS-1$

	@Override
	public byte[] serialize(String value) throws DistributedOperationException {
		// A null value fails here; "é" gives 2 bytes.
		return value.getBytes(UTF8);
	}

	@Override
	public String deserialize(byte[] bytes) throws DistributedOperationException {
		// Bytes that are not valid UTF-8 are read as replacement characters rather than failing.
		return new String(bytes, UTF8);
	}
}
