package com.ibm.team.repository.transport.client;

/**
 * Thrown when the server accepts none of the kinds of credentials the client can give.
 */
public class NoUserCredentialsAcceptedException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public NoUserCredentialsAcceptedException(String message) {
		super(message);
	}
}
