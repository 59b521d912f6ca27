package com.ibm.team.filesystem.client.rest.exceptions;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * A sandbox could not be registered with the daemon: its directory could not be locked, or another
 * daemon owns it. The exception's data is the path of the sandbox in question.
 */
public class SandboxRegistrationException extends TeamRepositoryException {

	private static final long serialVersionUID = 1L;

	public SandboxRegistrationException(String message) {
		super(message);
	}
}
