package com.ibm.team.qp.server.internal.dto;

/**
 * Thrown by a JSON converter ({@link IJSONConverter}) when the JSON it is given lacks a field,
 * holds a field of the wrong type or is not of the expected shape; the message says which.
 */
public class ConversionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConversionException(String message) {
		super(message);
	}
}
