package com.ibm.team.repository.common.transport;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * A certificate validator that trusts every certificate for the connection, as for test servers
 * with self-signed certificates.
 */
public final class LenientCertificateValidator implements ICertificateValidator {

	public static final LenientCertificateValidator INSTANCE = new LenientCertificateValidator();

	private LenientCertificateValidator() {
		// the one instance
	}

	public Trust validate(X509Certificate certificate, CertificateException problem) {
		return Trust.ACCEPT_CONNECTION;
	}
}
