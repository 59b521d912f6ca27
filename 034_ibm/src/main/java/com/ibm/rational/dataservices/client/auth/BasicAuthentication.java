/*
 * Sends HTTP Basic credentials on a GET and returns the connection once its response body can be
 * opened. getContent first encodes the credentials with encodeAuthentication; if opening the input
 * stream fails with an IOException, getContent2 repeats the whole request on a new connection
 * using encodeAuthenticationB64. Both attempts treat any value of the server's auth message header
 * as rejected credentials.
 */
package com.ibm.rational.dataservices.client.auth;

import com.ibm.rational.dataservices.client.Resources;
import com.ibm.rational.dataservices.client.util.AuthenticationUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.Hashtable;

public class BasicAuthentication extends AuthenticationPolicy {

    /* Header sent back by the server when the credentials were rejected. */
    private static final String FORM_AUTH_HEADER = "X-com-ibm-team-repository-web-auth-msg";


	protected BasicAuthentication(String url, String authentication) {
		super(url, authentication);
	}

	@Override
	public HttpURLConnection getContent() throws AuthenticationException {
		// A null parameter table is fine because this class's setParameters does nothing, so the
		// method stays the HttpURLConnection default, GET.
		final HttpURLConnection connection = getHTTPConnection(null, RequestType.GET);
		try {
			// Headers must be added before connect, since HttpURLConnection refuses new request
			// properties once connected.
			connection.addRequestProperty("Authorization", "Basic " + //$NON-NLS-1$
					AuthenticationUtil.encodeAuthentication(username, password));
            connection.addRequestProperty("Accept",
            		"application/xml, */*");//$NON-NLS-1$

		} catch (final UnsupportedEncodingException e) {
			throw new AuthenticationException(e);
		}

		try {
			connection.connect();
		} catch (final IOException e) {
			throw new AuthenticationException(e);
		}

		String authResponse = connection
				.getHeaderField(FORM_AUTH_HEADER);		
		// Any value of the header counts as a rejection, and it ends the call before the retry is
		// tried.
		if (authResponse != null) {
			throw new AuthenticationException(
					Resources.FormAuthentication_Invalid_User_Credentials);
		}		
				
		try {
			// Called only so an error status surfaces as an IOException; the stream is not kept,
			// and the caller reads it again from the returned connection.
			connection.getInputStream();
			return connection;

		} catch (final IOException e) {
			// Only a single retry happens, since getContent2 wraps its own failure instead of
			// calling back here.
			return getContent2();
		}
	}
	
	/*
	 * Retries the request with Base64-encoded credentials.
	 */
	private HttpURLConnection getContent2() throws AuthenticationException {
		// A fresh connection is needed because the first one is already connected and cannot take
		// a new Authorization header.
		final HttpURLConnection connection = getHTTPConnection(null, RequestType.GET);
		try {
			connection.addRequestProperty("Authorization", "Basic " + //$NON-NLS-1$
					AuthenticationUtil.encodeAuthenticationB64(username, password));
            connection.addRequestProperty("Accept",
            		"application/xml, */*");//$NON-NLS-1$

		} catch (final UnsupportedEncodingException e) {
			throw new AuthenticationException(e);
		}

		try {
			connection.connect();			
			
		} catch (final IOException e) {
			throw new AuthenticationException(e);
		}

		String authResponse = connection
				.getHeaderField(FORM_AUTH_HEADER);		
		if (authResponse != null) {
			throw new AuthenticationException(
					Resources.FormAuthentication_Invalid_User_Credentials);
		}		
			
		try {
			connection.getInputStream();
			return connection;
		} catch (final IOException e) {
			throw new AuthenticationException(e);
		}
	}

	@Override
	void setParameters(HttpURLConnection conn,
			Hashtable<String, String> parameters, RequestType type)
			throws AuthenticationException {
	}
}
