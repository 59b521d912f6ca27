package com.ibm.team.repository.service.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;

/**
 * A service to allow server side code to make OAuth requests via HTTP. This service
 * will attempt OAuth authentication using the OAuth provider configuration information
 * associated with the host the request is being sent to. This service is used for the legacy
 * client configuration which uses the OAuth provider information. NewDTO-based authentication
 * should use the AuthenticatingClientService instead.
 * 
 * Methods in this service will not throw exceptions for normal authentication-failure results. 
 */
public interface ILegacyOAuthConsumerService {
	
	
	/**
	 * Make a request to a resource.
	 * 
	 * @param targetHost Host the request is for.
	 * @param request Request to process against host. Host described in this request is ignored.
	 * @param responseProcessor callback to consume any response. May be <code>null</code>.
	 * @return Result status (i.e., if auth occured or not and if it succeeded)
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public abstract IOAuthConsumerService.ProviderStatus send(HttpHost targetHost, HttpRequest request, boolean requiresAuth, IOAuthConsumerService.IResponseProcessor responseProcessor)
			throws IOException, TeamRepositoryException;

	
	/**
	 * Determine if client catalog has an access token for the target host.
	 * @param targetHost Host the request is for.
	 * @param request Request to process against host. Host described in this request is ignored.
	 * @return true if host can be accessed either anonymously or from a specific token in the user's client catalog. false if authentication failed
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */

	public abstract boolean hasAccessToken(HttpHost targetHost,
			HttpRequest request) throws IOException, TeamRepositoryException;

	/**
	 * Determine if client catalog has an authorized request token for the target host. 
	 * @param targetHost Host the request is for.
	 * @param request Request to process against host. Host described in this request is ignored.
	 * @return true if host can be accessed either anonymously or from a specific token in the user's client catalog. false if authentication failed
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */

	public abstract boolean hasAuthorizedRequestToken(HttpHost targetHost,
			HttpRequest request) throws IOException, TeamRepositoryException;

}
