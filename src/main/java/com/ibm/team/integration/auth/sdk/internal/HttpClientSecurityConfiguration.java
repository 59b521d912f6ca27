package com.ibm.team.integration.auth.sdk.internal;

import com.ibm.team.integration.auth.sdk.IHttpClientSecurityConfiguration;

import java.security.KeyStore;

/**
 * Mutable settings holder. Every field starts as null, meaning not set, and each setter returns
 * this for chaining.
 */
public class HttpClientSecurityConfiguration implements IHttpClientSecurityConfiguration
{

	// ======================================================================================
	// Non-public field(s)

	/**
	 * Verify certificates.
	 */
	private Boolean verifyCertificates = null;

	/**
	 * Trust store referencing certificates that should be trusted.
	 */
	private KeyStore trustStore = null;

	/**
	 * Key store referencing certificates that should be used by the HTTP client.
	 */
	private KeyStore keyStore = null;

	/**
	 * Password used to read the key store from {@link #keyStore}.
	 */
	private char[] keyPassword = null;

	/**
	 * Strategy for verifying certificates.
	 */
	private ITrustStrategy trustStrategy = null;

	// ======================================================================================
	// Constructors

	/**
	 * Default constructor.
	 */
	public HttpClientSecurityConfiguration()
	{
		super();
	}

	// ======================================================================================
	// Getters/Setters

	public Boolean verifyCertificates()
	{
		// Null means not set and is distinct from an explicit false.
		return verifyCertificates;
	}

	@Override
	public IHttpClientSecurityConfiguration setVerifyCertificates(final Boolean verify)
	{
		verifyCertificates = verify;
		return this;
	}

	public KeyStore getTrustStore()
	{
		return trustStore;
	}

	@Override
	public IHttpClientSecurityConfiguration setTrustStore(final KeyStore trustStore)
	{
		this.trustStore = trustStore;
		return this;
	}

	public KeyStore getKeyStore()
	{
		return keyStore;
	}

	@Override
	public IHttpClientSecurityConfiguration setKeyStore(final KeyStore keyStore)
	{
		this.keyStore = keyStore;
		return this;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public char[] getKeyPassword()
	{
		return keyPassword;
	}

	/**
	 * Keeps the caller's array by reference, so clearing that array afterwards also clears the
	 * stored password.
	 */
	@Override
	public IHttpClientSecurityConfiguration setKeyPassword(final char[] keyPassword)
	{
		this.keyPassword = keyPassword;
		return this;
	}

	public ITrustStrategy getTrustStrategy()
	{
		return trustStrategy;
	}

	@Override
	public IHttpClientSecurityConfiguration setTrustStrategy(final ITrustStrategy trustStrategy)
	{
		this.trustStrategy = trustStrategy;
		return this;
	}

}
