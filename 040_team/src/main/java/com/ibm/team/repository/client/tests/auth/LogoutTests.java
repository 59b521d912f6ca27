/*
 * Tests the server's logout endpoints with raw Apache Commons HttpClient requests, through both a
 * GET to auth/logout and calls to the logout REST service, each expecting a 200 status and a
 * logged-out acknowledgement header. Session tests log in through the user roles service, log out,
 * and expect the next roles call to raise AuthenticationException; other tests log out twice or
 * without logging in first. Redirect tests add a redirectURL query parameter and expect either an
 * in-place no-redirect reply or a 302, depending on whether the target is in the trusted callbacks
 * whitelist or sits under a registered application's public URI. Every test request goes through
 * makeRestCall, which handles form login, 302 following and 401 mapping, while admin helpers
 * change the whitelist and the friend configuration, which tests restore in finally blocks.
 */
package com.ibm.team.repository.client.tests.auth;

import com.ibm.team.repository.client.IOAuthClientLibrary;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.client.tests.oauth.FriendsClient;
import com.ibm.team.repository.client.tests.oauth.TrustedCallbackConfigClient;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.transport.auth.TransportAuthUtil;
import com.ibm.team.repository.transport.client.AuthenticationException;
import com.ibm.team.repository.transport.client.LenientSecureProtocolSocketFactory;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.net.URL;
import java.util.Map;

import net.oauth.OAuthConsumer;
import net.oauth.OAuthServiceProvider;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;

/**
 * Each test builds its own HttpClient, so session cookies gained in one test never carry into
 * another; only the OAuth setup uses the inherited repo connection.
 */
public class LogoutTests extends AbstractAutoLoginClientTest {
	/**
	 * Built in setUp from the request-token, authorize and access-token URLs the server reports;
	 * createConsumer reuses it, so it is only valid after setUp has run.
	 */
	private OAuthServiceProvider provider;
	/**
	 * A consumer registered anew for every test; only testLogout12 reads its key and secret, to
	 * register an application.
	 */
	private OAuthConsumer consumer;

	/**
	 * Both service paths are relative and get appended to a Helper server URI; the user roles
	 * service serves as an authenticated probe whose body names the current user.
	 */
	private static final String LOGOUT_SERVICE = "service/com.ibm.team.repository.service.internal.ILogoutRestService";
	private static final String USERROLES_SERVICE = "service/com.ibm.team.repository.internal.service.auth.IUserRoles";

	public LogoutTests(String name) {
		super(name);
	}

	protected void setUp() throws Exception {
		super.setUp();
		// Registration goes through the client library of the auto-logged-in repository connection
		// prepared by super.setUp, which is why that call must come first.
		IOAuthClientLibrary library = (IOAuthClientLibrary)repo.getClientLibrary(IOAuthClientLibrary.class);
		OAuthServiceProviderInfo info = library.getServiceProviderInfo();
		provider=new OAuthServiceProvider(info.getRequestTokenURL(), info.getAuthorizeUserURL(), info.getAccessTokenURL());
		// A random UUID secret makes each test register a distinct consumer; the server returns
		// the key that pairs with it.
		String consumerSecret = UUID.generate().getUuidValue();
		String consumerKey = library.registerConsumer(consumerSecret, null);
		consumer=new OAuthConsumer(null, consumerKey, consumerSecret, provider);
	}

	/**
	 * This test verifies the user is logged out by calling the userRoles service and checking the user id
	 * returned in the response body; then a GET call is made to /auth/logout, and then the
	 * userRoles service is called again which should return 401 "not authorized".
	 * @throws Exception
	 */
	public void testLogout01() throws Exception {
		HttpClient httpClient = new HttpClient();
		URL userRolesUrl = new URL(Helper.getServerUri(true) + USERROLES_SERVICE);

		String userId = "TestJazzUser1";

		// With doAuth true, a form-login challenge is answered with the test user id as both name
		// and password and the request is then retried, leaving the session cookies in this
		// client's state for the logout to end.
		HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", userRolesUrl.toString(),
				userId, true);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		String response = httpMethod.getResponseBodyAsString();

