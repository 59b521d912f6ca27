/*
 * Shared helpers for the auth tests. Each helper opens a new server connection logged in as
 * TEST_USER_NAME and uses it to request user tokens from the issue-token service, to register or
 * clear an internal friend app through FriendsClient, or to delete a principal's tokens through a
 * test service. A parser splits a jauth authentication challenge into name/value pairs. Static
 * HTTP parameters and a pooled connection manager are built on first use; getTrustingClient
 * returns a new DefaultHttpClient on each call, and every such client shares that one pool.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.jfs.app.http.ssl.SslSocketFactory;
import com.ibm.team.repository.client.auth.tests.FriendsClient.RegisteredApp;
import com.ibm.team.repository.client.tests.AbstractAutoLoginClientTest;
import com.ibm.team.repository.common.jauth.IIssueAuthToken;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient.IRawRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * Subclasses get the JUnit test-name constructor and these helpers; getRepositoryURI comes from
 * the auto-login base class.
 */
public abstract class AuthTestsBase extends AbstractAutoLoginClientTest {
	
	/**
	 * Every server login made by the helpers below uses this principal, always with the literal
	 * password "password".
	 */
	protected static final String TEST_USER_NAME = "TestJazzAdmin1";
	protected static final String TEST_USER_NAME2 = "TestJazzAdmin2";

	public AuthTestsBase(String name) {
		super(name);
	}

	/**
	 * A new team server is built on each call, so nothing is cached between calls, and the server
	 * behind the returned connection is not closed here. service, mimeType and charset are
	 * required and a null raises IllegalArgumentException, while a null uri becomes "" and so
	 * addresses the service's own root.
	 */
	protected IRestClientConnection getConnection(Class<?> service, String uri, String mimeType,
			String charset) throws URISyntaxException {
		if (service == null) {
			throw new IllegalArgumentException("service must not be null");
		}
		if(mimeType == null) {
			throw new IllegalArgumentException("mimeType must not be null");
		}
		if(charset == null) {
			throw new IllegalArgumentException("charset must not be null");
		}
		if(uri == null) {
			uri = "";
		}
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password");
		ITeamService tokenService = teamServer.getService(service);
		// The cast assumes a REST-based implementation; any other implementation fails with
		// ClassCastException.
		ITeamRestServiceClient client = (ITeamRestServiceClient) tokenService.getImplementation();
		IRestClientConnection connection = client.getConnection(new URI(uri));
		connection.addRequestHeader("Accept", mimeType);
		connection.addRequestHeader("Accept-Charset", charset);
		return connection;
	}
	
