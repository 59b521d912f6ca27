// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.client;

/**
 * How a REST client makes SSL connections: the protocols it allows, and whether it checks the
 * server's certificate and host name.
 */
public class SSLOpts {

	/** TLS 1.2 and 1.3, with the certificate and the host name checked. */
	public static final SSLOpts DEFAULT = new SSLOpts(new String[] { "TLSv1.2", "TLSv1.3" }, true, true);

	private final String[] protocols;
	private final boolean validateCertificate, verifyHost;

	public SSLOpts(String[] protocols, boolean validateCertificate, boolean verifyHost) {
		this.protocols = protocols.clone();
		this.validateCertificate = validateCertificate;
		this.verifyHost = verifyHost;
	}

	public String[] getProtocols() {
		return protocols.clone();
	}

	public boolean isValidateCertificate() {
		return validateCertificate;
	}

	public boolean isVerifyHost() {
		return verifyHost;
	}
}
