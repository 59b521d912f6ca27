package com.ibm.team.json;

import java.io.IOException;

/**
 * Thrown when JSON values can't be written as JSON text.
 */
public class SerializationException extends IOException {

	private static final long serialVersionUID = 1L;

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