		// The body is parsed as name=value query pairs; user_principal names the user the server
		// sees, which proves the login took effect.
		Map<String, String[]> responseParms = UriUtil.parseQueryParameters(response);
		String[] parmVals = responseParms.get("user_principal");
		assertNotNull(parmVals);
		assertEquals("TestJazzUser1", parmVals[0]);

		// The connection is released before the same HttpClient sends its next request, because
		// makeRestCall hands back methods with their connection still open.
		httpMethod.releaseConnection();

		// This drops the credentials kept in the client state but leaves its cookies, so the
		// logout acts on the session created above; in the OIDC branch makeRestCall sets
		// credentials again before sending.
		httpClient.getState().clearCredentials();
		URL logoutUrl = new URL(Helper.getServerUri(false) + "auth/logout");

		// With doAuth false, a login challenge on this call raises AuthenticationException rather
		// than logging in again.
		httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
				userId, false);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		Header responseHeader = httpMethod.getResponseHeader("X-com-ibm-team-repository-web-auth-msg");
		assertNotNull(responseHeader);
		assertEquals("loggedout", responseHeader.getValue());

		httpMethod.releaseConnection();

		boolean authFailed = false;
		// After logout the roles call must hit a form-login challenge or a 401, and with doAuth
		// false makeRestCall turns either into AuthenticationException. If the call returns
		// instead, fail throws and the finally releases the new method. If it throws before
		// assigning, the variable still holds the already released logout method.
		try {
			httpMethod = makeRestCall(httpClient, "", "GET", userRolesUrl.toString(),
					userId, false);
			fail("Unexpected success - expected authentication failure");
		} catch (AuthenticationException e) {
			authFailed = true;
		} finally {
			httpMethod.releaseConnection();
		}

		assertTrue(authFailed);
	}

	/**
	 * This test makes a GET call to /auth/logout without logging in first; then the
	 * userRoles service is called which should return 401 "not authorized".
	 * @throws Exception
	 */
	public void testLogout02() throws Exception {
		// A fresh client carries no session, so this checks that logout still answers 200 with the
		// acknowledgement and that the later roles call fails the same way.
		HttpClient httpClient = new HttpClient();
		URL userRolesUrl = new URL(Helper.getServerUri(true) + USERROLES_SERVICE);

		String userId = "TestJazzUser1";
		URL logoutUrl = null;
		logoutUrl = new URL(Helper.getServerUri(false) + "auth/logout");
		HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
				userId, false);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		Header responseHeader = httpMethod.getResponseHeader("X-com-ibm-team-repository-web-auth-msg");
		assertNotNull(responseHeader);
		assertEquals("loggedout", responseHeader.getValue());

		httpMethod.releaseConnection();

		boolean authFailed = false;
		try {
			httpMethod = makeRestCall(httpClient, "", "GET", userRolesUrl.toString(),
					userId, false);
			fail("Unexpected success - expected authentication failure");
		} catch (AuthenticationException e) {
			authFailed = true;
		} finally {
			httpMethod.releaseConnection();
		}

		assertTrue(authFailed);
	}

	/**
	 * This test calls /auth/logout twice and verifies both calls return a logout acknowledgement.
	 * @throws Exception
	 */
	public void testLogout03() throws Exception {
		HttpClient httpClient = new HttpClient();

		String userId = "TestJazzUser1";
		URL logoutUrl = null;
		logoutUrl = new URL(Helper.getServerUri(false) + "auth/logout");

		HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
				userId, false);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		Header responseHeader = httpMethod.getResponseHeader("X-com-ibm-team-repository-web-auth-msg");
		assertNotNull(responseHeader);
		assertEquals("loggedout", responseHeader.getValue());
		httpMethod.releaseConnection();

		// The same client logs out a second time; the expected result is identical, so repeated
		// logout must not error.
		httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
				userId, false);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		responseHeader = httpMethod.getResponseHeader("X-com-ibm-team-repository-web-auth-msg");
		assertNotNull(responseHeader);
		assertEquals("loggedout", responseHeader.getValue());
		httpMethod.releaseConnection();
	}

	/**
	 * This test verifies the user is logged out by calling the userRoles service and checking the user id
	 * returned in the response body; then a POST call is made to /ILogoutRestService, and then the
	 * userRoles service is called again which should return 401 "not authorized".
	 * @throws Exception
	 */
	public void testLogout04() throws Exception {
		HttpClient httpClient = new HttpClient();
		URL userRolesUrl = new URL(Helper.getServerUri(true) + USERROLES_SERVICE);

		String userId = "TestJazzUser1";

		HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", userRolesUrl.toString(),
				userId, true);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		String response = httpMethod.getResponseBodyAsString();

		Map<String, String[]> responseParms = UriUtil.parseQueryParameters(response);
		String[] parmVals = responseParms.get("user_principal");
		assertNotNull(parmVals);
		assertEquals("TestJazzUser1", parmVals[0]);

		httpMethod.releaseConnection();

		httpClient.getState().clearCredentials();
		// This variant reaches the logout REST service under getServerUri(true) rather than
		// auth/logout under getServerUri(false).
		URL logoutUrl = new URL(Helper.getServerUri(true) + LOGOUT_SERVICE);

		// Any verb other than GET or PUT becomes a PostMethod in makeRestCall; the empty request
		// string goes out as an empty JSON body.
		httpMethod = makeRestCall(httpClient, "", "POST", logoutUrl.toString(),
				userId, false);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		Header responseHeader = httpMethod.getResponseHeader("X-com-ibm-team-repository-web-auth-msg");
		assertNotNull(responseHeader);
		assertEquals("loggedout", responseHeader.getValue());

		httpMethod.releaseConnection();

		boolean authFailed = false;
		try {
			httpMethod = makeRestCall(httpClient, "", "GET", userRolesUrl.toString(),
					userId, false);
			fail("Unexpected success - expected authentication failure");
		} catch (AuthenticationException e) {
			authFailed = true;
		} finally {
			httpMethod.releaseConnection();
		}

		assertTrue(authFailed);
	}

	/**
	 * This test makes a POST call to /ILogoutRestService without logging in first; then the
	 * userRoles service is called which should return 401 "not authorized".
	 * @throws Exception
	 */
	public void testLogout05() throws Exception {
		HttpClient httpClient = new HttpClient();
		URL userRolesUrl = new URL(Helper.getServerUri(true) + USERROLES_SERVICE);

		String userId = "TestJazzUser1";

		URL logoutUrl = new URL(Helper.getServerUri(true) + LOGOUT_SERVICE);

		// The POST logout is made with no prior login, mirroring testLogout02 for the REST
		// service.
		HttpMethod httpMethod = makeRestCall(httpClient, "", "POST", logoutUrl.toString(),
				userId, false);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		Header responseHeader = httpMethod.getResponseHeader("X-com-ibm-team-repository-web-auth-msg");
		assertNotNull(responseHeader);
		assertEquals("loggedout", responseHeader.getValue());

		httpMethod.releaseConnection();

		boolean authFailed = false;
		try {
			httpMethod = makeRestCall(httpClient, "", "GET", userRolesUrl.toString(),
					userId, false);
			fail("Unexpected success - expected authentication failure");
		} catch (AuthenticationException e) {
			authFailed = true;
		} finally {
			httpMethod.releaseConnection();
		}

		assertTrue(authFailed);
	}

	/**
	 * This test calls the logout service twice and verifies both calls return a logout acknowledgement.
	 * @throws Exception
	 */
	public void testLogout06() throws Exception {
		HttpClient httpClient = new HttpClient();

		String userId = "TestJazzUser1";
		URL logoutUrl = new URL(Helper.getServerUri(true) + LOGOUT_SERVICE);

		HttpMethod httpMethod = makeRestCall(httpClient, "", "POST", logoutUrl.toString(),
				userId, false);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		Header responseHeader = httpMethod.getResponseHeader("X-com-ibm-team-repository-web-auth-msg");
		assertNotNull(responseHeader);
		assertEquals("loggedout", responseHeader.getValue());

		httpMethod.releaseConnection();

		// A second POST on the same client must again return 200 and the logged-out header.
		httpMethod = makeRestCall(httpClient, "", "POST", logoutUrl.toString(),
				userId, false);
		assertEquals(HttpStatus.SC_OK, httpMethod.getStatusCode());

		responseHeader = httpMethod.getResponseHeader("X-com-ibm-team-repository-web-auth-msg");
		assertNotNull(responseHeader);
		assertEquals("loggedout", responseHeader.getValue());

		httpMethod.releaseConnection();
	}

	/**
	 * This test attempts a logout redirect with a callback that is not registered at all.
	 * @throws Exception
	 */
	public void testLogout07() throws Exception {
		HttpClient httpClient = new HttpClient();

		String userId = "TestJazzUser1";

		// The whitelist is emptied first so the unregistered target cannot be accepted through an
		// entry left by another test.
		clearTrustedAuthWhitelist();
		// uses www.vendor.example which will never be registered
		String redirectUrl = "http://www.vendor.example";
		// The redirect target is URL-encoded so its own colon and slashes stay inside the single
		// redirectURL parameter value.
		URL logoutUrl = new URL(String.format("%s%s?redirectURL=%s", Helper.getServerUri(false),
				"auth/logout", UriUtil.encode(redirectUrl)));
		// This uses the overload that follows redirects; had the server answered 302 toward the
		// target, the call would chase it and the helper check below would fail.
		HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
				userId, false);

		// The server must refuse the redirect, answering 200 with the no-redirect status header
		// instead.
		assertTrue(isRedirectErrorResponse(httpMethod));
		httpMethod.releaseConnection();
	}

	/**
	 * This test attempts a logout redirect with a callback that is not registered, but is in the trusted authorized callbacks whitelist.
	 * @throws Exception
	 */
	public void testLogout08() throws Exception {
		try {
			HttpClient httpClient = new HttpClient();

			String userId = "TestJazzUser1";

			// uses www.vendor.example which will never be registered
			String redirectUrl = "http://www.vendor.example";
			// The whitelist entry is the encoded form of the target, the same text that appears in
			// the redirectURL parameter.
			setTrustedAuthWhitelist(new String[] {UriUtil.encode(redirectUrl)});
			URL logoutUrl = new URL(String.format("%s%s?redirectURL=%s",
					Helper.getServerUri(false), "auth/logout", UriUtil.encode(redirectUrl)));
			// followRedirects false makes the 302 itself come back, instead of makeRestCall
			// requesting the external Location.
			HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
					userId, false, false);

			assertEquals(HttpStatus.SC_MOVED_TEMPORARILY, httpMethod.getStatusCode());
			httpMethod.releaseConnection();
		} finally {
			// The whitelist is cleared even when the assertion fails, so later tests start without
			// this entry.
			clearTrustedAuthWhitelist();
		}
	}

	/**
	 * This test attempts a logout redirect through the logout service with a callback that is not registered
	 * and is not in the trusted authorized callbacks whitelist. It expects the same behaviour as testLogout07.
	 * @throws Exception
	 */
	public void testLogout09() throws Exception {
		HttpClient httpClient = new HttpClient();

		String userId = "TestJazzUser1";
		clearTrustedAuthWhitelist();
		// uses www.vendor.example which will never be registered
		String redirectUrl = "http://www.vendor.example";
		// The same refusal is checked through the REST logout service, using GET and
		// getServerUri(false).
		URL logoutUrl = new URL(String.format("%s%s?redirectURL=%s", Helper.getServerUri(false),
				LOGOUT_SERVICE, UriUtil.encode(redirectUrl)));
		HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
				userId, false);

		assertTrue(isRedirectErrorResponse(httpMethod));
		httpMethod.releaseConnection();
	}

	/**
	 * This test attempts a logout redirect through the logout service with a callback that is not registered,
	 * but is in the trusted authorized callbacks whitelist. It expects the same behaviour as testLogout08.
	 * @throws Exception
	 */
	public void testLogout10() throws Exception {
		try {
			HttpClient httpClient = new HttpClient();

			String userId = "TestJazzUser1";

			// uses www.vendor.example which will never be registered
			String redirectUrl = "http://www.vendor.example";
			// The encoded target is whitelisted here too, so the REST logout service must accept
			// it just as auth/logout did.
			setTrustedAuthWhitelist(new String[] {UriUtil.encode(redirectUrl)});
			URL logoutUrl = new URL(String.format("%s%s?redirectURL=%s", Helper.getServerUri(false),
					LOGOUT_SERVICE, UriUtil.encode(redirectUrl)));
			HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
					userId, false, false);

			assertEquals(HttpStatus.SC_MOVED_TEMPORARILY, httpMethod.getStatusCode());
			httpMethod.releaseConnection();
		} finally {
			clearTrustedAuthWhitelist();
		}
	}

	/**
	 * This test attempts a logout redirect through the logout service with an unregistered callback
	 * while the trusted authorized callbacks whitelist is empty.
	 * @throws Exception
	 */
	public void testLogout11() throws Exception {
		HttpClient httpClient = new HttpClient();

		String userId = "TestJazzUser1";
		// With the whitelist emptied and no application registered, nothing can authorize the
		// target.
		clearTrustedAuthWhitelist();
		String redirectUrl = "http://www.vendor.example";
		URL logoutUrl = new URL(String.format("%s%s?redirectURL=%s", Helper.getServerUri(false),
				LOGOUT_SERVICE, UriUtil.encode(redirectUrl)));
		HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
				userId, false);

		assertTrue(isRedirectErrorResponse(httpMethod));
		httpMethod.releaseConnection();
	}

	/**
	 * This test registers an application and attempts a logout redirect
	 * to a callback URL below the application's public URI.
	 * @throws Exception
	 */
	public void testLogout12() throws Exception {
		try {
			HttpClient httpClient = new HttpClient();

			String userId = "TestJazzUser1";
			// The consumer from setUp is registered by an admin as a non-internal application, so
			// its public URI becomes an accepted redirect base.
			FriendsClient.RegisteredApp app = registerApp(consumer.consumerKey, consumer.consumerSecret, false);
			// The target is one extra path segment below the public URI, which checks that a
			// prefix match is enough for the redirect.
			String redirectUrl = app.getPublicUri() + "/anotherSegment";
			URL logoutUrl = new URL(String.format("%s%s?redirectURL=%s", Helper.getServerUri(false),
					LOGOUT_SERVICE, UriUtil.encode(redirectUrl)));
			HttpMethod httpMethod = makeRestCall(httpClient, "", "GET", logoutUrl.toString(),
					userId, false, false);

			assertEquals(HttpStatus.SC_MOVED_TEMPORARILY, httpMethod.getStatusCode());
			httpMethod.releaseConnection();
		} finally {
			// The friend configuration is cleared in finally, so the registered application cannot
			// widen redirects in later tests.
			clearRegisteredApps();
		}
	}

	/**
	 * Convenience overload that always follows 302 responses.
	 */
	private static HttpMethod makeRestCall(HttpClient client, String request, String method,
			String requestURL, String asUser, boolean doAuth) throws Exception {
		return makeRestCall(client, request, method, requestURL, asUser, doAuth, true);
	}

	/**
	 * Sends one request to requestURL and hands the executed method back with its connection open,
	 * so the caller must release it. A form-login challenge either leads to a login and a retry or
	 * raises AuthenticationException; a 302 is followed on request, and a 401 raises
	 * AuthenticationException.
	 */
	private static HttpMethod makeRestCall(HttpClient client, String request, String method,
			String requestURL, String asUser, boolean doAuth, boolean followRedirects) throws Exception {
		URL url = new URL(requestURL);
		Protocol protocol;
		// The scheme test ignores case; https uses the lenient socket factory with default port
		// 443, and anything else is sent over plain http on 80.
		if ("https".equalsIgnoreCase(url.getProtocol())) {
			protocol = new Protocol("https", LenientSecureProtocolSocketFactory.getFactory(), 443);
		} else {
			protocol = new Protocol("http", new DefaultProtocolSocketFactory(), 80);
		}
		HostConfiguration config = new HostConfiguration();
		// url.getPort() is -1 when the URL names no port, and HttpClient then falls back to the
		// protocol's default port set above.
		config.setHost(url.getHost(), url.getPort(), protocol);

		HttpMethod restMethod;
		if ("get".equalsIgnoreCase(method)) {
			// getFile keeps both the path and the query string, so parameters such as redirectURL
			// reach the server; host and port travel separately in config.
			restMethod = new GetMethod(url.getFile());
		} else {
			EntityEnclosingMethod entityMethod;
			if ("put".equalsIgnoreCase(method)) {
				entityMethod = new PutMethod(url.getFile());
			} else {
				entityMethod = new PostMethod(url.getFile());
			}
			// The body is the request string, sent as JSON in UTF-8; the tests pass an empty
			// string.
			StringRequestEntity requestEntity = new StringRequestEntity(request,
					HttpUtil.MediaType.JSON.toString(), HttpUtil.CharsetEncoding.UTF8.toString());
			entityMethod.setRequestEntity(requestEntity);
			restMethod = entityMethod;
		}

		// Automatic redirects are turned off so that the followRedirects argument below alone
		// decides whether a 302 is chased.
		restMethod.setFollowRedirects(false);
		restMethod.setRequestHeader("Accept", "*/*");

		// oidcEnabled comes from the base test; in that mode basic credentials are sent up front
		// instead of waiting for a challenge.
		if (oidcEnabled()) {
			Header authHeader = restMethod.getRequestHeader("Authorization");
			if (authHeader != null) {
				restMethod.removeRequestHeader("Authorization");
			}

			// The user id serves as both username and password, scoped to this host and port.
			TransportAuthUtil.setCredentials(client, new AuthScope(config.getHost(), config.getPort()), asUser, asUser);

			// Always use preemptive auth
			boolean authPreempt = client.getParams().getBooleanParameter("http.authentication.preemptive", false);
			// The previous preemptive setting was read just above so the finally block can restore
			// it on the shared client.
			client.getParams().setAuthenticationPreemptive(true);

			boolean autoAuth = restMethod.getDoAuthentication();
			restMethod.setDoAuthentication(true);

			// The connection is released only when execution throws; on success it stays open for
			// the caller to read status, headers and body.
			boolean success = false;
			try {
				client.executeMethod(config, restMethod);
				success = true;
			} finally {
				// Both settings are put back so later calls on the same client see their prior
				// values.
				restMethod.setDoAuthentication(autoAuth);
				client.getParams().setAuthenticationPreemptive(authPreempt);
				if (!success) {
					restMethod.releaseConnection();
				}
			}
		} else {
			boolean success = false;
			try {
				client.executeMethod(config, restMethod);
				success = true;
			} finally {
				if (!success) {
					restMethod.releaseConnection();
				}
			}
		}

		// A form-login challenge takes precedence over the redirect and 401 checks below.
		if (TransportAuthUtil.formAuthRequested(restMethod)) {
			if (doAuth && asUser != null) {
				// The client needs this host configuration so the form login goes to the same host
				// and port as the request.
				client.setHostConfiguration(config);
				String serverUri = Helper.getServerUri(true);
				URL uri = new URL(serverUri);

				// The login posts to the path of the getServerUri(true) URI, using the user id as
				// both name and password.
				TransportAuthUtil.formBasedAuthenticate(uri.getFile(), client,
						new UsernamePasswordCredentials(asUser, asUser), null);

				restMethod.releaseConnection();
				// The retry passes doAuth false, so a second challenge raises an exception instead
				// of looping; it also goes through the six-argument overload, which resets
				// followRedirects to true.
				return makeRestCall(client, request, method, requestURL, asUser, false);
			} else {
				// Without permission to log in, or without a user, a login challenge counts as an
				// authentication failure, which the tests catch to confirm logout.
				String message = NLS.bind("A request to \"{0}\" failed because an unexpected login was required for \"{0}\"", requestURL, new Object[] {asUser});
				throw new com.ibm.team.repository.transport.client.AuthenticationException(message);
			}
		} else if (followRedirects && restMethod.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
			Header newLocationHeader = restMethod.getResponseHeader("Location");
			if (newLocationHeader != null) {
				restMethod.releaseConnection();
				// The same verb and body are sent again to the Location value, which must be an
				// absolute URL for new URL to accept it; doAuth carries over, and further 302
				// responses are followed too.
				return makeRestCall(client, request, method, newLocationHeader.getValue(), asUser, doAuth);
			}
		} else if (restMethod.getStatusCode() == HttpStatus.SC_UNAUTHORIZED) {
			String message = NLS.bind("A request to \"{0}\" failed because of an authentication error for user \"{0}\"", requestURL, new Object[] {asUser});
			throw new com.ibm.team.repository.transport.client.AuthenticationException(message);
		}
		// Reached for any other status, or for a 302 that has no Location header.
		return restMethod;
	}

	/*
	 * Helper to register an application.
	 */
	private FriendsClient.RegisteredApp registerApp(String consumerKey, String consumerSecret, boolean internal) throws Exception {
		final String TEST_USER_NAME="TestJazzAdmin1"; // $NON-NLS-N$
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password"); // $NON-NLS-N$
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer)teamServer);
		FriendsClient friendsClient = new FriendsClient(restClient, getRepositoryURI());
		FriendsClient.RegisteredApp registeredApp = friendsClient.addInternalFriend(friendsClient.getRootServicesUrl(), consumerKey, consumerSecret, internal);
		teamServer.closeConnections();

		if (registeredApp == null) {
			fail("Unexpected failure retrieving application id");
		}
		return registeredApp;
	}

	/**
	 * Returns true only when the auth-status header is present with a non-blank value exactly
	 * equal to loggedout-no-redirect and the status is 200; a missing header, another value or
	 * another status all give false.
	 */
	private static boolean isRedirectErrorResponse(HttpMethod httpMethod) throws Exception {
		String authResponseHeader = "X-com-ibm-team-repository-auth-status";
		String authResponseValue = "loggedout-no-redirect";

		Header header = httpMethod.getResponseHeader(authResponseHeader);
		if (header != null) {
			String value = header.getValue();
			if (value != null && value.trim().length() > 0) {
				if (value.equals(authResponseValue)
						&& httpMethod.getStatusCode() == 200) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	/*
	 * Helper to clear all registered apps
	 */
	private void clearRegisteredApps() throws Exception {
		final String TEST_USER_NAME = "TestJazzAdmin1"; // $NON-NLS-N$
		ITeamServer teamServer = TeamServerFactory.INSTANCE
				.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password"); // $NON-NLS-N$
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient(
				(RemoteTeamServer) teamServer);
		FriendsClient friendsClient = new FriendsClient(restClient,
				getRepositoryURI());
		friendsClient.clearFriendsConfiguration();
		teamServer.closeConnections();
	}

	/**
	 * Replaces the trusted callback whitelist with a single empty entry through the same call that
	 * setTrustedAuthWhitelist makes; the redirect tests call it to start from, or return to, that
	 * state.
	 */
	private void clearTrustedAuthWhitelist() throws Exception {
		final String TEST_USER_NAME = "TestJazzAdmin1"; // $NON-NLS-N$
		ITeamServer teamServer = TeamServerFactory.INSTANCE
				.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password"); // $NON-NLS-N$
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient(
				(RemoteTeamServer) teamServer);
		TrustedCallbackConfigClient configClient = new TrustedCallbackConfigClient(
				restClient, getRepositoryURI());
		try {
			configClient
					.setAuthorizedCallbacksWhiteList(new String[] { "" }); // $NON-NLS-N$
		} finally {
			// Connections are closed in finally so a failed configuration call does not leave them
			// open.
			teamServer.closeConnections();
		}
	}

	/**
	 * Replaces the whole trusted callback whitelist with the given entries as an admin; the
	 * entries are sent exactly as passed, so callers supply the encoded form.
	 */
	private void setTrustedAuthWhitelist(String[] whitelist) throws Exception {
		final String TEST_USER_NAME = "TestJazzAdmin1"; // $NON-NLS-N$
		ITeamServer teamServer = TeamServerFactory.INSTANCE
				.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password"); // $NON-NLS-N$
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient(
				(RemoteTeamServer) teamServer);
		TrustedCallbackConfigClient configClient = new TrustedCallbackConfigClient(
				restClient, getRepositoryURI());
		try {
			configClient.setAuthorizedCallbacksWhiteList(whitelist);
		} finally {
			teamServer.closeConnections();
		}
	}

	/**
	 * Registers another consumer with a new random secret, just as setUp does, and binds it to the
	 * provider field, so it depends on setUp having set that field.
	 */
	protected OAuthConsumer createConsumer() throws TeamRepositoryException {
		IOAuthClientLibrary library = (IOAuthClientLibrary)repo.getClientLibrary(IOAuthClientLibrary.class);
		String consumerSecret = UUID.generate().getUuidValue();
		String consumerKey = library.registerConsumer(consumerSecret, null);
		OAuthConsumer oauthConsumer = new OAuthConsumer(null, consumerKey, consumerSecret, provider);
		return oauthConsumer;
	}
}
