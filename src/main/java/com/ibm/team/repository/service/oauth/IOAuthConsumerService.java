package com.ibm.team.repository.service.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * A service to allow server side code to make OAuth requests via HTTP. This service
 * will attempt OAuth authentication using the OAuth provider configuration information
 * associated with the host the request is being sent to.
 * 
 * Methods in this service will not throw exceptions for normal authentication-failure results. 
 */
public interface IOAuthConsumerService {
	
	/**
	 * Status for whether authentication failed, didn't occur, or succeeded.
	 *
	 */
	public static enum ProviderStatus {
		/**
		 * The constants are in a different order than IAuthenticatingClientService.ProviderStatus
		 * (RESPONDED, REQUIRES_AUTH, DENIED_AUTH here; RESPONDED, DENIED_AUTH, REQUIRES_AUTH
		 * there). Convert between the two enums by name, never by ordinal(), or REQUIRES_AUTH and
		 * DENIED_AUTH swap. ILegacyOAuthConsumerService.send also returns this enum, so the same
		 * care applies to its results. PROVIDER_RESPONDED is the first value and the only success
		 * outcome. The other two report authentication results and are returned as values rather
		 * than thrown.
		 */
		PROVIDER_RESPONDED,
		
		/** Client may not be able to satisfy challenges. */
		PROVIDER_REQUIRES_AUTH, 
		
		/** Authentication was provided but had rejected. */
		PROVIDER_DENIED_AUTH
	}
	
	/**
	 * Response callback used by this service; it refines the top-level
	 * {@link com.ibm.team.repository.service.oauth.IResponseProcessor}, which
	 * should be preferred.
	 */
	public interface IResponseProcessor extends com.ibm.team.repository.service.oauth.IResponseProcessor { 
		
		/**
		 * Visit entity (if it exists).
		 * 
		 * @param response Response from provider.
		 * @throws IOException
		 * @throws TeamRepositoryException
		 */
		@Override
		@Deprecated
		public void processResponse(HttpResponse response) throws IOException, TeamRepositoryException;
		
	}
	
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
	public abstract ProviderStatus send(HttpHost targetHost, HttpRequest request, boolean requiresAuth, IResponseProcessor responseProcessor)
			throws IOException, TeamRepositoryException;
	
	/**
	 * Determine if client catalog has an access token for the target host.
	 * @param targetHost Host the request is for.
	 * @param request Request to process against host. Host described in this request is ignored.
	 * @return true if host can be accessed either anonymously or from a specific token in the user's client catalog. false if authentication failed
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @deprecated Replaced with {@link IAuthenticatingClientService#sendWithResponse(HttpHost, HttpRequest, boolean) }
	 */
	@Deprecated
	public abstract boolean hasAccessToken(HttpHost targetHost,
			HttpRequest request) throws IOException, TeamRepositoryException;

	/**
	 * Determine if client catalog has an authorized request token for the target host. 
	 * @param targetHost Host the request is for.
	 * @param request Request to process against host. Host described in this request is ignored.
	 * @return true if host can be accessed either anonymously or from a specific token in the user's client catalog. false if authentication failed
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @deprecated Replaced with {@link IAuthenticatingClientService#sendWithResponse(HttpHost, HttpRequest, boolean) }
	 */
	@Deprecated
	public abstract boolean hasAuthorizedRequestToken(HttpHost targetHost,
			HttpRequest request) throws IOException, TeamRepositoryException;
	
}
