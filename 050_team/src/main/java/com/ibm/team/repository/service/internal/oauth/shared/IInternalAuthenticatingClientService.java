package com.ibm.team.repository.service.internal.oauth.shared;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.oauth.IAuthenticatingClientService;
import com.ibm.team.repository.service.oauth.IResponseProcessor;

import java.io.IOException;

import org.apache.http.HttpRequest;

/**
 * Internal interface for sending requests.
 */
public interface IInternalAuthenticatingClientService extends IAuthenticatingClientService {

	/**
	 * HTTP request parameter name for an optional header value
	 * containing the url host name or ip address.
	 */
	String SIGNING_HOST_PARAM_NAME = "com.ibm.team.repository.service.oauth.signing.host"; //$NON-NLS-1$
	
	/**
	 * Sends the request to the URL indicated in the HttpRequest with
	 * OAuth authentication appropriate to the managed API URLs of the server
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.client.methods.HttpUriRequest)
	 * @see org.apache.http.client.HttpClient#execute(org.apache.http.client.methods.HttpUriRequest, org.apache.http.protocol.HttpContext)
	 */
	public ProviderStatus sendInContext(HttpRequest request, IResponseProcessor responseProcessor, String signingHost)  throws IOException,TeamRepositoryException;
}
