/*
 * Checks over HTTP which application id the server's app-context test service reports for a
 * caller. OAuth-signed requests built by getMessage go through the client inherited from
 * AbstractOAuthTest. Plain requests logged in as TEST_USER_NAME go through getConnection.
 * registerFriend and clearRegisteredApps change the server's friends configuration between
 * requests. setUp clears that configuration before each test, so each test starts with no
 * registered applications, and any test that expects a registered id registers it itself before
 * sending its request.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.repository.client.tests.oauth.AbstractOAuthTest;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.common.transport.ITeamService;
import com.ibm.team.repository.tests.common.service.IAppContextTestService;
import com.ibm.team.repository.transport.client.ITeamRestServiceClient;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.HttpMethod;

@Secure(userid=AppContextTests.TEST_USER_NAME)
public class AppContextTests extends AbstractOAuthTest {
	protected static final String TEST_USER_NAME = "TestJazzAdmin1";

	@Override
    protected void setUp() throws Exception {
        // The inherited fixture is set up first, so the repository it points at is ready before
        // clearRegisteredApps contacts the server.
        super.setUp();
        clearRegisteredApps();
    }

    public AppContextTests(String name) {
        // Every test in this class signs with RSA and sends the OAuth parameters in the
        // Authorization header.
        super(name, SigningMethod.RSA, OAuthAuthorizationLocation.HEADER);
    }
    
    // ====================================================================
    // overrides 

    protected OAuthMessage getMessage() throws Exception {
        // The no-argument form always builds a GET with no extra parameters.
        return getMessage("GET",null);
    }

    /**
     * @return a signed request message for the getAppId method of the test service
     */
    private OAuthMessage getMessage(String method, Collection<? extends Map.Entry> parameters)
            throws Exception {
        // get a real access token if the accessor has none yet
        if (accessor.accessToken == null) {
            // These three steps must run in this order: get a request token, authorize it, then
            // exchange it for an access token. Once accessor holds an access token, later calls
            // skip them and reuse it.
            setupAccessorWithRequestToken();
            authorizeAccessorsRequestToken();
            setupAccessorWithAccessToken();
        }

        URI uri = new URI(repo.getRepositoryURI());
        String servicePath = String.format("service/%s/getAppId", testService.getName()); //$NON-NLS-1$
        // URI.resolve keeps the base path only up to its last slash, so a repository URI ending in
        // "/jazz/" gives ".../jazz/service/<name>/getAppId"; without the trailing slash the "jazz"
        // segment would be replaced.
        uri = uri.resolve(servicePath);
        // The accessor adds its consumer key and access token to the message and signs it for the
        // given method and URL.
        return accessor.newRequestMessage(method, uri.toString(), parameters);
    }
    

    // ====================================================================
    // tests 
    
    /**
     * Test to return the app id retrieved from the app context data structure with a valid id
     */
    public void testAppContext01() throws Exception {
         // do not register the application

         OAuthMessage message = getMessage(); 
         // The inherited getMethod turns the signed OAuth message into the HttpClient request that
         // client executes.
         HttpMethod method = getMethod(message); 
 
         // make the request 
         int result = client.executeMethod(method); 
         assertEquals("HTTP status", HttpURLConnection.HTTP_OK, result); //$NON-NLS-1$   
         String response = method.getResponseBodyAsString(); 
         // With no application registered, the service is expected to report the OAuth consumer
         // key itself as the app id.
         assertEquals(message.getConsumerKey(), response.trim());
    }
    
    /**
     * Test validAppId when a valid application id is passed in
     * @throws Exception
     */
    public void testAppContext02() throws Exception
    {
    	clearRegisteredApps();
    	// Registers the accessor's own consumer key and secret as an internal friend, so the
    	// server has an app id for this consumer.
    	FriendsClient.RegisteredApp registeredApp = registerFriend(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, true);

    	// Asks validAppId whether the id returned by registration is known; the service answers
    	// with one line of text.
    	String uri = String.format("validAppId?appId=%s", registeredApp.getId());
    	ITeamRestServiceClient.IRestClientConnection connection = getConnection(uri);
    	ITeamRestServiceClient.IRestClientConnection.Response response = connection.doGet();
    	assertEquals(200, response.getHttpStatusCode());
    	
    	response.getResponseStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getResponseStream(), "UTF-8"));
    	String validApp = reader.readLine();
    	assertNotNull(validApp);
    	// Boolean.valueOf is true only for "true", ignoring case, so any other reply fails the
    	// assertion.
    	assertTrue(Boolean.valueOf(validApp));
    }
    
    /**
     * Test validAppId when an invalid application id is passed in
     * @throws Exception
     */
    public void testAppContext03() throws Exception
    {
    	// A freshly generated random UUID matches no registered application, so the service should
    	// answer false.
    	UUID uuid = UUID.randomUUID();
    	String uri = String.format("validAppId?appId=%s", uuid);
    	ITeamRestServiceClient.IRestClientConnection connection = getConnection(uri);
    	ITeamRestServiceClient.IRestClientConnection.Response response = connection.doGet();
    	assertEquals(200, response.getHttpStatusCode());
    	
    	response.getResponseStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getResponseStream(), "UTF-8"));
    	String validApp = reader.readLine();
    	assertNotNull(validApp);
    	assertFalse(Boolean.valueOf(validApp));
    }
    
    /**
     * Test getAppId without an OAuth application context
     * @throws Exception
     */
    public void testAppContext04() throws Exception
    {
    	// Sent with user credentials and no OAuth signature, so the request carries no application
    	// context.
    	String uri = String.format("getAppId");
    	ITeamRestServiceClient.IRestClientConnection connection = getConnection(uri);
    	ITeamRestServiceClient.IRestClientConnection.Response response = connection.doGet();
    	assertEquals(200, response.getHttpStatusCode());
    	
    	response.getResponseStream();
		BufferedReader reader = new BufferedReader(new InputStreamReader(response.getResponseStream(), "UTF-8"));
    	String appId = reader.readLine();
    	assertNotNull(appId);
    	// The service writes the literal text "null" when a request has no app id.
    	assertEquals("null", appId);
    }
    
    /**
     * Test to return the app id retrieved from the app context data structure when a valid id is passed in
     * @throws Exception
     */
    public void testAppContext05() throws Exception {
    	OAuthMessage message = getMessage(); 
    	// The message is built and signed before the application is registered; registering
    	// changes only the server's friends configuration, not this message.
    	HttpMethod method = getMethod(message); 

        // register the application
        clearRegisteredApps();
    	FriendsClient.RegisteredApp registeredApp = registerFriend(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, true);
    
    	// make the request 
    	int result = client.executeMethod(method); 
    	assertEquals("HTTP status", HttpURLConnection.HTTP_OK, result); //$NON-NLS-1$   
    	String response = method.getResponseBodyAsString(); 
    	// Once the consumer is registered as internal, the reported id is the registration id
    	// rather than the consumer key that testAppContext01 gets.
    	assertEquals(registeredApp.getId(), response.trim());
    }
    
    /**
     * Test to return the app id retrieved from the app context data structure when the application
     * is registered as a non-internal friend
     * @throws Exception
     */
    public void testAppContext06() throws Exception {
    	OAuthMessage message = getMessage(); 
    	HttpMethod method = getMethod(message); 

        clearRegisteredApps();
    	// Same registration as testAppContext05 but with internal set to false.
    	registerFriend(accessor.consumer.consumerKey, accessor.consumer.consumerSecret, false);
    	
    	// make the request 
    	int result = client.executeMethod(method); 
    	assertEquals("HTTP status", HttpURLConnection.HTTP_OK, result); //$NON-NLS-1$   
    	String response = method.getResponseBodyAsString(); 
    	// A non-internal friend yields "null", so only the internal registration gives the request
    	// an app id.
    	assertEquals("null", response.trim());
    }
    
    // ====================================================================
    // private helpers
    
    private ITeamRestServiceClient.IRestClientConnection getConnection(String uri) throws URISyntaxException {
		return getConnection(testService, uri, "text/plain", "UTF-8");
	}

	/**
	 * Null service, mimeType or charset is rejected at once; a null uri is replaced by the empty
	 * string so that new URI never receives null.
	 */
	private ITeamRestServiceClient.IRestClientConnection getConnection(Class service, String uri, String mimeType, String charset) throws URISyntaxException {
		if (service == null)
			throw new IllegalArgumentException("service must not be null");
		if (mimeType == null)
			throw new IllegalArgumentException("mimeType must not be null");
		if (charset == null)
			throw new IllegalArgumentException("charset must not be null");
		if (uri == null)
			uri = "";
			
		// Each call builds a new team server logged in as TEST_USER_NAME.
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password");
		ITeamService appContextTestService = teamServer.getService(service);
		// The cast requires the service implementation to be a REST client; any other
		// implementation raises ClassCastException here.
		ITeamRestServiceClient serviceClient = (ITeamRestServiceClient) appContextTestService.getImplementation();
		ITeamRestServiceClient.IRestClientConnection connection = serviceClient.getConnection(new URI(uri));
		// The Accept headers carry the caller's mime type and charset, which are text/plain and
		// UTF-8 when the one-argument form is used.
		connection.addRequestHeader("Accept", mimeType);
		connection.addRequestHeader("Accept-Charset", charset);

		return connection;
	}
	
	private FriendsClient.RegisteredApp registerFriend(String key, String secret, boolean internal) throws Exception{
    	final String testUserName = TEST_USER_NAME;
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(testUserName, "password");
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
		FriendsClient friendsClient = new FriendsClient(restClient, getRepositoryURI());
		// addInternalFriend receives null as its first argument, then the key, the secret and the
		// internal flag that testAppContext05 and testAppContext06 vary.
		FriendsClient.RegisteredApp registeredApp = friendsClient.addInternalFriend(null, key, secret, internal);
        // Connections are closed before the result is checked, so the fail below does not leave
        // them open.
        teamServer.closeConnections();
        if (registeredApp == null)
        {
        	// fail throws, so the return is reached only with a non-null registration.
        	fail("Unexpected failure retrieving application id");
        }
        return registeredApp;
	}
	
	/**
	 * Same sequence as registerFriend, but registers through registerApp with only the key and
	 * secret.
	 */
	private FriendsClient.RegisteredApp registerApp(String key, String secret) throws Exception{
		final String testUserName = TEST_USER_NAME;
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(testUserName, "password");
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
		FriendsClient friendsClient = new FriendsClient(restClient, getRepositoryURI());
		FriendsClient.RegisteredApp registeredApp = friendsClient.registerApp(key, secret);
        teamServer.closeConnections();
        if (registeredApp == null)
        {
        	fail("Unexpected failure retrieving application id");
        }
        return registeredApp;
	}
	
	/**
	 * Removes the applications that registerFriend adds, so one test's registration does not carry
	 * into the next; its connections are closed afterwards.
	 */
	private void clearRegisteredApps() throws Exception{
		ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(getRepositoryURI());
		teamServer.setCredentials(TEST_USER_NAME, "password");
		TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
		FriendsClient friendsClient = new FriendsClient(restClient, getRepositoryURI());
		friendsClient.clearFriendsConfiguration(null);
		teamServer.closeConnections();
	}

    // ====================================================================
    // fixture 
    private static Class<IAppContextTestService>testService = IAppContextTestService.class;
}
