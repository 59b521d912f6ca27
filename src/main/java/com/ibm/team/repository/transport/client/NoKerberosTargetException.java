package com.ibm.team.repository.transport.client;

/**
 * Thrown when no Kerberos service principal can be found for the server.
 */
public class NoKerberosTargetException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public NoKerberosTargetException(String message) {
		super(message);
	}
}
