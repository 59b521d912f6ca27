package com.ibm.team.repository.service;

/**
 * Thrown when the value given for a configuration property of a service does not match the
 * property's declared type.
 */
public class InvalidConfigurationPropertyException extends Exception {

	private static final long serialVersionUID = 1L;

	public InvalidConfigurationPropertyException(String message) {
		super(message);
	}

	public InvalidConfigurationPropertyException(String message, Throwable cause) {
		super(message, cause);
	}
}
