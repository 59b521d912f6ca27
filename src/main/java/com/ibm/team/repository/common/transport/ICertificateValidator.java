package com.ibm.team.repository.common.transport;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Decides whether to trust a server certificate that the standard checks did not accept.
 */
public interface ICertificateValidator {

	/**
	 * The decision on a certificate.
	 */
	enum Trust {
		/** trust the certificate for this connection */
		ACCEPT_CONNECTION,
		/** trust the certificate for the rest of the session */
		ACCEPT_SESSION,
		/** don't trust the certificate: the connection fails */
		REJECT
	}

	/**
	 * @param certificate the server's certificate
	 * @param problem why the standard checks did not accept it
	 * @return whether to trust it
	 */
	Trust validate(X509Certificate certificate, CertificateException problem);
}
