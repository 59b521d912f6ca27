package com.ibm.team.jfs.app.memcached.serialization;

/**
 * An object that could not be turned into bytes, or bytes that could not be read back.
 */
public class SerializationException extends Exception {

	private static final long serialVersionUID = 1L;

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
