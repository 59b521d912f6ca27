/*
 * Checks that an unauthenticated GET to a protected service gets a 302 whose Location carries the
 * originally requested path and query. Each test hands a different query string to
 * verifyRedirectUriWithQuery. That method builds the request URL and sends it through
 * makeProtectedRestCall with redirects disabled. It then parses the Location query with
 * stringToNVPList and requires the first parameter, decoded, to equal the request's path plus raw
 * query. A new HttpClient is made for each check, so no cookies or session state carry over
 * between tests.
 */
package com.ibm.team.repository.client.tests.auth;

import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.transport.client.LenientSecureProtocolSocketFactory;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * {@link LoginRedirectTests} Tests the redirect flow, which redirects a user to their originally requested session/page following login
 * 
 */
public class LoginRedirectTests extends AbstractAutoLoginClientTest {

	/**
	 * Relative service path appended to the server URI; the tests expect any request to it without
	 * a session to be redirected to login.
	 */
	private static final String USERROLES_SERVICE = "service/com.ibm.team.repository.internal.service.auth.IUserRoles";

	public LoginRedirectTests (String name) {
		super(name);
	}

	public void testRedirectQuery01() throws Exception {
		String query = "foo=true&bar=false";
		verifyRedirectUriWithQuery(query);
	}

	public void testRedirectQuery02() throws Exception {
		// Repeated keys: every pair must come back in the redirect, in the same order.
		String query = "foo=true&foo=false&bar=false&bar=true";
		verifyRedirectUriWithQuery(query);
	}

	public void testRedirectQuery03() throws Exception {
		String query = "foo=true";
		verifyRedirectUriWithQuery(query);
	}

	public void testRedirectQuery04() throws Exception {
		// A key with no '=' at all, unlike the empty value in testRedirectQuery05.
		String query = "foo";
		verifyRedirectUriWithQuery(query);
	}

	public void testRedirectQuery05() throws Exception {
		String query = "foo=";
		verifyRedirectUriWithQuery(query);
	}

	public void testRedirectQuery06() throws Exception {
		String query = "a=1&b=2&c=3&d=4&e=5&f=6";
		verifyRedirectUriWithQuery(query);
	}

	public void testRedirectQuery07() throws Exception {
		final StringBuilder buf = new StringBuilder();
		// A value holding a full URL puts ':' and '/' into the query, and the second value starts
		// with '?'; the redirect must carry both back intact.
		buf.append(String.format("a=%s", "http://galbenia.net"));
		buf.append(String.format("&b=%s", "?2"));
		verifyRedirectUriWithQuery(buf.toString());
	}

	public void testRedirectQuery08() throws Exception {
		final StringBuilder buf = new StringBuilder();
		// Nests a second query with its own '=' inside a value, so the redirect must not split or
		// re-join parameters wrongly.
		buf.append(String.format("a=%s", "http://galbenia.net?redirect=http://foo/bar"));
		buf.append(String.format("&b=%s", "?2"));
		verifyRedirectUriWithQuery(buf.toString());
	}

	private void verifyRedirectUriWithQuery(String query) throws MalformedURLException, Exception, URISyntaxException {
		HttpClient httpClient = new HttpClient();
		// The query is appended raw, so whatever escaping the server applies must round-trip to
		// exactly this text.
		final URI userRolesUrl = new URI(Helper.getServerUri(true) + USERROLES_SERVICE + "?" + query);
		final HttpMethod httpMethod = makeProtectedRestCall(httpClient, "", "GET", userRolesUrl.toString());

		// Verify IUserRoles redirects to the login page, including an appropriate redirect url
		assertEquals(302, httpMethod.getStatusCode());
		final Header newLocationHeader = httpMethod.getResponseHeader("Location");
		assertNotNull(newLocationHeader);
		final URI locationUri = new URI(newLocationHeader.getValue());
		// The redirect target is the first Location parameter, already decoded by the parse and
		// then decoded once more; a Location with no query makes getRawQuery null and the check
		// fails here.
		final List<NameValuePair> nvpList = stringToNVPList(locationUri.getRawQuery());
		final URI redirectUri = new URI(UriUtil.decode(nvpList.get(0).getValue()));

		// Expect the redirect url to contain only a path (scheme/authority/host:port stripped)
		final URI originalUri = new URI(userRolesUrl.getPath() + "?" + userRolesUrl.getRawQuery());

		assertEquals(originalUri, redirectUri);
	}

	private static List<NameValuePair> stringToNVPList(final String query) {
		final ArrayList<NameValuePair> nvpList = new ArrayList<NameValuePair>();
		// Splits on '&' and '=', URL-decodes names and values as UTF-8 and keeps query order, so
		// get(0) is the first parameter.
		URLEncodedUtils.parse(nvpList, new Scanner(query), "UTF-8");
		return nvpList;
	}

	private static HttpMethod makeProtectedRestCall(final HttpClient client, final String request, final String method, final String requestURL) throws Exception {
		HttpMethod httpMethod;

		URL url = new URL(requestURL);
		Protocol protocol = null;
		// The scheme picks the socket factory; 443 and 80 are protocol defaults, used when the URL
		// gives no port and getPort returns -1.
		if ("https".equalsIgnoreCase(url.getProtocol())) {
			protocol = new Protocol("https", LenientSecureProtocolSocketFactory.getFactory(), 443);
		} else {
			protocol = new Protocol("http", new DefaultProtocolSocketFactory(), 80);
		}
		HostConfiguration config = new HostConfiguration();
		config.setHost(url.getHost(), url.getPort(), protocol);

		if ("get".equalsIgnoreCase(method)) {
			// getFile keeps both path and query, so the query reaches the server unchanged.
			httpMethod = new GetMethod(url.getFile());
		} else {
			if ("put".equalsIgnoreCase(method)) {
				httpMethod = new PutMethod(url.getFile());
			} else {
				// Any method other than GET or PUT is sent as POST.
				httpMethod = new PostMethod(url.getFile());
			}
			StringRequestEntity requestEntity;
			// For PUT and POST the request string becomes a JSON body encoded as UTF-8.
			requestEntity = new StringRequestEntity(request, HttpUtil.MediaType.JSON.toString(),
					HttpUtil.CharsetEncoding.UTF8.toString());
			((EntityEnclosingMethod) httpMethod).setRequestEntity(requestEntity);
		}
		// If redirects were followed, the client would chase the 302 and the test could not read
		// the Location header.
		httpMethod.setFollowRedirects(false);
		httpMethod.setRequestHeader("Accept", "*/*");

		try {
			client.executeMethod(config, httpMethod);
		} finally {
			// The connection is released even when execution throws; the status and headers stay
			// readable on the returned method.
			httpMethod.releaseConnection();
		}
		return httpMethod;
	}
}
