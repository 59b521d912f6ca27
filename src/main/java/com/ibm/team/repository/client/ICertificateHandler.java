package com.ibm.team.repository.client;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * Decides whether this client trusts a certificate of a repository that the standard checks did
 * not accept (self-signed, expired, not yet valid, or issued for another host name).
 */
public interface ICertificateHandler {

	/**
	 * The decision on a certificate.
	 */
	public enum Trust {
		/** trust the certificate for this connection only */
		ACCEPT_CONNECTION,
		/** trust the certificate until the client ends */
		ACCEPT_SESSION,
		/** trust the certificate from now on, also in later sessions */
		ACCEPT_PERMANENT,
		/** don't trust the certificate: the connection fails */
		REJECT
	}

	/**
	 * @param repository the repository whose server gave the certificate
	 * @param certificate the certificate of the server
	 * @param problem why the standard checks did not accept it
	 * @return whether to trust it
	 */
	public Trust evaluate(ITeamRepository repository, X509Certificate certificate, CertificateException problem);
}
