package com.ibm.team.http.client.impl;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

import com.ibm.team.http.client.IHttpClientService;

/**
 * Sends requests through one Apache HTTP client, shared by all instances, that takes its proxy and
 * SSL settings from the system properties.
 */
public class HttpClientService implements IHttpClientService {

	private static volatile HttpClient httpClient;

	public HttpClientService() {
		super();
	}

	/**
	 * Sends the request to the host named by its absolute URI (a relative URI is sent with no host).
	 */
	@Override
	public HttpResponse send(HttpRequest request) throws HttpException, IOException {
		URI uri = request instanceof HttpUriRequest ? ((HttpUriRequest) request).getURI()
				: URI.create(request.getRequestLine().getUri());
		HttpHost host = uri.isAbsolute() ? URIUtils.extractHost(uri) : null;
		return send(host, request);
	}

	/**
	 * Sends the request to the given host. The caller must hand the response to
	 * {@link #finalizeResponse(HttpResponse)} once it has read it, so that the connection is released.
	 */
	@Override
	public HttpResponse send(HttpHost host, HttpRequest req) throws HttpException, IOException {
		return getHttpClient().execute(host, req);
	}

	/**
	 * Reads what is left of the response's content, so that its connection goes back to the pool.
	 * A null response or entity does nothing.
	 */
	@Override
	public void finalizeResponse(HttpResponse response) throws IOException {
		if (response != null) {
			EntityUtils.consume(response.getEntity());
		}
	}

	private static HttpClient getHttpClient() {
		HttpClient client = httpClient;
		if (client == null) {
			synchronized (HttpClientService.class) {
				client = httpClient;
				if (client == null) {
					client = HttpClientBuilder.create().useSystemProperties().build();
					httpClient = client;
				}
			}
		}
		return client;
	}
}
