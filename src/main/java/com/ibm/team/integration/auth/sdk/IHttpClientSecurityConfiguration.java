package com.ibm.team.integration.auth.sdk;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * An interface used to configure the SSL security of http clients.
 */
public interface IHttpClientSecurityConfiguration {
	/**
	 * Decides whether a server certificate chain is trusted.
	 */
	public interface ITrustStrategy {
		/**
		 * Implementations return whether the given chain is accepted. A CertificateException can
		 * report why a chain was rejected.
		 */
		public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException;
	}
	
	/**
	 * Whether to verify SSL Certificates.
	 * 
	 * @param shouldVerify
	 * @return this
	 */
	public IHttpClientSecurityConfiguration setVerifyCertificates(Boolean shouldVerify);
	
	/**
	 * Configures a truststore that contains the SSL certificates that are trusted. 
	 * 
	 * @param trustStore
	 * @return this
	 */
	public IHttpClientSecurityConfiguration setTrustStore(final KeyStore trustStore);
	
	/**
	 * Configures a keystore that contains a private key and certificate for SSL client authentication, if the
	 * server requires it.
	 * 
	 * @param keyStore
	 * @return this
	 */
	public IHttpClientSecurityConfiguration setKeyStore(final KeyStore keyStore);
	
	/**
	 * Configures the password used to access the keystore set by setKeyStore().
	 * 
	 * @param keyPass
	 * @return this
	 */
	public IHttpClientSecurityConfiguration setKeyPassword(char[] keyPass);
	
	/**
	 * Configures the strategy that decides which certificates are trusted.
	 * 
	 * @param strategy
	 * @return this
	 */
	public IHttpClientSecurityConfiguration setTrustStrategy(final ITrustStrategy strategy);
}
