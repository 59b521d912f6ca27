package com.ibm.team.repository.service.oauth;

import java.io.IOException;

import org.apache.http.HttpResponse;

public interface IClientResponse extends AutoCloseable {

	/**
	 * Identify the type of Provider interaction status.
	 * 
	 * @return - status.
	 */
	public IAuthenticatingClientService.ProviderStatus getProviderStatus();
	
	/**
	 * @return original http client response.
	 */
	public HttpResponse getResponse();
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void close() throws IOException;
}
