package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.jfs.app.http.HttpBadRequestException;
import com.ibm.team.jfs.app.http.JfsHttpException;
import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.HostUtil;
import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthHelper.OAuthPrincipal;
import com.ibm.team.jfs.app.oauth.OAuthInvalidOrExpiredTokenException;
import com.ibm.team.jfs.app.oauth.OAuthInvalidSignatureException;
import com.ibm.team.repository.client.auth.tests.FriendsClient.RegisteredApp;
import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.tests.oauth.AbstractOAuthTest;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.jauth.ICheckAuth;
import com.ibm.team.repository.common.jauth.IIssueAuthToken;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection.Response;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.RequestLine;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.message.BasicRequestLine;

/**
 * oauth tests for {@link ICheckAuth}
 * 
 */
@Secure(userid = CheckAuthOAuthTests.TEST_USER_NAME1)
public class CheckAuthOAuthTests extends AbstractOAuthTest {

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}
	
	protected static final String TEST_USER_NAME1 = "TestJazzAdmin1";
	protected static final String TEST_USER_NAME2 = "TestJazzUser2";
	
	/**
	 * This is created lazily by getTeamServer and shared by all connections of one test instance.
	 */
	private RemoteTeamServer _teamServer;
	
	/**
	 * Constructs an instance of this test.
	 * 
	 * @param name
	 *            the name of the test
	 */
	public CheckAuthOAuthTests(String name) {
		// Every test here signs with RSA-SHA1 and carries the OAuth parameters in the
		// Authorization header. The checkAuth tests forward only that header from the signed
		// method, so they depend on this placement.
		super(name, SigningMethod.RSA, OAuthAuthorizationLocation.HEADER);
	}
	
	/**
	 * A signed GET with no extra parameters against the server status service; an access token is
	 * obtained first if the shared accessor has none.
	 */
	protected OAuthMessage getMessage() throws Exception {
		return getMessage("GET", null);
	}
	
	/**
	 * This signs with the given accessor as it is, without obtaining a request or access token. An
	 * accessor with an empty token and secret therefore yields a request backed by the consumer
	 * alone.
	 */
	protected OAuthMessage getMessage(OAuthAccessor oauthAccessor) throws Exception {
		URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService"); //$NON-NLS-1$
		// With null parameters, only the OAuth parameters themselves are signed.
		return oauthAccessor.newRequestMessage("GET", uri.toString(), null); //$NON-NLS-1$
	}
	
	protected OAuthMessage getMessageNoAuth() throws Exception {
		return getMessageNoAuth("GET", null); //$NON-NLS-1$
	}
	
	/**
	 * The three-step OAuth flow runs at most once per accessor. Later calls reuse the same access
	 * token and secret, which is why the tests can compare checkAuth output with
	 * accessor.accessToken.
	 */
	private OAuthMessage getMessage(String method, Collection<? extends Map.Entry> parameters) throws Exception {
		if (accessor.accessToken == null)
		{
			// getting new accessor for new request
			setupAccessorWithRequestToken();
			// The request token must be authorized before it can be exchanged for an access token.
			authorizeAccessorsRequestToken();
			// accessor now has access token
			setupAccessorWithAccessToken();
		}
		// The same resolution rule as in getMessage(OAuthAccessor) applies: the repository URI
		// needs a trailing slash.
		URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService"); //$NON-NLS-1$
		return accessor.newRequestMessage(method, uri.toString(), parameters);
	}
	
	/**
	 * This message uses the real consumer but a random access token and secret, so only the token
	 * is unknown to the server. testOAuthHelper03a expects OAuthInvalidOrExpiredTokenException
	 * from it.
	 */
	private OAuthMessage getMessageNoAuth(String method, Collection<? extends Map.Entry> parameters) throws Exception {
		OAuthAccessor newAccessor = new OAuthAccessor(consumer);
		// Fresh values are made on every call, so no two messages from this method share a token.
		newAccessor.accessToken = UUID.generate().getUuidValue();
		newAccessor.tokenSecret = UUID.generate().getUuidValue();
		URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService"); //$NON-NLS-1$
		return newAccessor.newRequestMessage(method, uri.toString(), parameters);
	}
	
	
	/**
	 * <p>Tests a successful call to checkAuth.</p>
	 * 
	 * <p>The test uses OAuth 1.0 authentication with RSA-SHA1 signing method and places
	 * the OAuth credentials in an Authorization header.</p>
	 * 
	 * <p>Expects the checkAuth call to be successful and the output
	 * of checkAuth to contain a referenced user principal.</p> 
	 * 
	 */
	public void testCheckAuth01() throws Exception {
		OAuthMessage message = getMessage();
		// This method's Authorization header holds a signature over the method name, URL and
		// parameters. The forwarded request text below must repeat the same method name and
		// message.URL, or the signature no longer matches.
		HttpMethod method = getMethod(message);
				
		// Ensure that there are no friend apps registered
		clearRegisteredApps();
		
		// Register the application
		RegisteredApp registeredApp = registerApp(
				accessor.consumer.consumerKey, 
				accessor.consumer.consumerSecret,
				false);

		// This connects to the ICheckAuth service with TestJazzAdmin1 basic credentials on the
		// cached team server.
		IRestClientConnection connection = getConnection(""); //$NON-NLS-1$

		// remember App Principal
		connection.addRequestHeader("Authorization", String.format("jauth app_token=%s", registeredApp.getId()));
		
		// Build up the CheckAuth request
		StringBuffer buf = new StringBuffer(511);
		buf.append(String.format("%s %s %s\n", method.getName(), message.URL, HttpVersion.HTTP_1_1));
		// The signature base string depends on the host, so the host must come from the same
		// method that was signed.
		Header header = new Header("Host", method.getHostConfiguration().getHost());
		buf.append(String.format("%s\n", header.toString()));
		buf.append(String.format("%s\n", method.getRequestHeader("Authorization")));
		// The bytes are UTF-8, but the length declared below is buf.length(), a char count. The
		// two agree only while the request text is all ASCII.
		InputStream istream = new ByteArrayInputStream(buf.toString().getBytes("UTF-8"));
		
		// And execute it
		Response response = null;
		try
		{
			response = connection.doPost(istream, (long) buf.length(), "text/plain");
		}
		catch (Exception ex)
		{
			// fail throws, so response is never null after this block.
			this.fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
		}

		// HTTP Status code should be 200
		if (response.getHttpStatusCode() != 200)
		{
			// On a non-200 status, the status and body are printed before failing so that the
			// server's error text shows in the test output.
			System.out.println(String.format("Status code: %s", response.getHttpStatusCode()));
			System.out.println(String.format("Status text: %s", response.getHttpStatusText()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getResponseStream()));
			String text = reader.readLine();
			while (text != null)
			{
				System.out.println(text);
				text = reader.readLine();
			}
			this.fail("Unexpected failure");
		}
		
		// Get the entire response body into memory
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getResponseStream(), "UTF-8"));
		// The body is an application/x-www-form-urlencoded string. A null first line means an
		// empty body and fails at once.
		String query = reader.readLine();
		assertNotNull(query);
		// Lines are joined with no separator, so a break inside the query simply disappears, e.g.
		// "a=1&b" plus "=2" gives "a=1&b=2".
		StringBuffer queryBuffer = new StringBuffer(query);
		String more = reader.readLine();
		while (more != null)
		{
			queryBuffer.append(more);
			more = reader.readLine();
		}
		
		// Turn the concatenated lines into a parsed map
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		
		// Make sure that all of standard query parameters exist in the response
		String[] vals;

		// Should have an authenticated parameter
		vals = parsedResponse.get("authenticated");
		// Each key must occur exactly once; a repeated key would show up as an array longer than
		// one.
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// Should have a value of "true"
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		// Should have a user principal
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have a value of "TestJazzAdmin1"
		String principal = UriUtil.decode(vals[0]);
		// The expected principal is the userid in this class's @Secure annotation.
		assertEquals(TEST_USER_NAME1, principal);
		
		vals = parsedResponse.get("oauth_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthToken = UriUtil.decode(vals[0]);
		// For an OAuth request, checkAuth is expected to return the same access token and secret
		// the request was signed with.
		assertEquals(accessor.accessToken, oauthToken);
		
		vals = parsedResponse.get("oauth_secret");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthSecret = UriUtil.decode(vals[0]);
		assertEquals(accessor.tokenSecret, oauthSecret);
		
		vals = parsedResponse.get("expiration");
		// Expiration is optional for OAuth requests. When present, it must be a single value that
		// parses as ISO 8601.
		if (vals != null)
		{
			assertEquals(1, vals.length);
			String expiration = UriUtil.decode(vals[0]);
			// If it is there it should be a legal ISO 8601-format date time string
			DateUtils.parseTimeISO8601(expiration);
		}
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		// Should be a comma separated list of one or more values
		StringTokenizer tokenizer = new StringTokenizer(roles, ",");
		while (tokenizer.hasMoreElements())
		{
			tokenizer.nextToken();
		}
		
		vals = parsedResponse.get("app_principal");
		// Should have an app principal
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have the same value as the consumer key
		String appPrincipal = UriUtil.decode(vals[0]);
		// app_principal comes back as the consumer key, even though the app_token sent on the
		// connection was registeredApp.getId().
		assertEquals(accessor.consumer.consumerKey, appPrincipal);
		
		vals = parsedResponse.get("auth_challenge_header");
		// Should not have an auth challenge header
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		// Should not have a functional user principal
		assertNull(vals);
	}
	
	/**
	 * <p>Tests a successful call to checkAuth.</p>
	 * 
	 * <p>The test uses jauth authentication and places
	 * the user_token and app_token credentials in an Authorization header.</p>
	 * 
	 * <p>Expects the checkAuth call to be successful and the output
	 * of checkAuth to contain a referenced user principal.</p> 
	 * 
	 */
	public void testCheckAuth02() throws Exception {
		// This call sets TestJazzAdmin1 credentials on the cached team server. issueToken(-1,
		// null) below sets none, so it relies on them, and that is why the token maps to
		// TestJazzAdmin1. Keep this call before issueToken.
		IRestClientConnection connection = getConnection("");
		
		// Setup the application 
		clearRegisteredApps();
		// Register the application
		registerApp(
				accessor.consumer.consumerKey, 
				accessor.consumer.consumerSecret,
				false);
		
		StringBuffer buf = new StringBuffer(511);
		// Build up the CheckAuth request
		RequestLine requestLine = new BasicRequestLine("GET", "/jazz/stuff", HttpVersion.HTTP_1_1);
		// BasicRequestLine renders as "GET /jazz/stuff HTTP/1.1". This request carries no OAuth
		// signature, so no signed URL has to match it.
		buf.append(String.format("%s\n", requestLine));
		// Include a Host Header because RFC2616 requires it.
		BasicHeader header = new BasicHeader("Host", "localhost");
		buf.append(String.format("%s\n", header));
		
		// Issue the user token for use on the request
		String testUserToken = issueToken(-1, null);
		
		// We also include a jauth authorization header with a user token and an app id
		String authHeader = String.format("jauth user_token=%s, app_token=%s", testUserToken, accessor.consumer.consumerKey); //$NON-NLS-1$
		// Here app_token carries the consumer key rather than a registered app id, and the
		// response checked below is expected to have no app_principal.
		header = new BasicHeader("Authorization", authHeader); //$NON-NLS-1$
		buf.append(String.format("%s\n", header));
		
		// And execute it
		InputStream istream = new ByteArrayInputStream(buf.toString().getBytes("UTF-8"));
		Response response = null;
		try
		{
			response = connection.doPost(istream, (long) buf.length(), "text/plain");
		}
		catch (Exception ex)
		{
			this.fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
		}

		// HTTP Status code should be 200
		assertEquals(200, response.getHttpStatusCode());
		
		// Get the entire response body into memory
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getResponseStream(), "UTF-8"));
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String more = reader.readLine();
		while (more != null)
		{
			queryBuffer.append(more);
			more = reader.readLine();
		}
		
		// Turn the concatenated lines into a parsed map
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		
		// Make sure that all of standard query parameters exist in the response
		String[] vals;

		// Should have an authenticated parameter
		vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// Should have a value of "true"
		assertTrue(vals[0].equalsIgnoreCase("true")); //$NON-NLS-1$
		
		// Should have a user principal
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have a value of "TestJazzAdmin1"
		String principal = UriUtil.decode(vals[0]);
		// user_principal is TestJazzAdmin1 because the user token was issued under that user's
		// credentials on the cached server.
		assertTrue(principal.equals(TEST_USER_NAME1));
		
		// Should have a user token
		vals = parsedResponse.get("user_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have the same value as the user token we used
		String userToken = UriUtil.decode(vals[0]);
		assertTrue(userToken.equals(testUserToken));
		
		vals = parsedResponse.get("oauth_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthToken = UriUtil.decode(vals[0]);
		// No OAuth token was sent, so the returned pair can only be checked for non-empty values.
		assertTrue(oauthToken.length() != 0);
		
		vals = parsedResponse.get("oauth_secret");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthSecret = UriUtil.decode(vals[0]);
		assertTrue(oauthSecret.length() != 0);
		
		vals = parsedResponse.get("expiration");
		// Unlike the OAuth cases, expiration is required for a jauth user token.
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String expiration = UriUtil.decode(vals[0]);
		// It should be a legal ISO 8601-format date time string
		DateUtil.parseTimeISO8601(expiration);
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		// Should be a comma separated list of one or more values
		StringTokenizer tokenizer = new StringTokenizer(roles, ",");
		while (tokenizer.hasMoreElements())
		{
			tokenizer.nextToken();
		}
		
		vals = parsedResponse.get("app_principal");
		// Should not have an app principal
		assertNull(vals);
		
		vals = parsedResponse.get("auth_challenge_header");
		// Should not have an auth challenge header
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		// Should not have a functional user principal
		assertNull(vals);
	}
		
	/**
	 * <p>Tests a successful call to checkAuth.</p>
	 * 
	 * <p>The test uses OAuth 1.0 authentication with RSA-SHA1 signing method and places
	 * the OAuth credentials in an Authorization header.</p>
	 * 
	 * <p>Expects the checkAuth call to be successful and the output
	 * of checkAuth to contain a referenced user principal.</p> 
	 * 
	 */
	public void testCheckAuth03() throws Exception {
		// HashMap iteration order is unspecified, so the X-Jazz-Body order may differ from the
		// order used when signing. OAuth 1.0 sorts parameters in the signature base string, so the
		// order does not matter.
		Map<String,String> parmList = new HashMap<String,String>(5);
		// Use parameters for the OAuth signature
		parmList.put("foo", UUID.generate().getUuidValue()); //$NON-NLS-1$
		parmList.put("bar", UUID.generate().getUuidValue()); //$NON-NLS-1$
		
		// Signing a POST with parameters puts foo and bar into the signature. checkAuth can verify
		// it only if the same values reach it, which here happens through X-Jazz-Body.
		OAuthMessage message = getMessage("POST", parmList.entrySet());
		HttpMethod method = getMethod(message);
				
		// Ensure that there are no friend apps registered
		clearRegisteredApps();
		
		// Register the application
		RegisteredApp registeredApp = registerApp(
				accessor.consumer.consumerKey, 
				accessor.consumer.consumerSecret,
				false);

		IRestClientConnection connection = getConnection(""); //$NON-NLS-1$

		// remember App Principal
		connection.addRequestHeader("Authorization", String.format("jauth app_token=%s", registeredApp.getId()));
		
		// Build up the CheckAuth request
		StringBuffer buf = new StringBuffer(511);
		buf.append(String.format("%s %s %s\n", method.getName(), message.URL, HttpVersion.HTTP_1_1));
		Header header = new Header("Host", method.getHostConfiguration().getHost());
		buf.append(String.format("%s\n", header.toString()));
		buf.append(String.format("%s\n", method.getRequestHeader("Authorization")));
		// put its paramters into the X-Jazz-Body header 
		StringBuffer jazzBodyHeader = new StringBuffer(127);
		// '&' goes only between pairs, e.g. "foo=a&bar=b", with none leading or trailing.
		boolean first = true;
		for (Map.Entry<String,String> entry : parmList.entrySet())
		{
			if (!first)
			{
				jazzBodyHeader.append('&');
			}
			// Keys are plain ASCII and go in unencoded. Values are encoded so that a value cannot
			// break the pair syntax.
			jazzBodyHeader.append(String.format("%s=%s", entry.getKey(), UriUtil.encode(entry.getValue())));
			first = false;
		}
		// X-Jazz-Body carries the body parameters that were part of the signature, since checkAuth
		// receives the request only as text.
		buf.append(String.format("%s\n", new BasicHeader("X-Jazz-Body", jazzBodyHeader.toString())));
		// since we don't know the content length at this point we omit Content-Length in our header
		// when we actually execute the method the underlying library will add this
		
		// And execute it
		InputStream istream = new ByteArrayInputStream(buf.toString().getBytes("UTF-8"));
		Response response = null;
		try
		{
			response = connection.doPost(istream, (long) buf.length(), "text/plain");
		}
		catch (Exception ex)
		{
			this.fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
		}

		// HTTP Status code should be 200
		if (response.getHttpStatusCode() != 200)
		{
			System.out.println(String.format("Status code: %s", response.getHttpStatusCode()));
			System.out.println(String.format("Status text: %s", response.getHttpStatusText()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getResponseStream()));
			String text = reader.readLine();
			while (text != null)
			{
				System.out.println(text);
				text = reader.readLine();
			}
			this.fail("Unexpected failure");
		}
		
		// Get the entire response body into memory
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getResponseStream(), "UTF-8"));
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String more = reader.readLine();
		while (more != null)
		{
			queryBuffer.append(more);
			more = reader.readLine();
		}
		
		// Turn the concatenated lines into a parsed map
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		
		// Make sure that all of standard query parameters exist in the response
		String[] vals;

		// Should have an authenticated parameter
		vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// Should have a value of "true"
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		// Should have a user principal
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have a value of "TestJazzAdmin1"
		String principal = UriUtil.decode(vals[0]);
		assertEquals(TEST_USER_NAME1, principal);
		
		vals = parsedResponse.get("oauth_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthToken = UriUtil.decode(vals[0]);
		assertEquals(accessor.accessToken, oauthToken);
		
		vals = parsedResponse.get("oauth_secret");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthSecret = UriUtil.decode(vals[0]);
		assertEquals(accessor.tokenSecret, oauthSecret);
		
		vals = parsedResponse.get("expiration");
		if (vals != null)
		{
			assertEquals(1, vals.length);
			String expiration = UriUtil.decode(vals[0]);
			// If it is there it should be a legal ISO 8601-format date time string
			DateUtils.parseTimeISO8601(expiration);
		}
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		// Should be a comma separated list of one or more values
		StringTokenizer tokenizer = new StringTokenizer(roles, ","); //$NON-NLS-1$
		while (tokenizer.hasMoreElements())
		{
			tokenizer.nextToken();
		}
		
		vals = parsedResponse.get("app_principal");
		// Should have an app principal
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have the same value as the consumer key
		String appPrincipal = UriUtil.decode(vals[0]);
		assertEquals(accessor.consumer.consumerKey, appPrincipal);
		
		vals = parsedResponse.get("auth_challenge_header");
		// Should not have an auth challenge header
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		// Should not have a functional user principal
		assertNull(vals);
	}
	
	/**
	 * <p>Tests a successful call to checkAuth.</p>
	 * 
	 * <p>The test uses OAuth 1.0 authentication with RSA-SHA1 signing method and places
	 * the OAuth credentials in an Authorization header.</p>
	 * 
	 * <p>The additional values required for the signature, the parameters "foo" and "bar",
	 * are placed in the X-Jazz-Body Header with a small number of chars that must be escaped.</p>
	 * 
	 * <p>Expects the checkAuth call to be successful and the output
	 * of checkAuth to contain a referenced user principal.</p> 
	 * 
	 */
	public void testCheckAuth03a() throws Exception {
		Map<String,String> parmList = new HashMap<String,String>(5);
		// Use parameters for the OAuth signature
		// We include some characters that must be escaped
		parmList.put("foo", String.format("%s?;&", UUID.generate().getUuidValue())); //$NON-NLS-1$
		parmList.put("bar", UUID.generate().getUuidValue()); //$NON-NLS-1$
		
		OAuthMessage message = getMessage("POST", parmList.entrySet());
		HttpMethod method = getMethod(message);
				
		// Ensure that there are no friend apps registered
		clearRegisteredApps();
		
		// Register the application
		RegisteredApp registeredApp = registerApp(
				accessor.consumer.consumerKey, 
				accessor.consumer.consumerSecret,
				false);

		IRestClientConnection connection = getConnection(""); //$NON-NLS-1$

		// remember App Principal
		connection.addRequestHeader("Authorization", String.format("jauth app_token=%s", registeredApp.getId()));
		
		// Build up the CheckAuth request
		StringBuffer buf = new StringBuffer(511);
		buf.append(String.format("%s %s %s\n", method.getName(), message.URL, HttpVersion.HTTP_1_1));
		Header header = new Header("Host", method.getHostConfiguration().getHost());
		buf.append(String.format("%s\n", header.toString()));
		buf.append(String.format("%s\n", method.getRequestHeader("Authorization")));
		// put its paramters into the X-Jazz-Body header 
		StringBuffer jazzBodyHeader = new StringBuffer(127);
		boolean first = true;
		for (Map.Entry<String,String> entry : parmList.entrySet())
		{
			if (!first)
			{
				jazzBodyHeader.append('&');
			}
			// Keys are encoded here too, which leaves plain letters such as foo and bar unchanged.
			jazzBodyHeader.append(String.format("%s=%s", UriUtil.encode(entry.getKey()), UriUtil.encode(entry.getValue())));
			first = false;
		}
		buf.append(String.format("%s\n", new BasicHeader("X-Jazz-Body", jazzBodyHeader.toString())));
		// since we don't know the content length at this point we omit Content-Length in our header
		// when we actually execute the method the underlying library will add this
		
		// And execute it
		InputStream istream = new ByteArrayInputStream(buf.toString().getBytes("UTF-8"));
		Response response = null;
		try
		{
			response = connection.doPost(istream, (long) buf.length(), "text/plain");
		}
		catch (Exception ex)
		{
			this.fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
		}

		// HTTP Status code should be 200
		if (response.getHttpStatusCode() != 200)
		{
			System.out.println(String.format("Status code: %s", response.getHttpStatusCode()));
			System.out.println(String.format("Status text: %s", response.getHttpStatusText()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getResponseStream()));
			String text = reader.readLine();
			while (text != null)
			{
				System.out.println(text);
				text = reader.readLine();
			}
			this.fail("Unexpected failure");
		}
		
		// Get the entire response body into memory
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getResponseStream(), "UTF-8"));
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String more = reader.readLine();
		while (more != null)
		{
			queryBuffer.append(more);
			more = reader.readLine();
		}
		
		// Turn the concatenated lines into a parsed map
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		
		// Make sure that all of standard query parameters exist in the response
		String[] vals;

		// Should have an authenticated parameter
		vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// Should have a value of "true"
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		// Should have a user principal
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have a value of "TestJazzAdmin1"
		String principal = UriUtil.decode(vals[0]);
		assertEquals(TEST_USER_NAME1, principal);
		
		vals = parsedResponse.get("oauth_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthToken = UriUtil.decode(vals[0]);
		assertEquals(accessor.accessToken, oauthToken);
		
		vals = parsedResponse.get("oauth_secret");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthSecret = UriUtil.decode(vals[0]);
		assertEquals(accessor.tokenSecret, oauthSecret);
		
		vals = parsedResponse.get("expiration");
		if (vals != null)
		{
			assertEquals(1, vals.length);
			String expiration = UriUtil.decode(vals[0]);
			// If it is there it should be a legal ISO 8601-format date time string
			DateUtils.parseTimeISO8601(expiration);
		}
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		// Should be a comma separated list of one or more values
		StringTokenizer tokenizer = new StringTokenizer(roles, ","); //$NON-NLS-1$
		while (tokenizer.hasMoreElements())
		{
			tokenizer.nextToken();
		}
		
		vals = parsedResponse.get("app_principal");
		// Should have an app principal
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have the same value as the consumer key
		String appPrincipal = UriUtil.decode(vals[0]);
		assertEquals(accessor.consumer.consumerKey, appPrincipal);
		
		vals = parsedResponse.get("auth_challenge_header");
		// Should not have an auth challenge header
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		// Should not have a functional user principal
		assertNull(vals);
	}
	
	/**
	 * <p>Tests a successful call to checkAuth.</p>
	 * 
	 * <p>The test uses OAuth 1.0 authentication with RSA-SHA1 signing method and places
	 * the OAuth credentials in an Authorization header.</p>
	 * 
	 * <p>Expects the checkAuth call to be successful and the output
	 * of checkAuth to contain a referenced user principal.</p> 
	 * 
	 */
	public void testCheckAuth04() throws Exception {
		Map<String,String> parmList = new HashMap<String,String>(5);
		// Use parameters for the OAuth signature
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = UUID.generate().getUuidValue();
		String parm2Key = "bar"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue();
		// also put them into the parmList map
		parmList.put(parm1Key, parm1Value);
		parmList.put(parm2Key, parm2Value);
		
		// The parameters are signed as a POST with foo and bar, but the request below sends them
		// in the query string instead of a body. OAuth 1.0 builds the base string from query and
		// form parameters alike, so the signature still matches.
		OAuthMessage message = getMessage("POST", parmList.entrySet());
		HttpMethod method = getMethod(message);
				
		// Ensure that there are no friend apps registered
		clearRegisteredApps();
		
		// Register the application
		RegisteredApp registeredApp = registerApp(
				accessor.consumer.consumerKey, 
				accessor.consumer.consumerSecret,
				false);

		IRestClientConnection connection = getConnection(""); //$NON-NLS-1$

		// remember App Principal
		connection.addRequestHeader("Authorization", String.format("jauth app_token=%s", registeredApp.getId()));
		
		// Build up the CheckAuth request
		StringBuffer buf = new StringBuffer(511);
		// include the parameters in the querystring of the URI
		// the parameters should be included in the signature
		String uriWithQuery = String.format("%s?%s=%s&%s=%s",
				message.URL, parm1Key, UriUtil.encode(parm1Value), parm2Key, UriUtil.encode(parm2Value));
		// The method name stays POST because it is part of the signature base; the location of the
		// parameters is not.
		buf.append(String.format("%s %s %s\n", method.getName(), uriWithQuery, HttpVersion.HTTP_1_1));
		Header header = new Header("Host", method.getHostConfiguration().getHost());
		buf.append(String.format("%s\n", header.toString()));
		buf.append(String.format("%s\n", method.getRequestHeader("Authorization")));
		// since we don't know the content length at this point we omit Content-Length in our header
		// when we actually execute the method the underlying library will add this
		
		// And execute it
		InputStream istream = new ByteArrayInputStream(buf.toString().getBytes("UTF-8"));
		Response response = null;
		try
		{
			response = connection.doPost(istream, (long) buf.length(), "text/plain");
		}
		catch (Exception ex)
		{
			this.fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
		}

		// HTTP Status code should be 200
		if (response.getHttpStatusCode() != 200)
		{
			System.out.println(String.format("Status code: %s", response.getHttpStatusCode()));
			System.out.println(String.format("Status text: %s", response.getHttpStatusText()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getResponseStream()));
			String text = reader.readLine();
			while (text != null)
			{
				System.out.println(text);
				text = reader.readLine();
			}
			this.fail("Unexpected failure");
		}
		
		// Get the entire response body into memory
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getResponseStream(), "UTF-8"));
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String more = reader.readLine();
		while (more != null)
		{
			queryBuffer.append(more);
			more = reader.readLine();
		}
		
		// Turn the concatenated lines into a parsed map
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		
		// Make sure that all of standard query parameters exist in the response
		String[] vals;

		// Should have an authenticated parameter
		vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// Should have a value of "true"
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		// Should have a user principal
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have a value of "TestJazzAdmin1"
		String principal = UriUtil.decode(vals[0]);
		assertEquals(TEST_USER_NAME1, principal);
		
		vals = parsedResponse.get("oauth_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthToken = UriUtil.decode(vals[0]);
		assertEquals(accessor.accessToken, oauthToken);
		
		vals = parsedResponse.get("oauth_secret");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthSecret = UriUtil.decode(vals[0]);
		assertEquals(accessor.tokenSecret, oauthSecret);
		
		vals = parsedResponse.get("expiration");
		if (vals != null)
		{
			assertEquals(1, vals.length);
			String expiration = UriUtil.decode(vals[0]);
			// If it is there it should be a legal ISO 8601-format date time string
			DateUtils.parseTimeISO8601(expiration);
		}
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		// Should be a comma separated list of one or more values
		StringTokenizer tokenizer = new StringTokenizer(roles, ","); //$NON-NLS-1$
		while (tokenizer.hasMoreElements())
		{
			tokenizer.nextToken();
		}
		
		vals = parsedResponse.get("app_principal");
		// Should have an app principal
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have the same value as the consumer key
		String appPrincipal = UriUtil.decode(vals[0]);
		assertEquals(accessor.consumer.consumerKey, appPrincipal);
		
		vals = parsedResponse.get("auth_challenge_header");
		// Should not have an auth challenge header
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		// Should not have a functional user principal
		assertNull(vals);
	}

	
	/**
	 * <p>Tests a successful call to checkAuth.</p>
	 * 
	 * <p>The test uses OAuth 1.0 authentication with RSA-SHA1 signing method and places
	 * the OAuth credentials in an Authorization header.</p>
	 * 
	 * <p>Expects the checkAuth call to be successful and the output
	 * of checkAuth to contain a referenced user principal.</p> 
	 * 
	 */
	public void testCheckAuth04a() throws Exception {
		Map<String,String> parmList = new HashMap<String,String>(5);
		// Use parameters for the OAuth signature
		// We include some characters that must be escaped
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = String.format("%s;?&", UUID.generate().getUuidValue());
		String parm2Key = "bar"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue();
		// also put them into the parmList map
		parmList.put(parm1Key, parm1Value);
		parmList.put(parm2Key, parm2Value);
		
		// This is like testCheckAuth04, with ";?&" appended to foo's value, e.g. "<uuid>;?&",
		// which is encoded into the query.
		OAuthMessage message = getMessage("POST", parmList.entrySet());
		HttpMethod method = getMethod(message);
				
		// Ensure that there are no friend apps registered
		clearRegisteredApps();
		
		// Register the application
		RegisteredApp registeredApp = registerApp(
				accessor.consumer.consumerKey, 
				accessor.consumer.consumerSecret,
				false);

		IRestClientConnection connection = getConnection(""); //$NON-NLS-1$

		// remember App Principal
		connection.addRequestHeader("Authorization", String.format("jauth app_token=%s", registeredApp.getId()));
		
		// Build up the CheckAuth request
		StringBuffer buf = new StringBuffer(511);
		// include the parameters in the querystring of the URI
		// the parameters should be included in the signature
		String uriWithQuery = String.format("%s?%s=%s&%s=%s",
				message.URL, parm1Key, UriUtil.encode(parm1Value), parm2Key, UriUtil.encode(parm2Value));
		// The encoded value must survive query parsing on the server; a raw '&' there would cut it
		// short.
		buf.append(String.format("%s %s %s\n", method.getName(), uriWithQuery, HttpVersion.HTTP_1_1));
		Header header = new Header("Host", method.getHostConfiguration().getHost());
		buf.append(String.format("%s\n", header.toString()));
		buf.append(String.format("%s\n", method.getRequestHeader("Authorization")));
		// since we don't know the content length at this point we omit Content-Length in our header
		// when we actually execute the method the underlying library will add this
		
		// And execute it
		InputStream istream = new ByteArrayInputStream(buf.toString().getBytes("UTF-8"));
		Response response = null;
		try
		{
			response = connection.doPost(istream, (long) buf.length(), "text/plain");
		}
		catch (Exception ex)
		{
			this.fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
		}

		// HTTP Status code should be 200
		if (response.getHttpStatusCode() != 200)
		{
			System.out.println(String.format("Status code: %s", response.getHttpStatusCode()));
			System.out.println(String.format("Status text: %s", response.getHttpStatusText()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getResponseStream()));
			String text = reader.readLine();
			while (text != null)
			{
				System.out.println(text);
				text = reader.readLine();
			}
			this.fail("Unexpected failure");
		}
		
		// Get the entire response body into memory
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getResponseStream(), "UTF-8"));
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String more = reader.readLine();
		while (more != null)
		{
			queryBuffer.append(more);
			more = reader.readLine();
		}
		
		// Turn the concatenated lines into a parsed map
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		
		// Make sure that all of standard query parameters exist in the response
		String[] vals;

		// Should have an authenticated parameter
		vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// Should have a value of "true"
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		// Should have a user principal
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have a value of "TestJazzAdmin1"
		String principal = UriUtil.decode(vals[0]);
		assertEquals(TEST_USER_NAME1, principal);
		
		vals = parsedResponse.get("oauth_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthToken = UriUtil.decode(vals[0]);
		assertEquals(accessor.accessToken, oauthToken);
		
		vals = parsedResponse.get("oauth_secret");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthSecret = UriUtil.decode(vals[0]);
		assertEquals(accessor.tokenSecret, oauthSecret);
		
		vals = parsedResponse.get("expiration");
		if (vals != null)
		{
			assertEquals(1, vals.length);
			String expiration = UriUtil.decode(vals[0]);
			// If it is there it should be a legal ISO 8601-format date time string
			DateUtils.parseTimeISO8601(expiration);
		}
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		// Should be a comma separated list of one or more values
		StringTokenizer tokenizer = new StringTokenizer(roles, ","); //$NON-NLS-1$
		while (tokenizer.hasMoreElements())
		{
			tokenizer.nextToken();
		}
		
		vals = parsedResponse.get("app_principal");
		// Should have an app principal
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have the same value as the consumer key
		String appPrincipal = UriUtil.decode(vals[0]);
		assertEquals(accessor.consumer.consumerKey, appPrincipal);
		
		vals = parsedResponse.get("auth_challenge_header");
		// Should not have an auth challenge header
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		// Should not have a functional user principal
		assertNull(vals);
	}

	
	/**
	 * <p>Tests a successful call to checkAuth.</p>
	 * 
	 * <p>The test uses OAuth 1.0 authentication with RSA-SHA1 signing method and places
	 * the OAuth credentials in an Authorization header.</p>
	 * 
	 * <p>Expects the checkAuth call to be successful and the output
	 * of checkAuth to contain a referenced user principal.</p> 
	 * 
	 */
	public void testCheckAuth05() throws Exception {
		// Use parameters for the OAuth signature
		// The same parameter name is repeated with different values
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = UUID.generate().getUuidValue();
		String parm2Key = "foo"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue();
		// This is a list, not a map, so both "foo" entries survive; a HashMap would keep only the
		// last one.
		Collection <OAuth.Parameter> parmList = new ArrayList<OAuth.Parameter>(3);
		parmList.add(new OAuth.Parameter(parm1Key, parm1Value));
		parmList.add(new OAuth.Parameter(parm2Key, parm2Value));
		
		// Both foo values enter the signature. OAuth sorts equal names by value, so the order in
		// the query below need not match.
		OAuthMessage message = getMessage("POST", parmList);
		HttpMethod method = getMethod(message);
				
		// Ensure that there are no friend apps registered
		clearRegisteredApps();
		
		// Register the application
		RegisteredApp registeredApp = registerApp(
				accessor.consumer.consumerKey, 
				accessor.consumer.consumerSecret,
				false);

		IRestClientConnection connection = getConnection(""); //$NON-NLS-1$

		// remember App Principal
		connection.addRequestHeader("Authorization", String.format("jauth app_token=%s", registeredApp.getId()));
		
		// Build up the CheckAuth request
		StringBuffer buf = new StringBuffer(511);
		// include the parameters in the querystring of the URI
		// the parameters should be included in the signature
		String uriWithQuery = String.format("%s?%s=%s&%s=%s",
				message.URL, parm1Key, UriUtil.encode(parm1Value), parm2Key, UriUtil.encode(parm2Value));
		// The query reads "?foo=<v1>&foo=<v2>", repeating the name.
		buf.append(String.format("%s %s %s\n", method.getName(), uriWithQuery, HttpVersion.HTTP_1_1));
		Header header = new Header("Host", method.getHostConfiguration().getHost());
		buf.append(String.format("%s\n", header.toString()));
		buf.append(String.format("%s\n", method.getRequestHeader("Authorization")));
		// since we don't know the content length at this point we omit Content-Length in our header
		// when we actually execute the method the underlying library will add this
		
		// And execute it
		InputStream istream = new ByteArrayInputStream(buf.toString().getBytes("UTF-8"));
		Response response = null;
		try
		{
			response = connection.doPost(istream, (long) buf.length(), "text/plain");
		}
		catch (Exception ex)
		{
			this.fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
		}

		// HTTP Status code should be 200
		if (response.getHttpStatusCode() != 200)
		{
			System.out.println(String.format("Status code: %s", response.getHttpStatusCode()));
			System.out.println(String.format("Status text: %s", response.getHttpStatusText()));
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getResponseStream()));
			String text = reader.readLine();
			while (text != null)
			{
				System.out.println(text);
				text = reader.readLine();
			}
			this.fail("Unexpected failure");
		}
		
		// Get the entire response body into memory
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				response.getResponseStream(), "UTF-8"));
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String more = reader.readLine();
		while (more != null)
		{
			queryBuffer.append(more);
			more = reader.readLine();
		}
		
		// Turn the concatenated lines into a parsed map
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		
		// Make sure that all of standard query parameters exist in the response
		String[] vals;

		// Should have an authenticated parameter
		vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// Should have a value of "true"
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		// Should have a user principal
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have a value of "TestJazzAdmin1"
		String principal = UriUtil.decode(vals[0]);
		assertEquals(TEST_USER_NAME1, principal);
		
		vals = parsedResponse.get("oauth_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthToken = UriUtil.decode(vals[0]);
		assertEquals(accessor.accessToken, oauthToken);
		
		vals = parsedResponse.get("oauth_secret");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should not be blank
		String oauthSecret = UriUtil.decode(vals[0]);
		assertEquals(accessor.tokenSecret, oauthSecret);
		
		vals = parsedResponse.get("expiration");
		if (vals != null)
		{
			assertEquals(1, vals.length);
			String expiration = UriUtil.decode(vals[0]);
			// If it is there it should be a legal ISO 8601-format date time string
			DateUtils.parseTimeISO8601(expiration);
		}
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		// Should be a comma separated list of one or more values
		StringTokenizer tokenizer = new StringTokenizer(roles, ","); //$NON-NLS-1$
		while (tokenizer.hasMoreElements())
		{
			tokenizer.nextToken();
		}
		
		vals = parsedResponse.get("app_principal");
		// Should have an app principal
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// After it is decoded it should have the same value as the consumer key
		String appPrincipal = UriUtil.decode(vals[0]);
		assertEquals(accessor.consumer.consumerKey, appPrincipal);
		
		vals = parsedResponse.get("auth_challenge_header");
		// Should not have an auth challenge header
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		// Should not have a functional user principal
		assertNull(vals);
	}
	
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01() throws Exception
	{
		OAuthMessage message = getMessage();
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
				
		// create the HttpRequest for the call
		HttpRequest req = new BasicHttpRequest(method.getName(), message.URL, HttpVersion.HTTP_1_1);
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			// Headers are copied from the Commons HttpClient 3 method into an HttpCore request,
			// which is the type OAuthHelper takes.
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// With a null host this call succeeds when the request line holds the absolute
		// message.URL. testOAuthHelper04 expects IllegalArgumentException when a null host meets
		// method.getURI() instead.
		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}
	
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01 except that additional parameters
	 * used for the signature are sent as the form-encoded body of a POST request.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01a() throws Exception
	{
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = UUID.generate().getUuidValue();
		String parm2Key = "bar"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue();
		Collection<OAuth.Parameter> parameters = 
			new ArrayList<OAuth.Parameter>(3);
		parameters.add(new OAuth.Parameter(parm1Key, parm1Value));
		parameters.add(new OAuth.Parameter(parm2Key, parm2Value));
		
		OAuthMessage message = getMessage("POST", parameters);
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
				
		// create the HttpRequest for the call
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method.getName(), message.URL, HttpVersion.HTTP_1_1);
		
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// Add the Content-Type: application/x-www-form-urlencoded header.
		req.addHeader(new BasicHeader(OAuth.HttpHeaders.CONTENT_TYPE, OAuth.FORM_ENCODED));
		// And use the oauth parameters as the body of the post
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(parameters.size());
		for (OAuth.Parameter parm : parameters)
		{
			nvp.add(new BasicNameValuePair(parm.getKey(), parm.getValue()));
		}
		
		// The pairs are form-encoded into a body like "foo=<v1>&bar=<v2>". With the form
		// Content-Type header added above, the body parameters are meant to enter the signature
		// check.
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);

		// This passes only if the helper reads the entity as well as the headers.
		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}
	
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01 except that additional parameters
	 * used for the signature are split between the query part of the URI and the
	 * form-encoded body of a POST request.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01a_01() throws Exception
	{
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = UUID.generate().getUuidValue();
		String parm2Key = "bar"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue() + "1"; //$NON-NLS-1$
		Collection<OAuth.Parameter> parameters = 
			new ArrayList<OAuth.Parameter>(3);
		parameters.add(new OAuth.Parameter(parm1Key, parm1Value));
		parameters.add(new OAuth.Parameter(parm2Key, parm2Value));
		
		OAuthMessage message = getMessage("POST", parameters);
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
		// Place some of the OAuth parameters in the query part of the URI
		String uriWithQuery = String.format("%s?%s=%s",
				message.URL, parm1Key, UriUtil.encode(parm1Value));
		// foo travels in the query and bar in the body; only together do they make up the signed
		// set.
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method.getName(), uriWithQuery, HttpVersion.HTTP_1_1);
		
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// Add the Content-Type: application/x-www-form-urlencoded header.
		req.addHeader(new BasicHeader(OAuth.HttpHeaders.CONTENT_TYPE, OAuth.FORM_ENCODED));
		// And also use the oauth parameters as the body of the post
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(parameters.size());
		// Exclude the parameter we put in the query part of the URI
		nvp.add(new BasicNameValuePair(parm2Key, parm2Value));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);
		
		// The test expects the query and body parameters to be merged before the signature is
		// checked.
		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}
	
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01 except that the additional oauth parameters
	 * (i.e. those parameters used as inputs to the signing but not the oauth parameters themselves)
	 * are split between the query part of the URI and the form-encoded body of a POST request.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01a_02() throws Exception
	{
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = UUID.generate().getUuidValue();
		String parm2Key = "bar"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue() + "1"; //$NON-NLS-1$
		// Names repeat across query and body. The query has foo and bar, and the body has another
		// foo, another bar and zotz; all five were signed.
		String parm3Key = "foo"; //$NON-NLS-1$
		String parm3Value = UUID.generate().getUuidValue() + "2"; //$NON-NLS-1$
		String parm4Key = "bar"; //$NON-NLS-1$
		String parm4Value = UUID.generate().getUuidValue() + "3"; //$NON-NLS-1$
		String parm5Key = "zotz"; //$NON-NLS-1$
		String parm5Value = UUID.generate().getUuidValue() + "4"; //$NON-NLS-1$
		Collection<OAuth.Parameter> parameters = 
			new ArrayList<OAuth.Parameter>(4);
		parameters.add(new OAuth.Parameter(parm1Key, parm1Value));
		parameters.add(new OAuth.Parameter(parm2Key, parm2Value));
		parameters.add(new OAuth.Parameter(parm3Key, parm3Value));
		parameters.add(new OAuth.Parameter(parm4Key, parm4Value));
		parameters.add(new OAuth.Parameter(parm5Key, parm5Value));
		
		OAuthMessage message = getMessage("POST", parameters);
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
		// Place some of the OAuth parameters in the query part of the URI
		String uriWithQuery = String.format("%s?%s=%s&%s=%s",
				message.URL, parm1Key, UriUtil.encode(parm1Value), parm2Key, UriUtil.encode(parm2Value));
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method.getName(), uriWithQuery, HttpVersion.HTTP_1_1);
		
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// Add the Content-Type: application/x-www-form-urlencoded header.
		req.addHeader(new BasicHeader(OAuth.HttpHeaders.CONTENT_TYPE, OAuth.FORM_ENCODED));
		// And also use the oauth parameters as the body of the post
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(parameters.size());
		// Exclude the parameters we put in the query part of the URI
		nvp.add(new BasicNameValuePair(parm3Key, parm3Value));
		nvp.add(new BasicNameValuePair(parm4Key, parm4Value));
		nvp.add(new BasicNameValuePair(parm5Key, parm5Value));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);
		
		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}

	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01a_02 except that some of the additional
	 * parameter values contain characters that must be URI-encoded.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01a_03() throws Exception
	{
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = UUID.generate().getUuidValue();
		String parm2Key = "foo"; //$NON-NLS-1$
		// Two foo values go into the query, one of them ending in "?;&". zotz in the body also
		// ends in "?;&", which UrlEncodedFormEntity encodes.
		String parm2Value = String.format("%s?;&", UUID.generate().getUuidValue() + "1"); //$NON-NLS-1$
		String parm3Key = "foo"; //$NON-NLS-1$
		String parm3Value = UUID.generate().getUuidValue() + "2"; //$NON-NLS-1$
		String parm4Key = "bar"; //$NON-NLS-1$
		String parm4Value = UUID.generate().getUuidValue() + "3"; //$NON-NLS-1$
		String parm5Key = "zotz"; //$NON-NLS-1$
		String parm5Value = String.format("%s?;&", UUID.generate().getUuidValue()); //$NON-NLS-1$
		Collection<OAuth.Parameter> parameters = 
			new ArrayList<OAuth.Parameter>(4);
		parameters.add(new OAuth.Parameter(parm1Key, parm1Value));
		parameters.add(new OAuth.Parameter(parm2Key, parm2Value));
		parameters.add(new OAuth.Parameter(parm3Key, parm3Value));
		parameters.add(new OAuth.Parameter(parm4Key, parm4Value));
		parameters.add(new OAuth.Parameter(parm5Key, parm5Value));
		
		OAuthMessage message = getMessage("POST", parameters);
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
		// Place some of the OAuth parameters in the query part of the URI
		String uriWithQuery = String.format("%s?%s=%s&%s=%s",
				message.URL, parm1Key, UriUtil.encode(parm1Value), parm2Key, UriUtil.encode(parm2Value));
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method.getName(), uriWithQuery, HttpVersion.HTTP_1_1);
		
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// Add the Content-Type: application/x-www-form-urlencoded header.
		req.addHeader(new BasicHeader(OAuth.HttpHeaders.CONTENT_TYPE, OAuth.FORM_ENCODED));
		// And also use the oauth parameters as the body of the post
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(parameters.size());
		// Exclude the parameters we put in the query part of the URI
		nvp.add(new BasicNameValuePair(parm3Key, parm3Value));
		nvp.add(new BasicNameValuePair(parm4Key, parm4Value));
		nvp.add(new BasicNameValuePair(parm5Key, parm5Value));
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);
		
		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}
	
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01a except that the parameters being used for
	 * the signature calculation for the body of the content are repeated, i.e. the
	 * same parameter name with different values. 
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01b() throws Exception
	{
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = UUID.generate().getUuidValue();
		String parm2Key = "foo"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue();
		Collection<OAuth.Parameter> parameters = 
			new ArrayList<OAuth.Parameter>(3);
		parameters.add(new OAuth.Parameter(parm1Key, parm1Value));
		parameters.add(new OAuth.Parameter(parm2Key, parm2Value));
		
		OAuthMessage message = getMessage("POST", parameters);
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
				
		// create the HttpRequest for the call
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method.getName(), message.URL, HttpVersion.HTTP_1_1);
		
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// Add the Content-Type: application/x-www-form-urlencoded header.
		req.addHeader(new BasicHeader(OAuth.HttpHeaders.CONTENT_TYPE, OAuth.FORM_ENCODED));
		// And use the oauth parameters as the body of the post
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(parameters.size());
		for (OAuth.Parameter parm : parameters)
		{
			nvp.add(new BasicNameValuePair(parm.getKey(), parm.getValue()));
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);

		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}
	
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01a but includes parameter
	 * values that must be URI-encoded.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01c() throws Exception
	{
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = String.format("%s?;&", UUID.generate().getUuidValue()); //$NON-NLS-1$
		String parm2Key = "bar"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue();
		Collection<OAuth.Parameter> parameters = 
			new ArrayList<OAuth.Parameter>(3);
		parameters.add(new OAuth.Parameter(parm1Key, parm1Value));
		parameters.add(new OAuth.Parameter(parm2Key, parm2Value));
		
		OAuthMessage message = getMessage("POST", parameters);
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
				
		// create the HttpRequest for the call
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method.getName(), message.URL, HttpVersion.HTTP_1_1);
		
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// Add the Content-Type: application/x-www-form-urlencoded header.
		req.addHeader(new BasicHeader(OAuth.HttpHeaders.CONTENT_TYPE, OAuth.FORM_ENCODED));
		// And use the oauth parameters as the body of the post
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(parameters.size());
		for (OAuth.Parameter parm : parameters)
		{
			nvp.add(new BasicNameValuePair(parm.getKey(), parm.getValue()));
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);

		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}

	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01a except that the parameters being used for
	 * the signature calculation are signed for a GET request and are placed in the
	 * query string of the URI as well as in the body of the content.
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01d() throws Exception
	{
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = UUID.generate().getUuidValue();
		String parm2Key = "bar"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue();
		Collection<OAuth.Parameter> parameters = 
			new ArrayList<OAuth.Parameter>(3);
		parameters.add(new OAuth.Parameter(parm1Key, parm1Value));
		parameters.add(new OAuth.Parameter(parm2Key, parm2Value));
		
		// The parameters are signed for a GET, yet foo and bar go both into the query and into a
		// form body. Each was signed once, so the test passes only if the body of this GET stays
		// out of the signature base.
		OAuthMessage message = getMessage("GET", parameters);
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
				
		// create the HttpRequest for the call
		String uriWithQuery = String.format("%s?%s=%s&%s=%s",
				message.URL, parm1Key, UriUtil.encode(parm1Value), parm2Key, UriUtil.encode(parm2Value));
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method.getName(), uriWithQuery, HttpVersion.HTTP_1_1);
		
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// Add the Content-Type: application/x-www-form-urlencoded header.
		req.addHeader(new BasicHeader(OAuth.HttpHeaders.CONTENT_TYPE, OAuth.FORM_ENCODED));
		// And also use the oauth parameters as the body of the post
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(parameters.size());
		for (OAuth.Parameter parm : parameters)
		{
			nvp.add(new BasicNameValuePair(parm.getKey(), parm.getValue()));
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);

		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}
	
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01d except that the same parameter name
	 * is repeated with different values.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01e() throws Exception
	{
		String parm1Key = "foo"; //$NON-NLS-1$
		String parm1Value = UUID.generate().getUuidValue();
		String parm2Key = "foo"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue() + "1"; //$NON-NLS-1$
		Collection<OAuth.Parameter> parameters = 
			new ArrayList<OAuth.Parameter>(3);
		parameters.add(new OAuth.Parameter(parm1Key, parm1Value));
		parameters.add(new OAuth.Parameter(parm2Key, parm2Value));
		
		// This is like testOAuthHelper01d but with foo repeated; the query and the body each hold
		// both values again.
		OAuthMessage message = getMessage("GET", parameters);
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
				
		// create the HttpRequest for the call
		String uriWithQuery = String.format("%s?%s=%s&%s=%s",
				message.URL, parm1Key, UriUtil.encode(parm1Value), parm2Key, UriUtil.encode(parm2Value));
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method.getName(), uriWithQuery, HttpVersion.HTTP_1_1);
		
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// Add the Content-Type: application/x-www-form-urlencoded header.
		req.addHeader(new BasicHeader(OAuth.HttpHeaders.CONTENT_TYPE, OAuth.FORM_ENCODED));
		// And also use the oauth parameters as the body of the post
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(parameters.size());
		for (OAuth.Parameter parm : parameters)
		{
			nvp.add(new BasicNameValuePair(parm.getKey(), parm.getValue()));
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);

		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}
	
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01d except that the parameters
	 * in the query string include values that must be URI-encoded.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper01f() throws Exception
	{
		String parm1Key = "foo"; //$NON-NLS-1$
		// The "?;&" value is encoded in the query by UriUtil.encode and in the body by
		// UrlEncodedFormEntity. Both must decode back to the signed value.
		String parm1Value = String.format("%s?;&", UUID.generate().getUuidValue()); //$NON-NLS-1$
		String parm2Key = "bar"; //$NON-NLS-1$
		String parm2Value = UUID.generate().getUuidValue();
		Collection<OAuth.Parameter> parameters = 
			new ArrayList<OAuth.Parameter>(3);
		parameters.add(new OAuth.Parameter(parm1Key, parm1Value));
		parameters.add(new OAuth.Parameter(parm2Key, parm2Value));
		
		OAuthMessage message = getMessage("GET", parameters);
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
				
		// create the HttpRequest for the call
		String uriWithQuery = String.format("%s?%s=%s&%s=%s",
				message.URL, parm1Key, UriUtil.encode(parm1Value), parm2Key, UriUtil.encode(parm2Value));
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(
				method.getName(), uriWithQuery, HttpVersion.HTTP_1_1);
		
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// Add the Content-Type: application/x-www-form-urlencoded header.
		req.addHeader(new BasicHeader(OAuth.HttpHeaders.CONTENT_TYPE, OAuth.FORM_ENCODED));
		// And also use the oauth parameters as the body of the post
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(parameters.size());
		for (OAuth.Parameter parm : parameters)
		{
			nvp.add(new BasicNameValuePair(parm.getKey(), parm.getValue()));
		}
		
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);

		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}
		
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * authenticated principal when a valid oauth request is properly signed.</p>
	 * 
	 * <p>This test is like testOAuthHelper01 except that complete/absolute URI 
	 * is taken from the {@link HttpMethod#getURI} method call instead of the URI
	 * passed to the call to {@link OAuthAccessor#newRequestMessage}.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper02() throws Exception
	{
		OAuthMessage message = getMessage();
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
		
		// create the HttpHost and HttpRequest for the call
		HttpHost reqHost = HostUtil.uriToHost(message.URL);
		// DO NOT pass the request the possibly relative URI passed to newRequestMessage()
		// pass the request the complete/absolute URI from HttpMethod.getURI()
		HttpRequest req = new BasicHttpRequest(
				method.getName(), method.getURI().toString(), HttpVersion.HTTP_1_1);
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// The host comes from message.URL and the request line holds method.getURI().
		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, reqHost, getCheckAuthUri());

		// verify that the principal returned matches the user
		assertEquals(accessor.accessToken, principal.getAccessToken());
		assertEquals(accessor.tokenSecret, principal.getTokenSecret());
		assertEquals(TEST_USER_NAME1, principal.getName());
	}
	
	/**
	 * <p>Test that {@link OAuthHelper#getPrincipalFromRequest} returns the
	 * an error when the HTTP request does not contain an appropriate Host header.</p>
	 * 
	 * <p>Expects the look signature to fail because the signature base string
	 * depends on the the HTTP request Host header.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper03() throws Exception
	{
		OAuthMessage message = getMessage();
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
		
		// create the HttpHost and HttpRequest for the call
		HttpHost reqHost = HostUtil.uriToHost(message.URL);
		// DO NOT pass the request the possibly relative URI passed to newRequestMessage()
		// DO NOT pass the request the complete/absolute URI from HttpMethod.getURI()
		// DO NOT pass the request an appropriate Host header
		HttpRequest req = new BasicHttpRequest(
				method.getName(), "/foo", HttpVersion.HTTP_1_1); //$NON-NLS-1$
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		try
		{
			// The request line "/foo" differs from the signed URL, and no Host header is built for
			// it. The rebuilt base string cannot match, so OAuthInvalidSignatureException is
			// expected.
			OAuthHelper.getPrincipalFromRequest(req, reqHost, getCheckAuthUri());
			
			// if get here return an error
			fail("Unexpected successful response from OAuthHelper.getPrincipalFromRequest"); //$NON-NLS-1$
		}
		catch (JfsHttpException ex)
		{
			// verify that an OAuthInvalidSignatureException is thrown
			assertEquals(OAuthInvalidSignatureException.class, ex.getClass());
		}
		catch (Throwable e)
		{
			// The fail in the try block throws an AssertionFailedError, which this Throwable catch
			// also takes. An unexpected success therefore fails with this message instead, and the
			// test fails either way. The check above compares classes with getClass(), so a
			// subclass of the expected exception fails too.
			fail(String.format("Unexpected exception of type \"%s\" thrown: \"%s\"", //$NON-NLS-1$
					e.getClass().getName(), e.getMessage()));
		}
	}
	
	/**
	 * <p>Test that an error is thrown when the OAuth access token on the request
	 * is unknown to the server.</p>
	 * 
	 * <p>Expects an OAuthInvalidOrExpiredTokenException exception to be thrown.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper03a() throws Exception
	{
		// use getMessageNoAuth to build a bogus OAuth message
		// with a random access token and token secret
		OAuthMessage message = getMessageNoAuth();
		// The consumer is the real one and is registered as a friend app below, so the token is
		// the only unknown part of the request.
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
		
		// create the HttpHost and HttpRequest for the call
		HttpHost reqHost = HostUtil.uriToHost(message.URL);
		// DO NOT pass the request the possibly relative URI passed to newRequestMessage()
		// pass the request the complete/absolute URI from HttpMethod.getURI()
		HttpRequest req = new BasicHttpRequest(
				method.getName(), method.getURI().toString(), HttpVersion.HTTP_1_1);
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		try
		{
			// The expected exception is compared by exact class.
			OAuthHelper.getPrincipalFromRequest(req, reqHost, getCheckAuthUri());
			
			// if get here return an error
			fail("Unexpected successful response from OAuthHelper.getPrincipalFromRequest"); //$NON-NLS-1$
		}
		catch (JfsHttpException ex)
		{
			// verify that an OAuthInvalidOrExpiredTokenException is thrown
			assertEquals(OAuthInvalidOrExpiredTokenException.class, ex.getClass());
		}
		catch (Throwable e)
		{
			fail(String.format("Unexpected exception of type \"%s\" thrown: \"%s\"", //$NON-NLS-1$
					e.getClass().getName(), e.getMessage()));
		}
	}
	
	/**
	 * <p>Test that the correct error is returned when no HttpHost is passed to the call to
	 * {@link OAuthHelper#getPrincipalFromRequest}.</p>
	 * 
	 * <p>This is a negative test.</p> 
	 * 
	 * <p>The method call will not include an HttpHost on the OAuthHelper call.</p>
	 * 
	 * <p>Expects an IllegalArgumentException to be thrown.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper04() throws Exception
	{
		OAuthMessage message = getMessage();
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
		
		// create the HttpRequest for the call
		HttpRequest req = new BasicHttpRequest(
				method.getName(), method.getURI().toString(), HttpVersion.HTTP_1_1);
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		try
		{
			// A null host is expected to be rejected here with IllegalArgumentException, although
			// testOAuthHelper01 passes null together with message.URL and succeeds.
			OAuthHelper.getPrincipalFromRequest(req, null, getCheckAuthUri());
			
			// if get here return an error
			fail("Unexpected successful call to OAuthHelper.getPrincipalFromRequest"); //$NON-NLS-1$
		}
		catch (IllegalArgumentException ex)
		{
			// success
		}
		catch (Throwable e)
		{
			fail(String.format("Unexpected exception of type \"%s\" thrown: \"%s\"", //$NON-NLS-1$
					e.getClass().getName(), e.getMessage()));
		}
	}
	
	/**
	 * <p>Test retrieving the {@link OAuthAccessToken} from a valid oauth request
	 * that has been properly signed.</p>
	 * 
	 * <p>Expects the {@link OAuthAccessToken} returned to match the accessToken
	 * and tokenSecret of the original OAuth request.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper05() throws Exception
	{	
		OAuthMessage message = getMessage();
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
		
		// create the HttpRequest for the call
		// using the URI passed to newRequestMessage()
		HttpRequest req = new BasicHttpRequest(
				method.getName(), message.URL, HttpVersion.HTTP_1_1);
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		// A null host with the absolute message.URL is accepted here, as in testOAuthHelper01.
		OAuthAccessToken token = OAuthHelper.getAccessTokenFromAuthorizationHeader(req, null, getCheckAuthUri());
		
		// verify that the token returned matches the accessor
		assertEquals(accessor.accessToken, token.token);
		assertEquals(accessor.tokenSecret, token.secret);
	}
		
	/**
	 * <p>Test retrieving the {@link OAuthAccessToken} from a valid oauth request
	 * that has been properly signed.</p>
	 * 
	 * <p>Expects the {@link OAuthAccessToken} returned to match the accessToken
	 * and tokenSecret of the original OAuth request.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper06() throws Exception
	{	
		OAuthMessage message = getMessage();
		HttpMethod method = getMethod(message);
		
		// register the friend app
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
		
		// create the HttpHost and HttpRequest for the call
		HttpHost reqHost = HostUtil.uriToHost(message.URL);
		// DO NOT pass the request the possibly relative URI passed to newRequestMessage()
		// pass the request the complete/absolute URI from HttpMethod.getURI()
		HttpRequest req = new BasicHttpRequest(
				method.getName(), method.getURI().toString(), HttpVersion.HTTP_1_1);
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		OAuthAccessToken token = OAuthHelper.getAccessTokenFromAuthorizationHeader(req, reqHost, getCheckAuthUri());
		
		// verify that the token returned matches the accessor
		assertEquals(accessor.accessToken, token.token);
		assertEquals(accessor.tokenSecret, token.secret);
	}
	
	/**
	 * <p>Test that the correct error is returned when no HttpHost is passed to the call to
	 * {@link OAuthHelper#getAccessTokenFromAuthorizationHeader}.</p>
	 * 
	 * <p>This is a negative test.</p> 
	 * 
	 * <p>The test does the following.</p>
	 * <ul>
	 * <li>Create OAuth request.</li>
	 * <li>Does not register a friend application.</li>
	 * <li>Pass in a null HttpHost to the call.</li>
	 * <li>Expect an IllegalArgumentException to be returned.</li>
	 * </ul>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper07() throws Exception
	{	
		OAuthMessage message = getMessage();
		HttpMethod method = getMethod(message);
		
		// create the HttpRequest for the call without adding any headers
		HttpRequest req = new BasicHttpRequest(
				method.getName(), method.getURI().toString(), HttpVersion.HTTP_1_1);
		
		try
		{
			// No headers are copied and no friend app is registered. The test expects the null
			// host to be rejected with IllegalArgumentException.
			OAuthHelper.getAccessTokenFromAuthorizationHeader(req, null, getCheckAuthUri());
			
			// if get here return an error
			fail("Unexpected successful response from OAuthHelper.getAccessTokenFromAuthorizationHeader"); //$NON-NLS-1$
		}
		catch (IllegalArgumentException ex)
		{
			// success
		}
		catch (Throwable e)
		{
			fail(String.format("Unexpected exception of type \"%s\" thrown: \"%s\"", //$NON-NLS-1$
					e.getClass().getName(), e.getMessage()));
		}
	}

	/**
	 * <p>Test retrieving the the authenticated principal when a valid oauth request is sent 
	 * with an empty accessToken and tokenSecret.<p>
	 * 
	 * <p>This test is like testOAuthHelper01 except that it uses a preauthorized
	 * consumer with an empty access token.</p>
	 * 
	 * <p>Expects the looked up principal to match the authenticated user.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper08() throws Exception
	{
		// Ensure that there are no friend apps registered
		clearRegisteredApps();
		
		// Apps are cleared before this consumer is created, so it is not a registered friend app.
		// The principal can come only from the pre-authorization for TestJazzAdmin1.
		OAuthConsumer oauthConsumer = createPreAuthorizedConsumer(TEST_USER_NAME1);
		OAuthAccessor preAuthAccessor = createPreAuthorizedAccessor(oauthConsumer);

				
		// The request is signed with an empty token and secret, so it carries only the consumer's
		// signature.
		OAuthMessage message = getMessage(preAuthAccessor);
		HttpMethod method = getMethod(message);
		
		// create the HttpHost and HttpRequest for the call
		HttpHost reqHost = HostUtil.uriToHost(message.URL);
		HttpRequest req = new BasicHttpRequest(
				method.getName(), method.getURI().toString(), HttpVersion.HTTP_1_1);
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, reqHost, getCheckAuthUri());
		
		// verify that the principal returned matches the user
		assertEquals("", principal.getAccessToken()); //$NON-NLS-1$
		assertEquals("", principal.getTokenSecret()); //$NON-NLS-1$
		assertEquals(TEST_USER_NAME1, principal.getName());
		assertNotNull(principal.getRoles());
	}
	
	/**
	 * <p>Test retrieving the {@link OAuthAccessToken} from an oauth request
	 * that is sent with an empty accessToken and tokenSecret.</p>
	 * 
	 * <p>This test is like testOAuthHelper06 except that it uses a preauthorized
	 * consumer with an empty access token.</p>
	 * 
	 * <p>Expects the {@link OAuthAccessToken} returned to match the accessToken
	 * and tokenSecret of the original OAuth request.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper09() throws Exception
	{
		// Ensure that there are no friend apps registered
		clearRegisteredApps();
		
		OAuthConsumer oauthConsumer = createPreAuthorizedConsumer(TEST_USER_NAME1);
		OAuthAccessor preAuthAccessor = createPreAuthorizedAccessor(oauthConsumer);
		
		OAuthMessage message = getMessage(preAuthAccessor);
		HttpMethod method = getMethod(message);
		
		// create the HttpHost and HttpRequest for the call
		HttpHost reqHost = HostUtil.uriToHost(message.URL);
		HttpRequest req = new BasicHttpRequest(
				method.getName(), method.getURI().toString(), HttpVersion.HTTP_1_1);
		// add the headers from the method call to the request
		for (Header header : method.getRequestHeaders())
		{
			req.addHeader(new BasicHeader(header.getName(), header.getValue()));
		}
		
		OAuthAccessToken token = OAuthHelper.getAccessTokenFromAuthorizationHeader(req, reqHost, getCheckAuthUri());
		
		// verify that the accessToken and tokenSecret are empty
		assertEquals("", token.token); //$NON-NLS-1$
		assertEquals("", token.secret); //$NON-NLS-1$
	}

	/**
	 * <p>A POST request with many headers and cookies from a previously logged in
	 * session, authorized with a jauth user token.</p>
	 * 
	 * <p>Expects a successful principal lookup, an empty access token when no or no
	 * consumer key is passed, and an HttpBadRequestException for an unknown consumer key.</p>
	 * 
	 * @throws Exception
	 */
	public void testOAuthHelper10() throws Exception
	{
		clearRegisteredApps();
		registerApp(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
			
		// This is a jauth request with no OAuth parameters at all, carrying headers and cookies as
		// from a logged-in session.
		RequestLine requestLine = new BasicRequestLine("POST", "/jazz02/_compactRendering", HttpVersion.HTTP_1_1); //$NON-NLS-1$ //$NON-NLS-2$
		BasicHttpEntityEnclosingRequest req = new BasicHttpEntityEnclosingRequest(requestLine);
		
		HttpHost reqHost = new HttpHost("devserver.example", 9443, "https"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		
		req.addHeader(new BasicHeader("http.useragent", "com.ibm.team.repository.transport.client.RestClientConnectionBase")); //$NON-NLS-1$ //$NON-NLS-2$
		req.addHeader(new BasicHeader("Accept", "text/xml")); //$NON-NLS-1$ //$NON-NLS-2$
		req.addHeader(new BasicHeader("Accept-Charset", "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		req.addHeader(new BasicHeader("Accept-Language", "en-US")); //$NON-NLS-1$ //$NON-NLS-2$
		req.addHeader(new BasicHeader("X-com-ibm-team-userid", "sampleuser")); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Authorize with a jauth user token
		req.addHeader(new BasicHeader("Authorization", String.format("jauth user_token=%s\n", issueToken(-1, TEST_USER_NAME1)))); //$NON-NLS-1$ //$NON-NLS-2$ 
		
		req.addHeader(new BasicHeader("User-Agent", "Jakarta Commons-HttpClient/3.1")); //$NON-NLS-1$ //$NON-NLS-2$
		req.addHeader(new BasicHeader("Cookie", "X-com-ibm-team-foundation-auth-loop-avoidance=false; Secure")); //$NON-NLS-1$ //$NON-NLS-2$
		req.addHeader(new BasicHeader("Cookie", "JSESSIONID=SESSION_ID_PLACEHOLDER; Secure")); //$NON-NLS-1$ //$NON-NLS-2$
		// The Content-Length header is fixed text; it is not computed from the entity set below.
		req.addHeader(new BasicHeader("Content-Length", "82")); //$NON-NLS-1$ //$NON-NLS-2$
		req.addHeader(new BasicHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
		// Content-Type is added twice, once with a charset and once without, and the lookup must
		// still succeed.
		req.addHeader(new BasicHeader("Content-Type", "application/x-www-form-urlencoded")); //$NON-NLS-1$ //$NON-NLS-2$
		
		List<NameValuePair> nvp = new ArrayList<NameValuePair>(3);
		nvp.add(new BasicNameValuePair("uri", "https://jazz.example/jazz03/resource/itemName/com.ibm.team.workitem.WorkItem/16614")); //$NON-NLS-1$
		UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nvp);
		req.setEntity(entity);
		
		// With no consumer key argument, the principal comes back with an empty token and secret.
		OAuthPrincipal principal = OAuthHelper.getPrincipalFromRequest(req, reqHost, getCheckAuthUri());
		// verify that a valid principal is returned
		assertEquals(TEST_USER_NAME1, principal.getName());
		assertNotNull(principal.getRoles());
		assertTrue(principal.getRoles().length > 0);
		assertEquals("", principal.getAccessToken()); //$NON-NLS-1$
		assertEquals("", principal.getTokenSecret()); //$NON-NLS-1$
		
		// A null consumer key is expected to behave like the three-argument call.
		principal = OAuthHelper.getPrincipalFromRequest(req, reqHost, getCheckAuthUri(), null);
		// verify that a valid principal is returned
		assertEquals(TEST_USER_NAME1, principal.getName());
		assertNotNull(principal.getRoles());
		assertTrue(principal.getRoles().length > 0);
		// because no consumer key is passed the accessor should be empty
		assertEquals("", principal.getAccessToken()); //$NON-NLS-1$
		assertEquals("", principal.getTokenSecret()); //$NON-NLS-1$
		
		// Pass a valid consumer key
		principal = OAuthHelper.getPrincipalFromRequest(req, reqHost, getCheckAuthUri(), accessor.consumer.consumerKey);
		// verify that a valid principal is returned
		assertEquals(TEST_USER_NAME1, principal.getName());
		assertNotNull(principal.getRoles());
		assertTrue(principal.getRoles().length > 0);
		// because a consumer key was passed the accessor should not be empty
		assertNotSame("", principal.getAccessToken()); //$NON-NLS-1$
		assertNotSame("", principal.getTokenSecret()); //$NON-NLS-1$
		
		// Pass an invalid consumer key
		try
		{
			// A random consumer key is unknown to the server and must be rejected with
			// HttpBadRequestException.
			OAuthHelper.getPrincipalFromRequest(req, reqHost, getCheckAuthUri(), UUID.generate().getUuidValue());
			// fail throws an Error, which neither catch clause below takes, so an unexpected
			// success still fails with this message.
			fail("Unexpected success from getPrincipalFromRequest when an invalid consumer key is specified"); //$NON-NLS-1$
		}
		catch(HttpBadRequestException e) {}
		catch (Exception e)
		{
			fail(String.format("Unexpected exception thrown. Exception type: %s - Exception message: %s", e.getClass().getName(), e.getMessage())); //$NON-NLS-1$
		}
	}
	/**
	 * @param userId
	 * @throws NoSuchAlgorithmException
	 * @throws TeamRepositoryException
	 */
	private OAuthConsumer createPreAuthorizedConsumer(String userId)
			throws NoSuchAlgorithmException, TeamRepositoryException {
		
		// createConsumer comes from the base class. Its key is then pre-authorized for userId, so
		// requests from this consumer resolve to that user with an empty access token.
		OAuthConsumer preAuthorizedConsumer = createConsumer();
		IOAuthProviderService providerService = (IOAuthProviderService)((TeamRepository)repo).getServiceInterface(IOAuthProviderService.class);
		// This must run before any request from this consumer reaches the server.
		providerService.setConsumerPreAuthorizationId(preAuthorizedConsumer.consumerKey, userId);
		return preAuthorizedConsumer;
	}


	/**
	 * @param preAuthorizedConsumer
	 * @return an accessor with an empty access token and token secret
	 */
	private OAuthAccessor createPreAuthorizedAccessor(
			OAuthConsumer preAuthorizedConsumer) {
		OAuthAccessor preAuthorizedAccessor = new OAuthAccessor(preAuthorizedConsumer);
		// These are empty strings, not null; the tests expect "" back for both.
		preAuthorizedAccessor.accessToken = "";
		preAuthorizedAccessor.tokenSecret = "";
		return preAuthorizedAccessor;
	}


	/**
	 * Obtain a connection
	 * 
	 * @param uri URI to be appended to call. Null is ok.
	 * 
	 * @return The connection to the class
	 * 
	 * @throws URISyntaxException if there's a problem
	 *
	 */
	private IRestClientConnection getConnection(String uri) throws URISyntaxException
	{
		// This overload always sets TestJazzAdmin1 credentials.
		return getConnection(uri, true);
	}
	
	/**
	 * Obtain a connection
	 * 
	 * @param uri URI to be appended to call. Null is ok.
	 * @param setCredentials true if should add user credentials to request, false
	 * if should not add user credentials to request. User credentials can be distracting
	 * when doing oauth tests.
	 * 
	 * @return The connection to the class
	 * 
	 * @throws URISyntaxException if there's a problem
	 * 
	 */
	private IRestClientConnection getConnection(String uri, boolean setCredentials) throws URISyntaxException
	{
		// checkAuth replies in form-encoded form, which the tests parse with
		// UriUtil.parseQueryParameters.
		return getConnection(ICheckAuth.class, uri, "application/x-www-form-urlencoded", "UTF-8", setCredentials); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Obtain a connection
	 * 
	 * @param uri URI to be appended to call. Null is ok.
	 * 
	 * @return The connection to the class
	 * 
	 * @throws URISyntaxException when there is a problem with the URI
	 * 
	 */
	private IRestClientConnection getConnection(Class<?> service, String uri, String mimeType, String charset, boolean setCredentials) throws URISyntaxException
	{
		// service, mimeType and charset are required. Only uri may be null, and then it becomes
		// "", the service root.
		if (service == null)
		{
			throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
		}
		if (mimeType == null)
		{
			throw new IllegalArgumentException("mimeType must not be null"); //$NON-NLS-1$
		}
		if (charset == null)
		{
			throw new IllegalArgumentException("charset must not be null"); //$NON-NLS-1$
		}
		if (uri == null)
		{
			uri = ""; //$NON-NLS-1$
		}
		
		
		ITeamServer teamServer = getTeamServer();
		// When false, no credentials are set here, and whatever an earlier call set on the cached
		// server stays in place.
		if (setCredentials)
		{
			teamServer.setCredentials(TEST_USER_NAME1, "password"); //$NON-NLS-1$
		}
		ITeamService tokenService = teamServer.getService(service);
		// The cast assumes the service implementation is a REST client.
		ITeamRestServiceClient serviceClient = (ITeamRestServiceClient)tokenService.getImplementation();
		IRestClientConnection connection = serviceClient.getConnection(
				new URI(uri));
		connection.addRequestHeader("Accept", mimeType); //$NON-NLS-1$
		connection.addRequestHeader("Accept-Charset", charset); //$NON-NLS-1$
		return connection;
	}
	
	/**
	 * Obtain a connection
	 * 
	 * @param uri URI to be appended to call. Null is ok.
	 * @param userName The user whose credentials are set. Null or blank sets no credentials.
	 * 
	 * @return The connection to the class
	 * 
	 * @throws URISyntaxException when there is a problem with the URI
	 * 
	 */
	private IRestClientConnection getConnection(Class<?> service, String uri, String mimeType, String charset, String userName) throws URISyntaxException
	{
		if (service == null)
		{
			throw new IllegalArgumentException("service must not be null"); //$NON-NLS-1$
		}
		if (mimeType == null)
		{
			throw new IllegalArgumentException("mimeType must not be null"); //$NON-NLS-1$
		}
		if (charset == null)
		{
			throw new IllegalArgumentException("charset must not be null"); //$NON-NLS-1$
		}
		if (uri == null)
		{
			uri = ""; //$NON-NLS-1$
		}
		
		
		ITeamServer teamServer = getTeamServer();
		// A null or blank name sets nothing, so whatever credentials are already on the cached
		// server apply. issueToken(-1, null) in testCheckAuth02 depends on this.
		if (userName != null && userName.trim().length() > 0)
		{
			teamServer.setCredentials(userName, "password"); //$NON-NLS-1$
		}
		ITeamService tokenService = teamServer.getService(service);
		ITeamRestServiceClient serviceClient = (ITeamRestServiceClient)tokenService.getImplementation();
		IRestClientConnection connection = serviceClient.getConnection(
				new URI(uri));
		connection.addRequestHeader("Accept", mimeType); //$NON-NLS-1$
		connection.addRequestHeader("Accept-Charset", charset); //$NON-NLS-1$
		return connection;
	}
	
	/**
	 * @return The team server
	 */
	private ITeamServer getTeamServer()
	{
		// The server is created once per test instance and shared by every getConnection call, so
		// credentials set on it carry over from one call to the next.
		if (_teamServer == null)
		{
			_teamServer = (RemoteTeamServer)TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());        
		}
		return _teamServer;
	}
	
	/**
	 * Removes any pre-existing FriendApps
	 * 
	 * @exception Exception if an error occurs
	 *
	 */
	private void clearRegisteredApps() throws Exception
	{
		// Build up our own URL
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(
				getRepositoryURI());
        // This uses its own server instance, closed at the end, so the cached connection server
        // and its credentials are left untouched.
        teamServer.setCredentials(TEST_USER_NAME1, "password"); //$NON-NLS-1$
        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer)teamServer);
        FriendsClient friendsClient = new FriendsClient(restClient, getRepositoryURI());  
        friendsClient.clearFriendsConfiguration(null);
        // This closes the connections of this private instance only.
        teamServer.closeConnections();
	}
	
	/**
	 * @param expiration The expiration time to request
	 * @param userName The user name to use for the basic authentication credentials. Pass null to use default.
	 * 
	 * @return A user token
	 * 
	 * @exception Exception
	 *
	 */
	protected String issueToken(int expiration, String userName) throws Exception
	{
		String queryString = ""; //$NON-NLS-1$
		// -1 means no query string. Any other value becomes, e.g., "?expiration=3600".
		if (expiration != -1)
		{
			queryString = String.format("?expiration=%d", expiration); //$NON-NLS-1$
		}
		IRestClientConnection connection = getConnection(
				IIssueAuthToken.class,
				queryString,
				"text/plain",
				"ASCII",
				userName
		);

		// The body is empty, and the length passed is 0.
		InputStream istream = new ByteArrayInputStream("".getBytes()); //$NON-NLS-1$
		Response response = connection.doPost(
				istream,
				0L,
				"text/plain"
		);

		assertEquals(200, response.getHttpStatusCode());

		InputStream responseStream = response.getResponseStream();
		assertNotNull(responseStream);
		// The token is the first line of an ASCII response; anything after it is ignored.
		BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII")); //$NON-NLS-1$

		String token = reader.readLine();
		// A null here means the response body was empty.
		assertNotNull(token);
		
		return token;
	}

	/**
	 * @param key
	 * @param secret
	 * 
	 * @return The registered Friend App
	 * 
	 * @exception Exception
	 */
	private RegisteredApp registerApp(String key, String secret, boolean internal) throws Exception
	{
		// This is the same value as TEST_USER_NAME1. Registration always runs as that user,
		// whatever credentials the cached server holds.
		String TEST_USER_NAME = "TestJazzAdmin1";
		// Build up our own URL
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(
        		getRepositoryURI());
        teamServer.setCredentials(TEST_USER_NAME, "password"); //$NON-NLS-1$
        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer)teamServer);
        FriendsClient friendsClient = new FriendsClient(restClient, getRepositoryURI());
        // Every caller in this class passes internal as false.
        RegisteredApp registeredApp = friendsClient.addInternalFriend(null, key, secret, internal);
        teamServer.closeConnections();
        // fail throws, so null is never returned.
        if (registeredApp == null)
        {
        	fail("Unexpected failure retrieving application id"); //$NON-NLS-1$
        }
        return registeredApp;
	}
	
	/**
	 * @return The URI for checkAuth
	 */
	private String getCheckAuthUri()
	{
		String serverUri = getRepositoryURI();
		serverUri = UriUtil.trimTrailingSlash(serverUri);
		serverUri = String.format("%s/service/%s", serverUri, ICheckAuth.class.getName());
		return serverUri;
	}

}
