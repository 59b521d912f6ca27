package com.ibm.team.repository.transport.client;

import java.security.cert.CertificateException;

/**
 * The certificate of a server was issued for another host name than the one the client
 * connected to.
 */
public class CertificateHostnameMismatchException extends CertificateException {

	private static final long serialVersionUID = 1L;

	public CertificateHostnameMismatchException(String message) {
		super(message);
	}
}
