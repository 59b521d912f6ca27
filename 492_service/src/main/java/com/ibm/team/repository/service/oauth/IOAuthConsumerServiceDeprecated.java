package com.ibm.team.repository.service.oauth;

import com.ibm.team.repository.common.oauth.IOAuthHttpClient;

import org.apache.commons.httpclient.HttpException;

/**
 * Provides OAuth HTTP clients that expose the Apache commons HTTP client.
 */
public interface IOAuthConsumerServiceDeprecated {

	/**
	 * Returns an OAuth HTTP client for the given service.
	 * 
	 * @param serviceURL
	 * @return the OAuth HTTP Client. Used to sign the client requests for OAuth
	 *         requests
	 * @throws HttpException
	 */
	public IOAuthHttpClient getHttpClient(String serviceURL) throws HttpException;

	/**
	 * Returns an authenticated OAuth HTTP client for the given service.
	 * 
	 * @param serviceURL
	 * @param callbackURL
	 * @return the OAuth HTTP Client. Used to sign the client requests for OAuth
	 *         requests
	 * @throws HttpException
	 */
	public IOAuthHttpClient getAuthenticatedHttpClient(String serviceURL, String callbackURL) throws HttpException;

}
