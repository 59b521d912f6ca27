package com.ibm.team.integration.lqe.lib.httpclient;

import java.security.Principal;

import org.apache.http.client.HttpClient;

/**
 * Gives the HTTP client to use on behalf of a user (e.g. for SPARQL SERVICE requests made while a
 * user's query runs).
 */
public interface IHttpClientProvider {

	/**
	 * @param principal
	 *            the user the requests are made for
	 * @return the HTTP client for that user
	 */
	public HttpClient getHttpClient(Principal principal);
}
