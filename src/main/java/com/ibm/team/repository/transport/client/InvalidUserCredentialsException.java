package com.ibm.team.repository.transport.client;

/**
 * Thrown when the server rejects the user id or password the client logged in with.
 */
public class InvalidUserCredentialsException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public InvalidUserCredentialsException(String message) {
		super(message);
	}
}