	/**
	 * With an expiration of -1 no query parameter is sent; any other value, e.g. 300, yields
	 * "?expiration=300". The token is the first line of the ASCII response, and the test fails
	 * unless the status is 200 and that line exists.
	 */
	protected String issueToken(int expiration) throws Exception {
		String queryString = "";
		if(expiration != -1) {
			queryString = String.format("?expiration=%d", expiration);
		}
		
		IRestClientConnection connection = getConnection(IIssueAuthToken.class, queryString, "text/plain", "ASCII");
		// The POST carries an empty body with a declared length of 0.
		InputStream istream = new ByteArrayInputStream("".getBytes());
		IRestClientConnection.Response response = connection.doPost(istream, 0L, "text/plain");
		assertEquals(HttpStatus.SC_OK, response.getHttpStatusCode());
		InputStream responseStream = response.getResponseStream();
		assertNotNull(responseStream);
		BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));
		String token = reader.readLine();
		assertNotNull(token);
		return token;
	}
	
	/**
	 * closeConnections runs before the null check, so the server is released even when the test
	 * then fails; if addInternalFriend throws, closeConnections is skipped.
	 */
	protected RegisteredApp registerApp() throws Exception {
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password");
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
		FriendsClient friendsClient = new FriendsClient(restClient, getRepositoryURI());
		RegisteredApp app = friendsClient.addInternalFriend();
		teamServer.closeConnections();
		if(app == null) {
			fail("Unexpected failure retrieving application id");
		}
		return app;
	}
	
	/**
	 * appUrl is passed straight to FriendsClient; CheckAuthTests calls this with null before each
	 * registration.
	 */
	protected void clearRegisteredApps(String appUrl) throws Exception {
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password");
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
		FriendsClient friendsClient = new FriendsClient(restClient, getRepositoryURI());
		friendsClient.clearFriendsConfiguration(appUrl);
		teamServer.closeConnections();
	}
	
	// clear all tokens for the principal
	protected void deleteUserTokens(String principal) throws Exception {
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password");
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
		// The principal goes into the query string without URL encoding, so it must already be
		// valid there.
		IRawRestClientConnection connection = restClient.getConnection(new URI(String.format("service/com.ibm.team.repository.service.tests.jts.auth.IAuthTokenTestService?user_principal=%s", principal)));
		connection.doDelete();
		teamServer.closeConnections();
	}
	
	/**
	 * Expects "jauth" in any case, a space, then comma-separated name=value pairs. For example, "
	 * JAuth realm=x, token_uri=y " gives {realm=x, token_uri=y}. A challenge with no space, or
	 * with another scheme, raises IllegalArgumentException.
	 */
	protected Map<String, String> parseAuthChallenge(String challenge) {
		Map<String, String> resp = new HashMap<String, String>(5);
		challenge = challenge.trim();
		int ndx = challenge.indexOf(" ");
		if(ndx == -1) {
			throw new IllegalArgumentException("non-jauth challenge");
		}
		String jauth = challenge.substring(0, ndx).trim();
		if(!jauth.equalsIgnoreCase("jauth")) {
			throw new IllegalArgumentException("non-jauth challenge");
		}
		StringTokenizer commaTokenizer = new StringTokenizer(challenge.substring(ndx + 1), ",");
		while(commaTokenizer.hasMoreTokens()) {
			// Each pair is split on "=", so a value containing "=" keeps only the part before its
			// first "=". A pair with no "=" throws NoSuchElementException, a repeated name keeps
			// its last value, and quotes are not removed.
			StringTokenizer equalsTokenizer = new StringTokenizer(commaTokenizer.nextToken(), "=");
			String lhs = equalsTokenizer.nextToken().trim();
			String rhs = equalsTokenizer.nextToken().trim();
			resp.put(lhs, rhs);
		}
		return resp;
	}
	
	/**
	 * Built on first use by the synchronized getters below and shared by all callers after that.
	 */
	private static HttpParams _httpParams = null;
	private static ThreadSafeClientConnManager _trustingConnectionMgr = null;

	/**
	 * Connect timeout is 60000 ms (one minute); socket read timeout is 5 * 60000 = 300000 ms (five
	 * minutes).
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;
	private static final int DEFAULT_SOCKET_TIMEOUT = 5 * 60000;
	/**
	 * Both limits are 10, so a single route can use the whole pool.
	 */
	private static final int DEFAULT_MAX_TOTAL_CONNECTIONS = 10;
	private static final int DEFAULT_MAX_CONNECTIONS_PER_ROUTE = 10;
	
	/**
	 * Synchronizing on the class ensures that concurrent first callers create only one instance.
	 */
	public static synchronized HttpParams getDefaultHttpParams() {
		if(_httpParams == null) {
			_httpParams = createDefaultHttpParams();
		}
		return _httpParams;
	}
	
	/**
	 * getDefaultHttpParams takes the same class lock; the nested call works because Java monitors
	 * are reentrant.
	 */
	public static synchronized ClientConnectionManager getTrustingConnectionMgr() {
		if(_trustingConnectionMgr == null) {
			_trustingConnectionMgr = createTrustingConnectionManager(getDefaultHttpParams());
		}
		return _trustingConnectionMgr;
	}
	
	/**
	 * A new client is returned on each call, but every client shares the same connection manager
	 * and parameters.
	 */
	public static DefaultHttpClient getTrustingClient() {
		DefaultHttpClient httpClient = new DefaultHttpClient(getTrustingConnectionMgr(), getDefaultHttpParams());
		return httpClient;
	}
	
	public static HttpParams createDefaultHttpParams() {
		HttpParams httpParams = new BasicHttpParams();
		HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
		HttpConnectionParams.setConnectionTimeout(httpParams, DEFAULT_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpParams, DEFAULT_SOCKET_TIMEOUT);
		return httpParams;
	}
	
	/**
	 * Registers plain sockets for http on port 80 and an SslSocketFactory built from params for
	 * https on 443, then caps the thread-safe pool at the limits above.
	 */
	public static ThreadSafeClientConnManager createTrustingConnectionManager(HttpParams params) {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
		registry.register(new Scheme("https", 443, new SslSocketFactory(params)));
        ThreadSafeClientConnManager connManager = new ThreadSafeClientConnManager(registry);
        connManager.setMaxTotal(DEFAULT_MAX_TOTAL_CONNECTIONS);
        connManager.setDefaultMaxPerRoute(DEFAULT_MAX_CONNECTIONS_PER_ROUTE);
        return connManager;
	}
	

}
