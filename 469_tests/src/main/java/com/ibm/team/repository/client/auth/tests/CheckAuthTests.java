/*
 * Exercises the check-auth service. Most tests send a bad Accept, Accept-Charset, HTTP method,
 * body or Content-Type and expect the matching HTTP error status. Two tests post a raw HTTP
 * request carrying a freshly issued jauth user token and expect an authenticated reply. Before
 * each test, setUp clears the friend configuration and registers a new internal friend app. The
 * error tests rely on doPost, doGet, doPut and doDelete throwing on an error status, then read
 * that status from connection.getResponse(). Successful replies are parsed as a form-encoded query
 * string, and each field is checked through UriUtil.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.jfs.app.http.util.DateUtil;
import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.client.auth.tests.FriendsClient.RegisteredApp;
import com.ibm.team.repository.common.jauth.ICheckAuth;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient.IRestClientConnection.Response;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicRequestLine;

public class CheckAuthTests extends AuthTestsBase {
	
	/**
	 * Replaced in setUp before each test method.
	 */
	private RegisteredApp registeredApp;

	public CheckAuthTests(String name) {
		super(name);
	}
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		// Runs before registerApp so that the clear cannot remove the app registered for this
		// test.
		clearRegisteredApps(null);
		registeredApp = registerApp();
		
	}
	
	// ICheckAuth posts	
	// CheckAuth01 - invalid mime type
	public void testCheckAuth01() throws Exception {
		// application/json is sent as Accept, so the service is expected to answer 406 Not
		// Acceptable.
		IRestClientConnection connection = getConnection(ICheckAuth.class, "", "application/json", "ASCII");
		InputStream istream = new ByteArrayInputStream("".getBytes());
		try {
			connection.doPost(istream, 0L, "text/plain");
			// fail throws an Error, which catch(Exception) does not intercept, so an unexpected
			// success still fails the test.
			fail("Unexpected success from server");
		} catch(Exception e) {
			assertEquals(HttpStatus.SC_NOT_ACCEPTABLE, connection.getResponse().getHttpStatusCode());
		}
	}
	
	// CheckAuth02 - unsupported Accept-Charset
	public void testCheckAuth02() throws Exception {
		// Accept is valid here, so only the ISO-8859-1 Accept-Charset can cause the 406.
		IRestClientConnection connection = getConnection(ICheckAuth.class, "", "application/x-www-form-urlencoded", "ISO-8859-1");
		InputStream istream = new ByteArrayInputStream("".getBytes());
		try {
			connection.doPost(istream, 0L, "text/plain");
			fail("Unexpected success from server");
		} catch(Exception e) {
			assertEquals(HttpStatus.SC_NOT_ACCEPTABLE, connection.getResponse().getHttpStatusCode());
		}
	}
	
	// CheckAuth03 - Resource does not support DELETE/GET/PUT
	public void testCheckAuth03() throws Exception {
		// DELETE, GET and PUT each get a new connection, so each status read belongs to that
		// method's own request.
		IRestClientConnection connection = getConnection("");
		try {
			connection.doDelete();
			fail("Unexpected success from server");
		} catch(Exception e) {
			assertEquals(HttpStatus.SC_METHOD_NOT_ALLOWED, connection.getResponse().getHttpStatusCode());
		}
		
		connection = getConnection("");
		try {
			connection.doGet();
			fail("Unexpected success from server");
		} catch(Exception e) {
			assertEquals(HttpStatus.SC_METHOD_NOT_ALLOWED, connection.getResponse().getHttpStatusCode());
		}
		
		connection = getConnection("");
		InputStream istream = new ByteArrayInputStream("".getBytes());
		try {
			connection.doPut(istream, 0L, "text/plain");
			fail("Unexpected success from server");
		} catch(Exception e) {
			assertEquals(HttpStatus.SC_METHOD_NOT_ALLOWED, connection.getResponse().getHttpStatusCode());
		}
	}
	
	// CheckAuth07 - empty body
	public void testCheckAuth07() throws Exception {
		// Accept, charset and Content-Type are all valid; only the zero-byte body should produce
		// 400.
		IRestClientConnection connection = getConnection("");
		InputStream istream = new ByteArrayInputStream("".getBytes());
		try {
			connection.doPost(istream, 0L, "text/plain");
			fail("Unexpected success from server");
		} catch(Exception e) {
			assertEquals(HttpStatus.SC_BAD_REQUEST, connection.getResponse().getHttpStatusCode());
		}
	}

	// CheckAuth08 - unsupported Content-Type
	public void testCheckAuth08() throws Exception {
		// Unlike testCheckAuth07, only the body's Content-Type changes; expecting 415 rather than
		// 400 means the test expects the type to be checked before the empty body.
		IRestClientConnection connection = getConnection("");
		InputStream istream = new ByteArrayInputStream("".getBytes());
		try {
			connection.doPost(istream, 0L, "application/json");
			fail("Unexpected success from server");
		} catch(Exception e) {
			assertEquals(HttpStatus.SC_UNSUPPORTED_MEDIA_TYPE, connection.getResponse().getHttpStatusCode());
		}

	}
	
	// CheckAuth09 - unspecified Accept
	public void testCheckAuth09() throws Exception {
	}

	// CheckAuth 10 - body content with zero declared length
	public void testCheckAuth10() throws Exception {
		IRestClientConnection connection = getConnection("");
		// Four bytes are supplied while 0 is declared, and the test expects the server to reject
		// this mismatch with 400.
		InputStream istream = new ByteArrayInputStream("test".getBytes("UTF-8"));
		try {
			connection.doPost(istream, 0L, "text/plain");
			fail("Unexpected success from server");
		} catch(Exception e) {
			assertEquals(HttpStatus.SC_BAD_REQUEST, connection.getResponse().getHttpStatusCode());
		}

	}
	
	// CheckAuth 11 - verify valid token
	public void testCheckAuth11() throws Exception {
		IRestClientConnection connection = getConnection("");
		// The body is a raw HTTP request built from HttpCore toString output: "GET /jazz/stuff
		// HTTP/1.1\n", then "Host: localhost\n", then "Authorization: jauth user_token=<token>\n".
		StringBuffer buf = new StringBuffer(511);
		RequestLine requestLine = new BasicRequestLine("GET", "/jazz/stuff", HttpVersion.HTTP_1_1);
		buf.append(String.format("%s\n", requestLine));
		Header header = new BasicHeader("Host", "localhost");
		buf.append(String.format("%s\n", header));
		// -1 makes issueToken send no expiration parameter.
		String testUserToken = issueToken(-1);
		String authHeader = String.format("jauth user_token=%s", testUserToken);
		header = new BasicHeader("Authorization", authHeader);
		buf.append(String.format("%s\n", header));
		
		InputStream istream = new ByteArrayInputStream(buf.toString().getBytes("UTF-8"));
		Response response = null;
		try {
			// buf.length() counts characters, which equals the UTF-8 byte count only while the
			// body stays ASCII; the token is read as ASCII.
			response = connection.doPost(istream, buf.length(), "text/plain");
		} catch(Exception ex) {
			fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
		}
		assertEquals(HttpStatus.SC_OK, response.getHttpStatusCode());
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getResponseStream(), "UTF-8"));

		// parse the response and check the fields it contains
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String more = reader.readLine();
		while(more != null) {
			queryBuffer.append(more);
			more = reader.readLine();
		}
		
		// Each name maps to all of its values, so each length check asserts that the field appears
		// exactly once.
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		String[] vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String principal = UriUtil.decode(vals[0]);
		assertTrue(principal.equals(TEST_USER_NAME));
		
		// NOTE: not bothering with user_cookie
		vals = parsedResponse.get("user_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		// The decoded token must match exactly the one issueToken returned, showing the service
		// echoes the token it checked.
		String userToken = UriUtil.decode(vals[0]);
		assertTrue(userToken.equals(testUserToken));
		
		// A plain user-token request is expected to carry no OAuth credentials.
		vals = parsedResponse.get("oauth_token");
		assertNull(vals);
		
		vals = parsedResponse.get("oauth_secret");
		assertNull(vals);
		
		vals = parsedResponse.get("expiration");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String expiration = UriUtil.decode(vals[0]);
		DateUtil.parseTimeISO8601(expiration); // throws if invalid time
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		// The loop only walks the comma-separated roles and asserts none of them, so any list
		// passes, including an empty one.
		StringTokenizer tokenizer = new StringTokenizer(roles, ",");
		while(tokenizer.hasMoreElements()) {
			tokenizer.nextToken();
		}
		
		// app_principal, auth_challenge_header should not be present
		vals = parsedResponse.get("app_principal");
		assertNull(vals);
		
		vals = parsedResponse.get("auth_challenge_header");
		assertNull(vals);
		
	}
	
	// CheckAuth 110a - verify valid token, request with 2 cookies
	public void testCheckAuth110a() throws Exception {
		IRestClientConnection connection = getConnection("");
		// Same checks as testCheckAuth11, but the body is a POST request with CRLF line ends,
		// indented header lines, two Cookie headers and its own form body. String.format replaces
		// the single %s with the new token, and any other % in this text would be read as a format
		// specifier.
		String body = "POST https://jazzdev.example:9443/jazz02/_compactRendering HTTP/1.1\r\n" +
		            "            http.useragent: com.ibm.team.repository.transport.client.RestClientConnectionBase\r\n" +
		            "            Accept: text/xml\r\n" +
		            "            Accept-Charset: UTF-8\r\n" +
		            "            Accept-Language: en-US\r\n" +
		            "            X-com-ibm-team-userid: testuser\r\n" +
		            "            Authorization: jauth user_token=%s\r\n" +
		            "            User-Agent: Jakarta Commons-HttpClient/3.1\r\n" +
		            "            Host: jazzdev.example:9443\r\n" +
		            "            Cookie: X-com-ibm-team-foundation-auth-loop-avoidance=false; Secure\r\n" +
		            "            Cookie: JSESSIONID=SESSION_ID_PLACEHOLDER:-1; Secure\r\n" +
		            "            Content-Length: 82\r\n" +
		            "            Content-Type: application/x-www-form-urlencoded;charset=UTF-8\r\n" +
		            "\r\n" +
		            "            uri=https://galbenia.net/jazz03/resource/itemName/com.ibm.team.workitem.WorkItem/16614";
		String testUserToken = issueToken(-1);
		body = String.format(body, testUserToken);
		InputStream istream = new ByteArrayInputStream(body.toString().getBytes("UTF-8"));
		Response response = null;
		try {
			// body.length() is the character count of the formatted text, which equals its UTF-8
			// byte length because all of the text is ASCII.
			response = connection.doPost(istream, body.length(), "text/plain");
		} catch(Exception ex) {
			fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
		}
		assertEquals(HttpStatus.SC_OK, response.getHttpStatusCode());
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getResponseStream(), "UTF-8"));

		// parse the response and check the fields it contains
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String more = reader.readLine();
		while(more != null) {
			queryBuffer.append(more);
			more = reader.readLine();
		}
		
		// Parsed the same way as in testCheckAuth11, so the same exactly-once rules apply to each
		// field checked below.
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		String[] vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String principal = UriUtil.decode(vals[0]);
		assertTrue(principal.equals(TEST_USER_NAME));
		
		// NOTE: not bothering with user_cookie
		vals = parsedResponse.get("user_token");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String userToken = UriUtil.decode(vals[0]);
		assertTrue(userToken.equals(testUserToken));
		
		vals = parsedResponse.get("oauth_token");
		assertNull(vals);
		
		vals = parsedResponse.get("oauth_secret");
		assertNull(vals);
		
		vals = parsedResponse.get("expiration");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String expiration = UriUtil.decode(vals[0]);
		DateUtil.parseTimeISO8601(expiration); // throws if invalid time
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		StringTokenizer tokenizer = new StringTokenizer(roles, ",");
		while(tokenizer.hasMoreElements()) {
			tokenizer.nextToken();
		}
		
		// app_principal, auth_challenge_header should not be present
		vals = parsedResponse.get("app_principal");
		assertNull(vals);
		
		vals = parsedResponse.get("auth_challenge_header");
		assertNull(vals);
	}
		
	
	/**
	 * Shorthand for tests that vary only the method or the body. It sends Accept
	 * application/x-www-form-urlencoded and Accept-Charset UTF-8, the pair used by the successful
	 * token checks.
	 */
	private IRestClientConnection getConnection(String uri) throws URISyntaxException {
		return getConnection(ICheckAuth.class, uri, "application/x-www-form-urlencoded", "UTF-8");
	}
	

	
	
}
