package com.ibm.team.repository.service.internal.oauth.shared;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;

import org.apache.http.HttpRequest;

/**
 * Internal variant of the authenticating client service. sendInContext posts the request to the
 * provider only while no authorized token exists yet. consumerKey matters only when several
 * provider configurations share one URL host.
 */
public interface IInternalAuthenticatingClientService {

	/**
	 * If an authorized token does not yet exist, post the given request to the 
	 * service provider so that the user is prompted to approve the token.
	 * 
	 * @param request the request to be posted to the service provider
	 * @param processor JFS- way to process HTTP responses
	 * @param consumerKey (optional) only required if the service provider has 
	 * multiple configurations with the same URL host
	 * @return the status of the provider
	 * @throws IOException if creating the connection throws an IOException
	 * @throws TeamRepositoryException
	 */
	public IAuthenticatingClientService.ProviderStatus sendInContext(HttpRequest request,
			IResponseProcessor processor, String consumerKey)
			throws IOException, TeamRepositoryException;

}
