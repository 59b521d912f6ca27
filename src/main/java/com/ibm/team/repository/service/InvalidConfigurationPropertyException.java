package com.ibm.team.repository.service;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;

/**
 * Thrown when the value given for a configuration property of a service does not match the
 * property's declared type; a failure of the service registry's configuration, so it passes
 * through the registry methods that declare {@link TeamServiceRegistryException}.
 */
public class InvalidConfigurationPropertyException extends TeamServiceRegistryException {

	private static final long serialVersionUID = 1L;

	public InvalidConfigurationPropertyException(String message) {
		super(message);
	}

	public InvalidConfigurationPropertyException(String message, Throwable cause) {
		super(message, cause);
	}
}
