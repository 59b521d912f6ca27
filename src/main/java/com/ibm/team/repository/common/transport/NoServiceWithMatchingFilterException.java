package com.ibm.team.repository.common.transport;

import org.osgi.framework.Filter;

/**
 * A service was asked for with a filter that none of its registrations matches.
 */
public class NoServiceWithMatchingFilterException extends TeamServiceRegistryException {

	private static final long serialVersionUID = 1L;

	public NoServiceWithMatchingFilterException(String message, String serviceName, Filter filter) {
		super(message);
	}
}
