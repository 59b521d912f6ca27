package com.ibm.team.jis.lqe.resource.json;

/**
 * Thrown when JSON values can't be written as JSON text.
 */
public class SerializationException extends com.ibm.team.json.SerializationException {

	private static final long serialVersionUID = 1L;

	public SerializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
