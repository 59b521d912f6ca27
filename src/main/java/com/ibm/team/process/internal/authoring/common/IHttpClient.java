package com.ibm.team.process.internal.authoring.common;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A simple HTTP client used for sending HTTP requests and receiving HTTP responses.
 */
public interface IHttpClient {

	/**
	 * Sends an HTTP request and returns the HTTP response.
	 * 
	 * @param request
	 *            the request to send
	 * @return the HTTP response to the request.
	 * @throws HttpException
	 * @throws IOException
	 */
	HttpResponse send(HttpUriRequest request) throws HttpException, IOException;
	
}
