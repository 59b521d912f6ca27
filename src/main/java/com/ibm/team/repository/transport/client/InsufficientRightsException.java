package com.ibm.team.repository.transport.client;

/**
 * Thrown when the server accepts the credentials but the user lacks the rights to work with the
 * repository.
 */
public class InsufficientRightsException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public InsufficientRightsException(String message) {
		super(message);
	}
}
