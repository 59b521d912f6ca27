/*
 * Opens the URL without sending credentials: it gets a GET connection from getHTTPConnection,
 * connects it and returns it, wrapping a connection failure in AuthenticationException.
 */
package com.ibm.rational.dataservices.client.auth;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Hashtable;

public class NoneAuthentication extends AuthenticationPolicy {

	protected NoneAuthentication(String url, String authentication) {
		super(url, authentication);
	}

	@Override
	public final HttpURLConnection getContent() throws AuthenticationException {
		final HttpURLConnection connection = getHTTPConnection(null, RequestType.GET);
		try {
			connection.connect(); 
			return connection; 
		} catch (final IOException e) {
			throw new AuthenticationException(e);
		}
	}

	/**
	 * Empty, so no headers are added and the method stays the HttpURLConnection default, GET.
	 */
	@Override
	void setParameters(HttpURLConnection conn,
			Hashtable<String, String> parameters, RequestType type)
			throws AuthenticationException {
	}

}
