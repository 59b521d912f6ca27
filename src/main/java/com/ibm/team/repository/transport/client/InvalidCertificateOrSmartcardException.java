package com.ibm.team.repository.transport.client;

/**
 * Thrown when the server rejects the client certificate or smartcard the client logged in with.
 */
public class InvalidCertificateOrSmartcardException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public InvalidCertificateOrSmartcardException(String message) {
		super(message);
	}
}
