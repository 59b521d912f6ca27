package com.ibm.team.repository.transport.client;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;

/**
 * An HTTP request and, once it has been executed, the response that the server gave to it. The
 * response stays open until the caller closes it.
 */
public class RequestResponsePair {

	private final HttpRequestBase request;

	private CloseableHttpResponse response;

	/**
	 * @param request
	 *            the request, not yet executed
	 */
	public RequestResponsePair(HttpRequestBase request) {
		this.request = request;
	}

	public HttpRequestBase getRequest() {
		return request;
	}

	/**
	 * @return the response to the request, or null while the request has not been executed
	 */
	public CloseableHttpResponse getResponse() {
		return response;
	}

	/**
	 * Records the response that executing the request gave.
	 */
	public void setResponse(CloseableHttpResponse response) {
		this.response = response;
	}
}
