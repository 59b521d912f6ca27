/*
 * Exercises token sign-in and token validation on a server over HTTP. Tests get a token either by
 * POSTing credentials to the jauth-signin path under the secure server URI or by calling the
 * issue-token service. The token is then checked two ways: validateTokenByRequest sends it in a
 * "jauth user_token=" Authorization header on an ordinary lookup, and validateUserAndToken posts a
 * raw request text to the check-auth service and parses its form-encoded reply. Negative tests
 * expect HTTP 401 for a wrong password, an unknown user or a random token, and for the random
 * token the WWW-Authenticate challenge is parsed into name/value pairs. testSignin01b deletes the
 * test user's tokens and turns token reuse on, and leaves reuse on when it finishes.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.client.tests.RestTest;
import com.ibm.team.repository.client.tests.tools.Helper;
import com.ibm.team.repository.client.util.FormBasedAuth;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.IItemRestService;
import com.ibm.team.repository.common.jauth.ICheckAuth;
import com.ibm.team.repository.common.jauth.IIssueAuthToken;
import com.ibm.team.repository.common.transport.HttpUtil;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.RequestLine;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicRequestLine;

/**
 * Tests for issuing and validating jauth tokens.
 */
public class SimpleTokenTests extends RestTest {

    /**
     * Fully qualified name of the item REST service interface, passed to the RestTest constructor
     * as the service these tests connect through.
     */
    private static final String itemServiceName = IItemRestService.class.getName();
    /**
     * Used as both the user id and the password in every sign-in form here, so that account's
     * password must equal its id.
     */
    private static final String TEST_USER_NAME = "TestJazzUser1";

    public SimpleTokenTests(String name) throws URISyntaxException {
        super(name, itemServiceName);
    }

    /**
     * Tests that we can use with a valid token.
     */
    public void testValidToken() throws Exception {
        // Issue a token
        String userToken = issueToken(-1);

        // Passing -1 makes issueToken send no expiration parameter.
        validateTokenByRequest(userToken);
    }

    /**
     * Tests that we can use with a valid token.
     */
    public void testSignin01() throws Exception {
        // Issue a token
        URL url = new URL(getSecureRepoUri() + "jauth-signin");
        // The form values below are not URL-encoded; this works only because the user name and
        // password hold no reserved characters.
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");

        String urlParameters = String.format("userid=%s&password=%s", TEST_USER_NAME, TEST_USER_NAME);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The length is counted in bytes from the same getBytes call that writes the body, so
        // header and body agree.
        connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
        connection.setRequestProperty("Content-Language", "en-US");

        connection.setRequestProperty("Accept", "text/plain");
        connection.setRequestProperty("Accept-Charset", "ASCII");

        connection.setUseCaches(false);
        connection.setDoInput(true);
        // HttpURLConnection throws ProtocolException from getOutputStream unless doOutput is true.
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(true);

        // Applied before getOutputStream because that call opens the connection, and
        // HttpURLConnection rejects most setup changes once it is connected.
        FormBasedAuth.setupLazySSLSupport(connection);

        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
        wr.write(urlParameters.getBytes());
        wr.flush();
        wr.close();

        // The connection is already open after getOutputStream, so this call has no further
        // effect.
        connection.connect();

        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());

        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        // The token is the first line of the plain-text body; any later lines are ignored.
        String token = reader.readLine();
        assertNotNull(token);

