package com.ibm.team.repository.transport.client;

/**
 * Thrown when the Kerberos ticket of the client is missing, expired or not accepted.
 */
public class KerberosInvalidTicketException extends AuthenticationException {

	private static final long serialVersionUID = 1L;

	public KerberosInvalidTicketException(String message) {
		super(message);
	}
}
