package com.ibm.team.repository.service.internal.vvc;

import com.ibm.team.repository.common.InternalRepositoryException;

/**
 * A configuration aware item was read or written while no configuration was set in the service
 * context.
 */
public class UnsetConfigurationException extends InternalRepositoryException {

	private static final long serialVersionUID = 1L;

	public UnsetConfigurationException(String message) {
		super(message);
	}
}