        // The token is checked twice: once by using it on a real request, and once by having
        // check-auth report which user it belongs to.
        validateTokenByRequest(token);
        validateUserAndToken(TEST_USER_NAME, token);
    }
    
    /**
     * Tests that we can use with a valid token.
     */
    public void testSignin01a() throws Exception {
        // Issue a token
        URL url = new URL(String.format("%sjauth-signin?userid=%s&password=%s", getSecureRepoUri(), TEST_USER_NAME, TEST_USER_NAME));
        // Here the credentials travel in the query string, and no body is written, which is why
        // Content-Length is 0 below.
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", Integer.toString(0));
        connection.setRequestProperty("Content-Language", "en-US");

        connection.setRequestProperty("Accept", "text/plain");
        connection.setRequestProperty("Accept-Charset", "ASCII");

        FormBasedAuth.setupLazySSLSupport(connection);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(true);

        // doOutput is true, but no output stream is requested, so the POST goes out with an empty
        // body.
        connection.connect();
        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());

        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String token = reader.readLine();
        assertNotNull(token);

        validateTokenByRequest(token);
        validateUserAndToken(TEST_USER_NAME, token);
    }
    
    /**
     * Tests that we can use with a valid token and reuse enabled.
     */
    public void testSignin01b() throws Exception {
        // first, delete user's tokens and get a fresh one
        deleteUserTokens(TEST_USER_NAME);
        // Deleting first means this token was just created, not carried over from an earlier test.
        String token1 = getJAuthToken(TEST_USER_NAME);

        // now set the reuse token policy
        setReuseTokenPolicy(true);

        // request a token again, and this should return the same token since reuse is enabled
        String token2 = getJAuthToken(TEST_USER_NAME);
        // The tokens are equal only if the server handed back the existing valid token instead of
        // minting a new one. The reuse policy is not switched back off afterwards.
        assertEquals(token1, token2);
    }


    /**
     * Tests that signing in with a wrong password is rejected.
     */
    public void testSignin02() throws Exception {
        // Request a token
        URL url = new URL(getSecureRepoUri() + "jauth-signin");
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");

        // A freshly generated UUID value serves as a password that cannot match the account's real
        // one.
        String bogusPassword = UUID.generate().getUuidValue();
        String urlParameters = String.format("userid=%s&password=%s", TEST_USER_NAME, bogusPassword);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
        connection.setRequestProperty("Content-Language", "en-US");

        connection.setRequestProperty("Accept", "text/plain");
        connection.setRequestProperty("Accept-Charset", "ASCII");

        FormBasedAuth.setupLazySSLSupport(connection);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(true);

        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
        wr.write(urlParameters.getBytes());
        wr.flush();
        wr.close();

        connection.connect();

        // Only the status is checked; the response body is never read.
        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, connection.getResponseCode());
    }

    /**
     * Tests that signing in with an unknown user is rejected.
     */
    public void testSignin03() throws Exception {
        // Request a token
        URL url = new URL(getSecureRepoUri() + "jauth-signin");
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");

        // The same random value is used as both user id and password, so no existing account can
        // match.
        String bogusName = UUID.generate().getUuidValue();
        String urlParameters = String.format("userid=%s&password=%s", bogusName, bogusName);

        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
        connection.setRequestProperty("Content-Language", "en-US");

        connection.setRequestProperty("Accept", "text/plain");
        connection.setRequestProperty("Accept-Charset", "ASCII");

        FormBasedAuth.setupLazySSLSupport(connection);
        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setInstanceFollowRedirects(true);

        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
        wr.write(urlParameters.getBytes());
        wr.flush();
        wr.close();

        connection.connect();

        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, connection.getResponseCode());
    }

    /**
     * Returns the secure server URI with a trailing slash added if it is missing, so plain
     * concatenation such as + "jauth-signin" adds a path segment instead of gluing onto the last
     * one; a base ending in "jazz" becomes "jazz/" and then "jazz/jauth-signin".
     */
    private String getSecureRepoUri() {
        String serverUri = Helper.getServerUri(true);
        if(!serverUri.endsWith("/")) {
            serverUri = serverUri + "/";
        }
        return serverUri;
    }

    /**
     * Tests that we can use with an invalid token.
     * 
     * @throws Exception
     */
    public void testInvalidToken() throws Exception {
        // Make a request with an invalid token
        String authHeader = String.format("jauth user_token=%s", java.util.UUID.randomUUID().toString());

        // The random UUID is not a token the server issued, so the request must be rejected and
        // challenged.
        HttpURLConnection conn = openConnection(RestTest.HttpMethod.GET, String.format("itemName/Contributor/%s", "TestJazzGuest1"));
        FormBasedAuth.setupLazySSLSupport(conn);
        conn.addRequestProperty("Authorization", authHeader);
        conn.addRequestProperty("Accept", HttpUtil.MediaType.JSON.toString());
        conn.addRequestProperty("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.setInstanceFollowRedirects(true);

        conn.connect();

        assertEquals(HttpURLConnection.HTTP_UNAUTHORIZED, conn.getResponseCode());

        // A 401 must carry a jauth challenge that tells the client where to get a token: the realm
        // and token_uri parameters are both required.
        String challenge = conn.getHeaderField("WWW-Authenticate");
        assertNotNull(challenge);

        Map<String, String> authChallenge = parseAuthChallenge(challenge);

        String val = authChallenge.get("realm");
        assertNotNull(val);

        val = authChallenge.get("token_uri");
        assertNotNull(val);
    }

    /**
     * Validates that a given token can be used to make a request as the user associated with that token.
     * 
     * @param userToken
     */
    private void validateTokenByRequest(String userToken) throws Exception {
        // Make a request with the given token
        String authHeader = String.format("jauth user_token=%s", userToken);

        // The contributor lookup only serves as a request that needs authentication; its body is
        // not read.
        HttpURLConnection conn = openConnection(RestTest.HttpMethod.GET, String.format("itemName/Contributor/%s", "TestJazzGuest1"));
        FormBasedAuth.setupLazySSLSupport(conn);
        conn.addRequestProperty("Authorization", authHeader);
        conn.addRequestProperty("Accept", HttpUtil.MediaType.JSON.toString());
        conn.addRequestProperty("Accept-Charset", HttpUtil.CharsetEncoding.UTF8.toString());
        conn.setDoInput(true);
        conn.setInstanceFollowRedirects(true);

        conn.connect();

        assertEquals(HttpURLConnection.HTTP_OK, conn.getResponseCode());
        // A successful authenticated request must not include a fresh challenge.
        assertNull(conn.getHeaderField("WWW-Authenticate"));
    }

    /**
     * Validates the using the check-auth service that the given user is the associated with the token.
     * 
     * @param userid
     * @param token
     */
    private void validateUserAndToken(String userid, String token) throws Exception {
        // The check-auth service is given the text of an HTTP request (request line plus headers)
        // and answers in form-encoded fields saying whether that request authenticates and as
        // whom.
        ITeamRestServiceClient.IRestClientConnection connection = getCheckAuthConnection();

        // 511 is only a starting capacity; the buffer grows as needed.
        StringBuffer buf = new StringBuffer(511);
        // Generate the fake request
        RequestLine requestLine = new BasicRequestLine("GET", "/jazz/stuff", HttpVersion.HTTP_1_1);
        // BasicRequestLine.toString gives "GET /jazz/stuff HTTP/1.1". Each line here ends with
        // "\n", not CRLF.
        buf.append(String.format("%s\n", requestLine));

        // A Host header is included because the text is meant to look like a full HTTP/1.1
        // request.
        Header header = new BasicHeader("Host", "localhost");
        buf.append(String.format("%s\n", header));

        String authHeader = String.format("jauth user_token=%s", token);
        header = new BasicHeader("Authorization", authHeader);
        buf.append(String.format("%s\n", header));

        // Encoded as UTF-8, but buf.length() below counts characters. The two counts match only
        // while the text is ASCII, as it is for these headers and tokens.
        InputStream istream = new ByteArrayInputStream(buf.toString().getBytes("UTF-8"));
        ITeamRestServiceClient.IRestClientConnection.Response response = null;
        try {
            response = connection.doPost(istream, buf.length(), "text/plain");
        } catch (Exception ex) {
            // fail throws, so when the code reaches the status check below, response is never
            // null.
            fail(String.format("Unexpected error on checkAuth request: %s", ex.getMessage()));
        }
        assertEquals(HttpURLConnection.HTTP_OK, response.getHttpStatusCode());

        BufferedReader reader = new BufferedReader(new InputStreamReader(response.getResponseStream(), "UTF-8"));

        // Should only be one line
        String query = reader.readLine();
        assertNotNull(query);

        StringBuffer queryBuffer = new StringBuffer(query);
        // Any extra lines are appended with no separator, which rejoins a query string that came
        // back split over several lines.
        for (String more = reader.readLine(); more != null; more = reader.readLine()) {
            queryBuffer.append(more);
        }

        // Each parameter name maps to an array of values. The checks below require each expected
        // name to appear exactly once.
        Map<String, String[]> parsedResponse = UriUtil.parseQueryParameters(queryBuffer.toString());

        String[] vals = parsedResponse.get("authenticated");
        assertNotNull(vals);
        assertEquals(1, vals.length);
        // The flag is compared without regard to case, so "true" and "TRUE" both pass.
        assertTrue(vals[0].equalsIgnoreCase("true"));

        vals = parsedResponse.get("user_principal");
        assertNotNull(vals);
        assertEquals(1, vals.length);
        // Values arrive URL-encoded, so they are decoded before being compared with the plain user
        // id and token.
        String principal = UriUtil.decode(vals[0]);
        assertTrue(principal.equals(userid));

        vals = parsedResponse.get("user_token");
        assertNotNull(vals);
        assertEquals(1, vals.length);
        String userToken = UriUtil.decode(vals[0]);
        assertTrue(userToken.equals(token));
    }
    
    /**
     * Gets a JAuth token for the given principal.
     * 
     * @param userId
     * @throws Exception
     */
    private String getJAuthToken(String userId) throws Exception {
        // Does the same form sign-in as testSignin01 and returns the first line of the reply. It
        // does not set instanceFollowRedirects, so the HttpURLConnection default applies.
        URL url = new URL(getSecureRepoUri() + "jauth-signin");
        HttpURLConnection connection = (HttpURLConnection)url.openConnection();
        connection.setRequestMethod("POST");

        // The user id doubles as the password, matching how the test accounts are set up.
        String urlParameters = String.format("userid=%s&password=%s", userId, userId);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.setRequestProperty("Content-Length", Integer.toString(urlParameters.getBytes().length));
        connection.setRequestProperty("Content-Language", "en-US");

        connection.setRequestProperty("Accept", "text/plain");
        connection.setRequestProperty("Accept-Charset", "ASCII");

        connection.setUseCaches(false);
        connection.setDoInput(true);
        connection.setDoOutput(true);

        FormBasedAuth.setupLazySSLSupport(connection);

        BufferedOutputStream wr = new BufferedOutputStream(connection.getOutputStream());
        wr.write(urlParameters.getBytes());
        wr.flush();
        wr.close();

        connection.connect();

        assertEquals(HttpURLConnection.HTTP_OK, connection.getResponseCode());

        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String token1 = reader.readLine();
        assertNotNull(token1);
        
        return token1;
    }

    /**
     * Issues a token.
     * 
     * @param expiration
     */
    private String issueToken(int expiration) throws Exception {
        // Issue a token
        String queryString = "";
        // -1 is the sentinel for "no expiration parameter"; for example, issueToken(60) sends
        // "?expiration=60".
        if (expiration != -1) {
            queryString = String.format("?expiration=%d", expiration);
        }
        // The query string is passed as a relative URI on the issue-token service's connection,
        // and the Accept headers ask for ASCII plain text.
        ITeamRestServiceClient.IRestClientConnection connection = getConnection(IIssueAuthToken.class, queryString, "text/plain", "ASCII");
        // The issue request has no body, so an empty stream with length 0 is posted.
        InputStream istream = new ByteArrayInputStream("".getBytes());
        ITeamRestServiceClient.IRestClientConnection.Response response = connection.doPost(istream, 0, "text/plain");
        assertEquals(HttpURLConnection.HTTP_OK, response.getHttpStatusCode());

        InputStream responseStream = response.getResponseStream();
        assertNotNull(responseStream);

        // Decoded as ASCII to match the Accept-Charset sent by getConnection.
        BufferedReader reader = new BufferedReader(new InputStreamReader(responseStream, "ASCII"));

        String token = reader.readLine();
        assertNotNull(token);
        return token;
    }

    /**
     * @throws URISyntaxException 
     */
    private ITeamRestServiceClient.IRestClientConnection getCheckAuthConnection() throws URISyntaxException  {
        // The check-auth reply is a form-encoded query string, so that is the media type
        // requested, in UTF-8.
        return getConnection(ICheckAuth.class, "", "application/x-www-form-urlencoded", "UTF-8");
    }

    /**
     * @param service
     *            the service for which the connection is requested.
     * @param uri
     *            an optional URI off the get request.
     * @param mimeType
     *            the mime-type for Accept
     * @param charset
     *            the character encoding for responses.
     * @throws URISyntaxException 
     */
    private ITeamRestServiceClient.IRestClientConnection getConnection(Class<?> service, String uri, String mimeType, String charset) throws URISyntaxException {
        // The service, mimeType and charset must be non-null. A null uri is allowed and treated as
        // empty.
        if (service == null) {
            throw new IllegalArgumentException("service must not be null");
        }
        if (mimeType == null) {
            throw new IllegalArgumentException("mimeType must not be null");
        }
        if (charset == null) {
            throw new IllegalArgumentException("charset must not be null");
        }

        if (uri == null) {
            uri = "";
        }

        // Contruct a Team Server that represents the url of the server I wish to talk to
        ITeamServer teamServer;
        
            // A new team server object is built for the repository URI on every call.
            teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
        
        // Every request on the returned connection is made with these fixed admin credentials.
        teamServer.setCredentials("TestJazzAdmin2", "TestJazzAdmin2");
        ITeamService tokenService = teamServer.getService(service);
        // The cast requires the service implementation to be a REST client; any other kind throws
        // ClassCastException.
        ITeamRestServiceClient client = (ITeamRestServiceClient)tokenService.getImplementation();
        // The uri string is resolved relative to the service; a malformed query string makes new
        // URI throw URISyntaxException.
        ITeamRestServiceClient.IRestClientConnection connection = client.getConnection(new URI(uri));

        // These headers are attached to the connection, so they go out with each request made on
        // it.
        connection.addRequestHeader("Accept", mimeType);
        connection.addRequestHeader("Accept-Charset", charset);
        return connection;
    }

    /**
     * Splits a challenge such as jauth realm="r", token_uri="t" into a map. The text before the
     * first space must be "jauth" (case-insensitive). The rest is split on commas, and each piece
     * on "=", giving realm -> "r" with the quotes kept. Each piece is read as exactly two tokens:
     * a piece without "=" makes nextToken throw NoSuchElementException, and any text after a
     * second "=" is dropped.
     */
    private Map<String, String> parseAuthChallenge(String challenge) {
        if (challenge == null) {
            // fail throws, so challenge is never null past this point.
            fail("Empty WWW-Authentication challenge header");
        }

        // 5 is only a starting capacity; the map grows as needed.
        Map<String, String> resp = new HashMap<String, String>(5);

        challenge = challenge.trim();

        // We expect the challenge to start with "jauth"
        int ndx = challenge.indexOf(" ");
        // Without a space there is no scheme separate from parameters, so the challenge is
        // rejected.
        if (ndx == -1) {
            fail(String.format("\"%s\" - missing or invalid jauth challenge", challenge));
        }

        String jauth = challenge.substring(0, ndx).trim();
        if (!jauth.equalsIgnoreCase("jauth")) {
            fail(String.format("\"%s\" - missing or invalid jauth challenge", challenge));
        }

        // Parameters start right after the first space; the scheme name is not included in the
        // map.
        StringTokenizer commaTokenizer = new StringTokenizer(challenge.substring(ndx + 1), ",");

        while (commaTokenizer.hasMoreTokens()) {
            StringTokenizer equalsTokenizer = new StringTokenizer(commaTokenizer.nextToken(), "=");

            String lhs = equalsTokenizer.nextToken().trim();
            String rhs = equalsTokenizer.nextToken().trim();
            resp.put(lhs, rhs);
        }

        return resp;
    }
    
    /**
     * Sets the reuse token policy.
     * 
     * @param reuseToken
     * @throws URISyntaxException
     * @throws IOException
     * @throws TeamRepositoryException
     */
    private void setReuseTokenPolicy(boolean reuseToken) throws URISyntaxException, IOException, TeamRepositoryException {
        // Contruct a Team Server that represents the url of the server I wish to talk to
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
        // Changing the auth configuration is done as the admin account.
        teamServer.setCredentials("TestJazzAdmin2", "TestJazzAdmin2");

        // set the reuse token (for client login) policy to what we want here
        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer)teamServer);
        // The setting is written through AuthConfigClient on the raw REST client for the same
        // repository URI.
        AuthConfigClient configClient = new AuthConfigClient(restClient, getRepositoryURI());
        configClient.setReuseOnIssue(reuseToken);

        // Closed once the policy is written, since this team server is not used again.
        teamServer.closeConnections();
    }

    /**
     * Calls a test-only service with a DELETE to remove every token held by the given principal.
     * The principal is put into the query string without encoding, and the response is not
     * checked.
     */
    protected void deleteUserTokens(String principal) throws Exception {
        // Contruct a Team Server that represents the url of the server I wish to talk to
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
        teamServer.setCredentials("TestJazzAdmin2", "TestJazzAdmin2");

        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer)teamServer);

        // delete all tokens of the given principal through the test service
        ITeamRawRestServiceClient.IRawRestClientConnection connection = restClient.getConnection(new URI(String.format("service/com.ibm.team.repository.service.tests.jts.auth.IAuthTokenTestService?user_principal=%s", principal)));
        // Issued as the admin account set above; the result is not inspected.
        connection.doDelete();
    }
}
