package com.ibm.team.jis.lqe.resource.json;

/**
 * Thrown when JSON text can't be read into JSON values.
 */
public class DeserializationException extends com.ibm.team.json.DeserializationException {

	private static final long serialVersionUID = 1L;

	public DeserializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
