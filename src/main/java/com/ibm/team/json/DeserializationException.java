package com.ibm.team.json;

import java.io.IOException;

/**
 * Thrown when text that was read is no JSON text of the kind asked for.
 */
public class DeserializationException extends IOException {

	private static final long serialVersionUID = 1L;

	public DeserializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
