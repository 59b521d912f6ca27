package com.ibm.team.jfs.app.config;

/**
 * Thrown when the configuration properties cannot be read, brought up to date or changed.
 */
public class ConfigurationPropertyException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConfigurationPropertyException(String message) {
		super(message);
	}

	public ConfigurationPropertyException(String message, Throwable cause) {
		super(message, cause);
	}
}
