package com.ibm.team.repository.transport.client;

/**
 * Thrown when the login with the Windows credentials of the user fails; its message says why.
 */
public class WindowsLoginException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public WindowsLoginException(String message) {
		super(message);
	}
}
