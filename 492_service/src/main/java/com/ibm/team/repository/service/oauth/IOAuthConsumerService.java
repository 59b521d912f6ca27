package com.ibm.team.repository.service.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

/**
 * Consumer side of OAuth, built on the HttpCore request and response types rather than the Commons
 * client types. The caller should read the returned status before relying on a response.
 */
public interface IOAuthConsumerService {
	/**
	 * The status returned after attempting to send an OAuth HTTP request to a
	 * provider.
	 */
	public enum ProviderStatus {

		/**
		 * The provider responded. The caller should look at the response and
		 * decide what to do.
		 */
		PROVIDER_RESPONDED,

		/**
		 * The provider requires the user to authorize access before the
		 * request can be made.
		 */
		PROVIDER_REQUIRES_AUTH,

		/**
		 * The provider denied the request under the current authorization.
		 */
		PROVIDER_DENIED_AUTH,

	}

	/**
	 * send declares the same checked exceptions as processResponse, so a processor's failure can
	 * surface to the caller of send without being wrapped.
	 */
	interface IResponseProcessor {

		/**
		 * Callback invoked when the receiving server responded to our request.
		 * 
		 * @param response
		 * @throws TeamRepositoryException
		 * @throws IOException
		 */
		void processResponse(HttpResponse response) throws IOException, TeamRepositoryException;

	}

	/**
	 * Performs an OAuth request to an application. Ie, designed to be used to
	 * push HTTP requests onto other OAuth enabled providers.
	 * 
	 * @param host
	 *            the host to send the request to
	 * @param request
	 *            a valid request
	 * @param willBlockOnUserAuthorization
	 *            whether the request blocks until the user has granted
	 *            authorization
	 * @param responseProcessor
	 *            An object which can process the response.
	 * @return the status describing what happened when this request was
	 *         executed.
	 * @throws IOException
	 * @throws TeamRepositoryException
	 */
	public ProviderStatus send(HttpHost host, HttpRequest request, boolean willBlockOnUserAuthorization,
			IResponseProcessor responseProcessor) throws IOException, TeamRepositoryException;

}
