package com.ibm.team.repository.common.transport;

/**
 * The service registry failed: a service is not registered, or cannot be made ready.
 */
public class TeamServiceRegistryException extends Exception {

	private static final long serialVersionUID = 1L;

	public TeamServiceRegistryException(String message) {
		super(message);
	}

	public TeamServiceRegistryException(String message, Throwable cause) {
		super(message, cause);
	}

	public TeamServiceRegistryException(Throwable cause) {
		super(cause);
	}
}
