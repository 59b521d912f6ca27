/*
 * Exercises the check_token REST service: each test opens a connection through getConnection,
 * sends one HTTP request, and checks either the status code of a rejected request or the
 * form-encoded fields of a successful response. Before each test, setUp calls
 * clearRegisteredApps(null) and then registerApp(), and keeps the result in registeredApp for the
 * app token test. The three success tests read the whole body, join its lines, and parse it with
 * UriUtil.parseQueryParameters. They then assert which fields are present, absent or hold expected
 * values for an issued user token, an unknown token and an app token.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.jauth.ICheckToken;
import com.ibm.team.repository.common.transport.UriUtil;
import com.ibm.team.repository.common.utils.DateUtils;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * This class tests the "check_token" service.
 */
public class CheckTokenTests extends AuthTestsBase {

	public CheckTokenTests(String name) {
		super(name);
	}
	
	/**
	 * Replaced by setUp before every test; testCheckToken10 sends its id as app_token and expects
	 * its title back as app_principal.
	 */
	private FriendsClient.RegisteredApp registeredApp;
	
	protected void setUp() throws Exception {
		super.setUp();
		
		clearRegisteredApps(null);
		registeredApp = registerApp();
	}

	/**
	 * The private getConnection uses application/x-www-form-urlencoded with UTF-8, but this test
	 * passes application/json with ASCII and expects the server to answer 406.
	 */
	public void testCheckToken01() throws Exception { 
		ITeamRestServiceClient.IRestClientConnection connection = getConnection(ICheckToken.class, "", "application/json", "ASCII");
		try {
			connection.doGet();
			// In JUnit 3, fail throws an AssertionFailedError, which is an Error rather than an
			// Exception, so the catch below does not swallow it.
			fail("Unexpected success from server");
		} catch (Exception e) {
			// The status is read from the connection after doGet has thrown, so the connection
			// must still hold the failed response.
			assertEquals(406, connection.getResponse().getHttpStatusCode());
		}
	}
	
	public void testCheckToken02() throws Exception { 
		// Only the charset differs from the private getConnection, so ISO-8859-1 alone is expected
		// to produce the 406.
		ITeamRestServiceClient.IRestClientConnection connection = getConnection(ICheckToken.class, "", "application/x-www-form-urlencoded", "ISO-8859-1");
		try {
			connection.doGet();
			fail("Unexpected success from server");
		} catch (Exception e) {
			assertEquals(406, connection.getResponse().getHttpStatusCode());
		}
	}
	
	/**
	 * Tests that DELETE, POST and PUT are unsupported on check_token URI
	 * @throws URISyntaxException 
	 */
	public void testCheckToken03() throws Exception { 
		// An empty uri targets the bare service address with no query.
		ITeamRestServiceClient.IRestClientConnection connection = getConnection("");
		try {
			connection.doDelete();
			fail("Unexpected success from server");
		} catch (Exception e) {
			assertEquals(405, connection.getResponse().getHttpStatusCode());
		}
		
		// Each method gets a fresh connection, so the status checked after each failure comes from
		// that method's own response.
		connection = getConnection("");
		// The POST and PUT calls share this zero-byte stream, and each passes a declared length of
		// 0.
		InputStream istream = new ByteArrayInputStream("".getBytes());
		try {
			connection.doPost(istream, 0, "text/plain");
			fail("Unexpected success from server");
		} catch (Exception e) {
			assertEquals(405, connection.getResponse().getHttpStatusCode());
		}
		
		connection = getConnection("");
		try {
			connection.doPut(istream, 0, "text/plain");
			fail("Unexpected success from server");
		} catch (Exception e) {
			assertEquals(405, connection.getResponse().getHttpStatusCode());
		}
	}
	
	/**
	 * Tests that a GET on the check_token service without any token query param
	 * is rejected with a 400 error.
	 * @throws URISyntaxException 
	 */
	public void testCheckToken06() throws Exception { 
		ITeamRestServiceClient.IRestClientConnection connection = getConnection("");
		try {
			connection.doGet();
			fail("Unexpected success from server");
		} catch (Exception e) {
			// The request carries neither user_token nor app_token, and the expected result for
			// that is 400.
			assertEquals(400, connection.getResponse().getHttpStatusCode());
		}
	}

