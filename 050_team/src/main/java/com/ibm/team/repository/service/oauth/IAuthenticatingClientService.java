package com.ibm.team.repository.service.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;

/**
 * A service that attempts to facilitate authenticated and authorized communication
 * with remote or local OAuth providers on behalf of the current user.
 * 
 * <br/>IMPORTANT NOTE:
 * <br/>Anything using this service should never leak tokens. Should always be secret and encrypted.
 */
public interface IAuthenticatingClientService {

	/**
	 * Given a request that is an OAuth Provider:
	 * 								sends the request to the OAuth Provider on the behalf of the calling authenticated user and applies existing tokens.
	 * Given a request that is a non OAuth Provider:
	 * 								executes the request.
	 * 
	 * @param target - go-to location
	 * @param request - to be processed by the provider.
	 * @param isResponseCachable - instructs service whether or not response can be cached
	 * @param responseProcessor - processes the response from the provider or target server.
	 * @return - the status of the provider interaction.
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	ProviderStatus send(
			final HttpHost target, 
			final HttpRequest request, 
			final boolean isResponseCachable, 
			final IResponseProcessor responseProcessor) 
	throws IOException, TeamRepositoryException;

	/**
	 * Runs requests as if the application has authorized Providers and is acting on behalf of the application and not a user.
	 * 
	 * @param target
	 * @param request
	 * @param responseProcessor
	 * @return - the status of the provider interaction.
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	ProviderStatus sendAsApplication(
			final HttpHost target, 
			final HttpRequest request, 
			final IResponseProcessor responseProcessor) 
	throws IOException, TeamRepositoryException;
	
	/**
	 * Same as {@link #send(HttpHost, HttpRequest, boolean, IResponseProcessor)} except:
     * <br/>Returned object is an implementation specific class, must <code>close()</code> the {@link IClientResponse} when done. 
	 * 
	 * @param target
	 * @param request
	 * @param isResponseCachable
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	IClientResponse sendWithResponse(final HttpHost target, final HttpRequest request, final boolean isResponseCachable)
	throws IOException, TeamRepositoryException;
	
	/**
	 * Same as {@link #sendAsApplication(HttpHost, HttpRequest, IResponseProcessor)} except:
     * <br/>Returned object is an implementation specific class, must <code>close()</code> the {@link IClientResponse} when done. 
	 * 
	 * @param target
	 * @param request
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	IClientResponse sendAsApplicationWithResponse(final HttpHost target, final HttpRequest request)
	throws IOException, TeamRepositoryException;
	
	/**
	 * @param target
	 * @param request
	 * @return True if an access token exists in the current user's token store for the given Provider.
	 * 				False otherwise.
	 * @throws IOException
	 * @throws TeamRepositoryException
	 * 
	 * @deprecated No guarantee the result will always be accurate until request is executed, because the {@link #send(HttpHost, HttpRequest, boolean, IResponseProcessor)} 
	 * and {@link #sendWithResponse(HttpHost, HttpRequest, boolean)} operations are asynchronous the actual result from provider could be different.  
	 * Once the async request is executed the result will accurately represent the provider response.
	 */
	@Deprecated
	boolean hasAccessToken(final HttpHost target, final HttpRequest request) 
	throws IOException, TeamRepositoryException;
	
	/**
     * @param target
     * @param request
     * @return True if an authorized request token exists in the current user's request token store for the given Provider.
     *                False otherwise.
     * @throws IOException
     * @throws TeamRepositoryException
     * 
     * @deprecated No guarantee the result will always be accurate until request is executed, because the {@link #send(HttpHost, HttpRequest, boolean, IResponseProcessor)} 
     * and {@link #sendWithResponse(HttpHost, HttpRequest, boolean)} operations are asynchronous the actual result from provider could be different.  
     * Once the async request is executed the result will accurately represent the provider response.
     */
    @Deprecated
    boolean hasAuthorizedRequestToken(final HttpHost target, final HttpRequest request) 
    throws IOException, TeamRepositoryException;
	
	/**
	 * Identify the type of return results can be received from a provider.
	 */
	static public enum ProviderStatus {
		
		/** Provider responded (result could contain error information for the http request). */
		PROVIDER_RESPONDED,
		
		/** Provider did not authorize the user to access the service. */
		PROVIDER_DENIED_AUTH, 
		
		/** Provider requires the user to authenticate. */
		PROVIDER_REQUIRES_AUTH;
	}
	
	final static String JAS_EXCEPTION_DATA = "NonLocalClusterForJASException";
}
