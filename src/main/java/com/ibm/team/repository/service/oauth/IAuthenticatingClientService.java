package com.ibm.team.repository.service.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;

/**
 * A service to allow server side code to make client-side requests via HTTP. This service
 * will make direct calls without authentication or attempt OAuth authentication using
 * the OAuth provider configuration information associated with the host the request is being sent to. 
 * 
 * 
 * Methods in this service will not throw exceptions for normal authentication-failure results.
 * 
 * NOTE: Methods in this interface MUST close the resource containing the response
 * entity when the response returned by the IResponseProcessor is complete
 * (for instance, when it returns from being processed). If there is no IResponseProcessor
 * or the IOAuthConsumer retains the response (e.g. because the processor calls
 * setReadyForReconsumption), then you must call IClientResponse#close().
 * 
 * But how do you know whether you need to close if you get results back?
 * 
 *  	if (result.getProviderStatus() == ProviderStatus.PROVIDER_RESPONDED) {
 *	  	    processor.setReadyForReconsumption(response);
 *  	    	// you must eventually call response.close();
 *  	    } else {
 *  	    	// don't call response.close();
 *  	    }
 * 
 * The caller is responsible for consuming the response, consuming the InputStream,
 * or closing the resource.
 * 
 *
 */
public interface IAuthenticatingClientService {
	
	/**
	 * Status for whether authentication failed, didn't occur, or succeeded.
	 * 
	 */
	public static enum ProviderStatus {
		/** All went as well as possible: authentication occured without error
		 * and the processor completed its work as it saw fit (it's likely
		 * that the processor returned or—for background tasks—setReadyForReconsumption
		 * was called). */
		PROVIDER_RESPONDED,
		
		/** Authentication was provided but had been denied */
		PROVIDER_DENIED_AUTH,
		
		/** Authentication did not occur as expected; 
		 * It's left to the client to decide what to do.
		 * This could also mean they didn't respond to the HTTP challenge,
		 * or that a Jazz client must choose which token to use. */
		PROVIDER_REQUIRES_AUTH; 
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
	 * Make a request to a resource as the application (i.e., the defined consumer for the provider).
	 * That is, the consumer will use the default client credentials to authenticate.
	 * 
	 * @param targetHost Host the request is for.
	 * @param request Request to process against host. Host described in this request is ignored.
	 * @param responseProcessor callback to consume any response. May be <code>null</code>.
	 * @return Result status (i.e., if auth occured or not and if it succeeded)
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public abstract ProviderStatus sendAsApplication(HttpHost targetHost, HttpRequest request, IResponseProcessor responseProcessor)
			throws IOException, TeamRepositoryException;

	/**
	 * Make a request and get a response object back. The response object allows the
	 * caller to determine auth-related results.
	 * 
	 * @param targetHost Host the request is for.
	 * @param request Request to process against host. Host described in this request is ignored.
	 * @return Result Client response (i.e., if auth occurred or not and if it succeeded)
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public abstract IClientResponse sendWithResponse(HttpHost targetHost, HttpRequest request, boolean requiresAuth)
			throws IOException, TeamRepositoryException;

	/**
	 * Make a request as the application (i.e., the defined consumer for the provider)
	 * and get a response object back.
	 * 
	 * @param targetHost Host the request is for.
	 * @param request Request to process against host. Host described in this request is ignored.
	 * @return Result Client response (i.e., if auth occurred or not and if it succeeded)
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public abstract IClientResponse sendAsApplicationWithResponse(HttpHost targetHost, HttpRequest request)
			throws IOException, TeamRepositoryException;

	/**
	 * Determine if client catalog has an access token for the target host.
	 * @param targetHost Host the request is for.
	 * @param request Request to process against host. Host described in this request is ignored.
	 * @return true if host can be accessed either anonymously or from a specific token in the user's client catalog. false if authentication failed
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * @deprecated Replaced with {@link #sendWithResponse(HttpHost, HttpRequest, boolean) }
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
	 * @deprecated Replaced with {@link #sendWithResponse(HttpHost, HttpRequest, boolean) }
	 */
	@Deprecated
	public abstract boolean hasAuthorizedRequestToken(HttpHost targetHost,
			HttpRequest request) throws IOException, TeamRepositoryException;

}
