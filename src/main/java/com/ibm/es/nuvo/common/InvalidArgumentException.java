package com.ibm.es.nuvo.common;

/**
 * An argument has a value that cannot be used. The message names the argument and its value.
 */
public class InvalidArgumentException extends ExtendedException {

	private static final long serialVersionUID = 1L;

	static final String INVALID_ARGUMENT = "G0000E.INVALID_ARGUMENT"; //$NON-NLS-1$

	public InvalidArgumentException(String argumentName, String value) {
		super(new Message(INVALID_ARGUMENT, argumentName, value));
	}
}
