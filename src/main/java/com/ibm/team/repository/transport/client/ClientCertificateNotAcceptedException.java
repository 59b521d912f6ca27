package com.ibm.team.repository.transport.client;

/**
 * Thrown when the server does not accept the client certificate the client offered.
 */
public class ClientCertificateNotAcceptedException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public ClientCertificateNotAcceptedException(String message) {
		super(message);
	}
}
