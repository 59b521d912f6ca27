package com.ibm.team.repository.common.transport.internal.registry;

/**
 * Signals that a service asked for a service it requires and that service could not be found.
 * Unchecked: a missing prerequisite is a fault in the service's declaration.
 */
public class ServiceNotFoundException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public ServiceNotFoundException(String message) {
		super(message);
	}
}
