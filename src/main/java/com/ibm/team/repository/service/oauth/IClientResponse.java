package com.ibm.team.repository.service.oauth;

import java.io.IOException;

import org.apache.http.HttpResponse;

/**
 * A client response from an authenticated request.
 * 
 */
public interface IClientResponse {
	/**
	 * Provider status
	 * @return status
	 */
	public IAuthenticatingClientService.ProviderStatus getProviderStatus();
	
	/**
	 * Client response.
	 * 
	 * @return response from host; may be null
	 */
	public HttpResponse getResponse();
	
	/**
	 * Close the response. If the response has been consumed, this method
	 * will have no effect.
	 * 
	 * More detailed information above {@link IAuthenticatingClientService}.
	 * 
	 * @throws IOException
	 */
	public void close() throws IOException;
}
