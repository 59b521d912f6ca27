/*
 * Builds the HTTP client for calls to the authorization server from an
 * HttpClientSecurityConfiguration. It hands the configuration's trust store, its key store with
 * password and its trust strategy to an HttpClientFactory. Any SSL setup failure that the factory
 * reports through its exception handler is captured during build. That failure is then raised as
 * one AuthenticatorException with status 500 and an error code that matches the exception type.
 */
package com.ibm.team.integration.auth.sdk.internal;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import org.apache.http.conn.ssl.TrustStrategy;
import org.apache.http.impl.client.CloseableHttpClient;

import com.ibm.team.integration.auth.sdk.AuthenticatorErrorCodes;
import com.ibm.team.integration.auth.sdk.AuthenticatorException;
import com.ibm.team.integration.auth.sdk.IHttpClientSecurityConfiguration.ITrustStrategy;
import com.ibm.team.integration.auth.sdk.nls.Messages;
import com.ibm.team.integration.core.common.http.HttpClientFactory;
import com.ibm.team.integration.core.common.http.IHttpClientFactoryExceptionHandler;
import com.ibm.team.integration.serviceability.common.localization.IMessage;
import com.ibm.team.integration.serviceability.common.localization.MessageBundle;

/**
 * Helps the authenticator and the registration of clients with their calls to the authorization
 * server.
 */
public class AuthenticatorHelper {

	/**
	 * Supplies the localized SSOSDK.ApplicationError text that becomes the user-facing message of
	 * the thrown exception.
	 */
	private static final MessageBundle _messages = Messages.bundle;

	/**
	 * Creates the HTTP client for the calls to the authorization server, with the trust store, key
	 * store and trust strategy of the configuration. Certificates are verified unless the
	 * configuration turns verifying off.
	 *
	 * @throws AuthenticatorException (500) if the SSL context of the client cannot be set up from
	 *             the configuration's stores
	 */
	public static CloseableHttpClient createHttpClient(HttpClientSecurityConfiguration configuration) throws AuthenticatorException {
		// A null answer counts as verifying, so only an explicit Boolean.FALSE gives new
		// HttpClientFactory(false); true and null both give true.
		Boolean verify = configuration.verifyCertificates();
		HttpClientFactory factory = new HttpClientFactory(verify == null || verify.booleanValue());
		if (configuration.getTrustStore() != null) {
			factory.setTrustStore(configuration.getTrustStore());
		}
		if (configuration.getKeyStore() != null) {
			factory.setKeyStore(configuration.getKeyStore());
			// The password is passed on only together with a key store, so a password configured
			// without a key store is ignored.
			factory.setKeyPassword(configuration.getKeyPassword());
		}
		final ITrustStrategy trustStrategy = configuration.getTrustStrategy();
		if (trustStrategy != null) {
			// Adapts the SDK's ITrustStrategy to the Apache TrustStrategy the factory takes,
			// passing chain and authType through unchanged.
			factory.setTrustStrategy(new TrustStrategy() {
				@Override
				public boolean isTrusted(X509Certificate[] chain, String authType) throws CertificateException {
					return trustStrategy.isTrusted(chain, authType);
				}
			});
		}
		// One-element arrays let the anonymous handler, which can only capture effectively final
		// locals, pass the exception and its error code back to this method after build returns.
		final Exception[] failure = new Exception[1];
		final String[] errorCode = new String[1];
		CloseableHttpClient client = factory.build(new IHttpClientFactoryExceptionHandler() {
			@Override
			public void handleNoSuchAlgorithmException(NoSuchAlgorithmException e) {
				failure[0] = e;
				errorCode[0] = AuthenticatorErrorCodes._NO_SUCH_ALGORITHM_EXCEPTION;
			}

			@Override
			public void handleKeyStoreException(KeyStoreException e) {
				failure[0] = e;
				errorCode[0] = AuthenticatorErrorCodes._KEY_STORE_EXCEPTION;
			}

			@Override
			public void handleKeyManagementException(KeyManagementException e) {
				failure[0] = e;
				errorCode[0] = AuthenticatorErrorCodes._KEY_MANAGEMENT_EXCEPTION;
			}

			@Override
			public void handleUnrecoverableKeyException(UnrecoverableKeyException e) {
				failure[0] = e;
				errorCode[0] = AuthenticatorErrorCodes._UNRECOVERABLE_KEY_EXCEPTION;
			}
		});
		// Handlers that return normally make build return null instead of throwing, so this check
		// is what turns an SSL setup failure into an exception rather than a null client.
		if (failure[0] != null) {
			IMessage msg = _messages.message("SSOSDK.ApplicationError"); //$NON-NLS-1$
			throw new AuthenticatorException(msg, errorCode[0], 500, failure[0],
					"The HTTP client for the authorization server cannot be set up from the given key and trust stores"); //$NON-NLS-1$
		}
		return client;
	}
}