	/**
	 * Tests that the user query param of the check_token service works to validate authenticated
	 * users.
	 * @throws URISyntaxException 
	 */
	public void testCheckToken08() throws Exception { 
		// The token from issueToken is expected to resolve to TestJazzAdmin1, as asserted below.
		String testUserToken = issueToken(-1);
		ITeamRestServiceClient.IRestClientConnection connection = getConnection(String.format("?user_token=%s", testUserToken));
		ITeamRestServiceClient.IRestClientConnection.Response response = connection.doGet();

		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getResponseStream(), "UTF-8"));
		
		// collect all lines of the response into one big lump
		String query = reader.readLine();
		// readLine returns null on an empty body, so a response with no content fails here.
		assertNotNull(query);
		// Lines are appended with no separator, so a body wrapped across lines is parsed as one
		// query string.
		StringBuffer queryBuffer = new StringBuffer(query);
		String append = reader.readLine();
		while (append != null) {
			queryBuffer.append(append);
			append = reader.readLine();
		}
			
		// Each name maps to all of its values, so the length-1 checks below also reject a repeated
		// field.
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		String[] vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		vals = parsedResponse.get("user_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String principal = UriUtil.decode(vals[0]);
		assertTrue(principal.equals("TestJazzAdmin1"));
		
		vals = parsedResponse.get("expiration");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String expiration = UriUtil.decode(vals[0]);
		// The parsed date is discarded; the test only needs the call to accept the value, and any
		// exception it throws fails the test.
		DateUtils.parseTimeISO8601(expiration);
		
		vals = parsedResponse.get("user_roles");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String roles = UriUtil.decode(vals[0]);
		// The roles are split on commas and walked, but no individual role is checked.
		StringTokenizer tokenizer = new StringTokenizer(roles, ",");
		while (tokenizer.hasMoreElements()) {
			tokenizer.nextToken();
		}

		// For a user token, the app_principal, auth_challenge_header and functional_user fields
		// must all be absent.
		vals = parsedResponse.get("app_principal");
		assertNull(vals);
		
		vals = parsedResponse.get("auth_challenge_header");
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		assertNull(vals);	
	}
	
	/**
	 * Tests that the user query param of the check_token service works to validate anonymous
	 * users.
	 * @throws URISyntaxException 
	 */
	public void testCheckToken09() throws Exception { 
		// A freshly generated UUID was never issued as a token, so the response is expected to
		// report authenticated=false along with a challenge.
		String testUserToken = UUID.generate().getUuidValue();
		ITeamRestServiceClient.IRestClientConnection connection = getConnection(String.format("?user_token=%s", testUserToken));
		ITeamRestServiceClient.IRestClientConnection.Response response = connection.doGet();
		
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getResponseStream(), "UTF-8"));
		
		// collect all lines of the response into one big lump
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String append = reader.readLine();
		while (append != null) {
			queryBuffer.append(append);
			append = reader.readLine();
		}

		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		
		String[] vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		assertTrue(vals[0].equalsIgnoreCase("false"));
		
		vals = parsedResponse.get("user_principal");
		assertNull(vals);
		
		vals = parsedResponse.get("app_principal");
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		assertNull(vals);	
		
		vals = parsedResponse.get("auth_challenge_header");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String challenge = UriUtil.decode(vals[0]);
		// The challenge must use the jauth scheme and carry a quoted realm attribute.
		assertTrue(challenge.startsWith("jauth"));
		assertTrue(-1 != challenge.indexOf("realm=\""));
		
		// verify that the challenge header can be parsed
		vals = parsedResponse.get("auth_challenge_header");
		assertNotNull(vals);
		assertEquals(1, vals.length);	
		// parseAuthChallenge turns the decoded header into a map of attribute names to values;
		// both realm and token_uri must be present.
		Map<String, String> authChallenge = parseAuthChallenge(UriUtil.decode(vals[0]));
		String val = authChallenge.get("realm");
		assertNotNull(val);
		val = authChallenge.get("token_uri");
		assertNotNull(val);
	}
	
	public void testCheckToken10() throws Exception {
		// The registered app's id serves as the app token.
		ITeamRestServiceClient.IRestClientConnection connection = getConnection(String.format("?app_token=%s", registeredApp.getId()));
		ITeamRestServiceClient.IRestClientConnection.Response response = connection.doGet();

		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getResponseStream(), "UTF-8"));
		
		// collect all lines of the response into one big lump
		String query = reader.readLine();
		assertNotNull(query);
		StringBuffer queryBuffer = new StringBuffer(query);
		String append = reader.readLine();
		while (append != null) {
			queryBuffer.append(append);
			append = reader.readLine();
		}
			
		Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());
		String[] vals = parsedResponse.get("authenticated");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		assertTrue(vals[0].equalsIgnoreCase("true"));
		
		vals = parsedResponse.get("app_principal");
		assertNotNull(vals);
		assertEquals(1, vals.length);
		String principal = UriUtil.decode(vals[0]);
		// The app principal must equal the title the app was registered with.
		assertTrue(principal.equals(registeredApp.getTitle()));
		
		vals = parsedResponse.get("user_principal");
		assertNull(vals);
		
		vals = parsedResponse.get("functional_user");
		assertNull(vals);	
		
		// Unlike user tokens, app tokens must return no expiration and no user_roles.
		vals = parsedResponse.get("expiration");
		assertNull(vals);
		
		vals = parsedResponse.get("user_roles");
		assertNull(vals);

		vals = parsedResponse.get("auth_challenge_header");
		assertNull(vals);
	}
	
	/**
	 * Used by tests 03 through 10, with uri either empty or a query such as "?user_token=<token>",
	 * and always with form-urlencoded and UTF-8.
	 */
	private ITeamRestServiceClient.IRestClientConnection getConnection(String uri) throws URISyntaxException {
		return getConnection(ICheckToken.class, uri, "application/x-www-form-urlencoded", "UTF-8");
	}
}
