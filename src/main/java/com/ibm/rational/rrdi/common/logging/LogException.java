package com.ibm.rational.rrdi.common.logging;

/**
 * Thrown when a logger cannot be set up: its log folder cannot be made, or its log4j
 * configuration cannot be copied or read.
 */
public class LogException extends Exception {

	private static final long serialVersionUID = 1L;

	public LogException(String message) {
		super(message);
	}

	public LogException(Throwable cause) {
		super(cause);
	}
}
