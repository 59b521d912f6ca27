package com.ibm.team.integration.core.common.http;

import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

/**
 * Receives the exception that stopped {@link HttpClientFactory#build(IHttpClientFactoryExceptionHandler)}
 * from setting up the client's SSL context. A handler that returns normally lets build return null.
 */
public interface IHttpClientFactoryExceptionHandler {

	public void handleNoSuchAlgorithmException(NoSuchAlgorithmException e);

	public void handleKeyStoreException(KeyStoreException e);

	public void handleKeyManagementException(KeyManagementException e);

	public void handleUnrecoverableKeyException(UnrecoverableKeyException e);
}
