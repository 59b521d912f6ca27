/*
 * Executes a JSON REST request with Apache Commons HttpClient 3 and returns the executed method,
 * so callers can read its status, headers and body. The overloads funnel into the six-argument
 * version, which builds the host and method, sets headers, and runs either an OIDC path with
 * preemptive credentials or a plain one. It then answers a form-login challenge by logging in and
 * calling itself again, and a 302 by calling itself on the Location URL.
 */
package com.ibm.team.repository.client.tests.common;

import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.utils.TestConfiguration;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.auth.TransportAuthUtil;

import com.ibm.team.repository.transport.client.TransportUtils;

import java.net.URL;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SSLProtocolSocketFactory;

public class RestTestHelper {
	public static HttpMethod makeRestCall(String request, String method, String requestURL)
	throws Exception {
		// With a null user, a form-login challenge ends in a TeamRepositoryException instead of a
		// login.
		return makeRestCall(request, method, requestURL, null);
	}

	public static HttpMethod makeRestCall(String request, String method, String requestURL, String asUser)
	throws Exception {
		HttpClient client = new HttpClient();
		// Each call through this overload starts with a fresh HttpClient, so no session carries
		// over from earlier calls; the retries below reuse the one client.
		return makeRestCall(client, request, method, requestURL, asUser);
	}


	private static HttpMethod makeRestCall(HttpClient client, String request, String method, String requestURL, String asUser)
	throws Exception {
		return makeRestCall(client, request, method, requestURL, asUser, Collections.<String, String>emptyMap());
	}

	public static HttpMethod makeRestCall(HttpClient client, String request, String method, String requestURL, String asUser,
			Map<String, String> extraHeaders)
	throws Exception {
		URL url = new URL(requestURL);
		Protocol protocol;
		// Only the URL scheme picks the socket factory; 443 and 80 are the protocols' default
		// ports, and getPort returns -1 when the URL names no port.
		if ("https".equalsIgnoreCase(url.getProtocol())) {
			protocol = new Protocol("https", new SSLProtocolSocketFactory(), 443);
		}
		else {
			protocol = new Protocol("http", new DefaultProtocolSocketFactory(), 80);
		}

		HostConfiguration config = new HostConfiguration();
		config.setHost(url.getHost(), url.getPort(), protocol);

		HttpMethod httpMethod;
		if ("get".equalsIgnoreCase(method)) {
			httpMethod = new GetMethod(url.getFile());
		} else {
			EntityEnclosingMethod newMethod;
			// Any method name other than get or put, compared case-insensitively, is sent as a
			// POST; both PUT and POST carry the request string as a UTF-8 JSON body.
			if ("put".equalsIgnoreCase(method)) {
				newMethod = new PutMethod(url.getFile());
			} else {
				newMethod = new PostMethod(url.getFile());
			}
			StringRequestEntity requestEntity = new StringRequestEntity(request, HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString());
			newMethod.setRequestEntity(requestEntity);
			httpMethod = (HttpMethod) newMethod;
		}

		// Redirects are turned off so that a 302 reaches the check below, which reissues the whole
		// request at the new location.
		httpMethod.setFollowRedirects(false);
		TransportUtils.addUseridHeader(asUser, httpMethod);
		httpMethod.setRequestHeader("Accept", HttpUtil.MediaType.JSON.toString());

		// Extra headers are set after Accept, so an extra header named Accept replaces the JSON
		// default.
		for (Map.Entry<String, String> headerEntry : extraHeaders.entrySet()) {
			final String key = headerEntry.getKey();
			final String value = headerEntry.getValue();
			httpMethod.setRequestHeader(key, value);
		}

		if (oidcEnabled()) {
			Header authHeader = httpMethod.getRequestHeader("Authorization");
			if(authHeader != null) {
				httpMethod.removeRequestHeader("Authorization");	
			}
			// The user name doubles as the password for this test login.
			TransportAuthUtil.setCredentials(client, new AuthScope(config.getHost(), config.getPort()), asUser, asUser);
			// The client's preemptive flag and the method's doAuthentication flag are saved here
			// and restored in the finally block, so the client is left as it was even if execution
			// throws.
			boolean authPreempt = client.getParams().getBooleanParameter("http.authentication.preemptive", false);
			client.getParams().setAuthenticationPreemptive(true);
			
			boolean autoAuth = httpMethod.getDoAuthentication();
			httpMethod.setDoAuthentication(true);
			
			// success stays false only if executeMethod throws, and only then is the connection
			// released; on success the response stays open for reading.
			boolean success = false;
			try {
				client.executeMethod(config, httpMethod);
				success = true;
			}
			finally {
				httpMethod.setDoAuthentication(autoAuth);
				client.getParams().setAuthenticationPreemptive(authPreempt);
				if (!success) {
					httpMethod.releaseConnection();
				}
			}
		} 
		else {
			boolean success = false;
			try {
				client.executeMethod(config, httpMethod);
				success = true;
			}
			finally {
				if (!success) {
					httpMethod.releaseConnection();
				}
			}
		}
		
		
		// On a form-login challenge with a user, it logs in against the server root path on the
		// same client, releases this response and reissues the call with the same method, body,
		// URL and user.
		if (TransportAuthUtil.formAuthRequested(httpMethod)) {
			if (asUser != null) {
				client.setHostConfiguration(config);
				
				String serverUri = Helper.getServerUri(true);
				URL uri = new URL(serverUri);
				TransportAuthUtil.formBasedAuthenticate(uri.getFile(), client, new UsernamePasswordCredentials(asUser, asUser), null);
				httpMethod.releaseConnection();
				return makeRestCall(client, request, method, requestURL, asUser);
			}
			else {
				String message = NLS.bind("A request to \"{0}\" failed because a login was requried but no username was given", requestURL);
				throw new TeamRepositoryException(message);
			}
		}
		
		// A 302 without a Location header falls through and is returned as it is.
		if (httpMethod.getStatusCode() == 302) {
			Header newLocationHeader = httpMethod.getResponseHeader("Location");
			if (newLocationHeader != null) {
				httpMethod.releaseConnection();
				return makeRestCall(client, request, method, newLocationHeader.getValue(), asUser);
			}
		}
		

		// The connection of the returned method has not been released, so the caller owns that
		// release.
		return httpMethod;
	}
	/**
	* Returns whether OIDC is enabled in the test configuration.
	* @return true if OIDC is enabled
	*/
	protected static boolean oidcEnabled() {
		return TestConfiguration.isOidcEnabled();
	}

	
}
