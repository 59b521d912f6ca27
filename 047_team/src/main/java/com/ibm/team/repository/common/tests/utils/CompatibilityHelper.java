package com.ibm.team.repository.common.tests.utils;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;

import org.apache.commons.httpclient.URIException;

/**
 * A series of convenience methods to help in creating tests that work in both singleton and
 * fronting app contexts.
 */
public class CompatibilityHelper {
	/** 
	 * This is the property that we will query to determine if we are running in compatibility mode or not.
	 * Running in compatibility mode means that there are two servers, JTS and Fronting App, and we will be testing 
	 * cross server functionality.
	 */
	public static final String JTS_SERVER_URI = "com.ibm.team.repository.server.jts.url";
	
	/** This is a property that must be set when running a fronting app test to signal to the test that we are, indeed, running a fronting app test */
	private static final String FRONTING_APP_TEST_PROPERTY = "com.ibm.team.repository.common.tests.utils.CompatibilityHelper.frontingAppTest";
	
	/**
	 * The ability to query running in compatible mode or not.
	 * @return <code>true</code> if we are running in compatible mode. See <code>JTS_SERVER_URI</code> for what this means.
	 */
	public static boolean isCompatibilityMode() {
		boolean jtsSet = System.getProperty(JTS_SERVER_URI) != null;
		String frontingAppProperty = System.getProperty(FRONTING_APP_TEST_PROPERTY, "false");
		boolean frontingAppTest = false;
		if ("true".equals(frontingAppProperty)) {
			frontingAppTest = true;
		}
		return jtsSet || frontingAppTest;
	}
	
	/**
	 * Registers a provisional OAuth consumer key on the server at the target URL.
	 * 
	 * All other parameters are the same as described in the <code>BaseRepositoryClient</code>,
	 * which does the actual registering.
	 * 
	 * @see BaseRepositoryClient#registerOAuthConsumer(String, String, String, String)
	 * 
	 * @param targetUrl the address of the server on which to register the consumer key
	 * @param title The label for the consumer.
	 * @param key the consumer key to register
	 * @param secret the consumer secret
	 * @throws IOException 
	 * @throws URISyntaxException 
	 * @throws TeamRepositoryException 
	 */
	public static void registerOauthConsumer(String targetUrl, String title, String key, String secret) 
		throws IOException, URISyntaxException, TeamRepositoryException 
	{
		BaseRepositoryClient client = new BaseRepositoryClient(targetUrl, "ADMIN", "ADMIN");
		client.registerOAuthConsumer(title, key, secret, "ADMIN");
	}
	
	/**
	 * @see BaseRepositoryClient#registerApplication(String, String, String, String)
	 */
	public static String registerApp(String targetUrl, String title, String rootservices)
		throws IOException, URISyntaxException, TeamRepositoryException
	{
		BaseRepositoryClient client = new BaseRepositoryClient(targetUrl, "ADMIN", "ADMIN");
		
		ITeamRawRestServiceClient.IRawRestClientConnection.Response response = client.post("/service/com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService/registerApp",
		                                                "title=%s&rootServices=%s&oauthUserId=%s",title, rootservices, "ADMIN");
		
		String id = (String) client.getJSONValue(response, "value");
		response.getResponseStream().close();
		return id;
	}
	
	/**
	 * @see BaseRepositoryClient#registerApplication(String, String, String, String)
	 */
	public static void unregisterApp(String targetUrl, String title)
		throws IOException, URISyntaxException, TeamRepositoryException
	{
		BaseRepositoryClient client = new BaseRepositoryClient(targetUrl, "ADMIN", "ADMIN");
		
		ITeamRawRestServiceClient.IRawRestClientConnection.Response response = client.post("/service/com.ibm.team.repository.service.internal.discovery.IApplicationRegistrationFriendRestService/unregisterApp",
		                                                "title=%s", title);
		response.getResponseStream().close();
	}
	
	/**
	 * Convenience method to update configuration elements, keeps clients from instantiating BaseRepositoryClient or CrossTeamServerClient
	 * @param serverUrl The URL to the rootServices of the repository on which to update the configuration
	 * @throws IOException 
	 * @throws TeamRepositoryException 
	 * @throws URISyntaxException 
	 * @see BaseRepositoryClient#updateConfig(ConfigUpdate...)
	 */
	public static void updateConfig(String serverUrl, ConfigUpdate... updates) throws IOException, TeamRepositoryException, URISyntaxException {
		BaseRepositoryClient client = new BaseRepositoryClient(serverUrl, "ADMIN", "ADMIN");
		client.updateConfig(updates);
	}
	
	/**
	 * Sets up 2-way server-to-server communication for tests that would not otherwise need cross-server authentication.
	 */
	public static void setupCrossServerCommunication(String jtsURL, String frontingAppURL) throws UnsupportedEncodingException, URISyntaxException, TeamRepositoryException, IOException {
		CrossTeamServerClient frontingAppClient = new CrossTeamServerClient(frontingAppURL, jtsURL, "ADMIN", "ADMIN");
		CrossTeamServerClient jtsClient = new CrossTeamServerClient(jtsURL, frontingAppURL, "ADMIN", "ADMIN");
		frontingAppClient.clearFriendsConfiguration();
		String provisionalKey = frontingAppClient.configureFriend("Fronting App", "secret", "ADMIN", true);
		jtsClient.acceptProvisionalKey(provisionalKey, "JTS to Fronting App", true);
	}

	/**
	 * Configures a particular repository as a friend on the server at the TargetUri
	 * @param targetUri The uri of the server on which to configure the other server as a friend
	 * @param title the title of the friend
	 * @param secret the secret associated with the friend
	 * @param rootServices the root services url of the friend
	 * @return the provisional consumer key
	 * @throws TeamRepositoryException 
	 * @throws IOException 
	 * @throws URISyntaxException 
	 * @throws UnsupportedEncodingException 
	 * @throws URIException 
	 */
	public static String configureFriend(String targetUri, String title, String secret, String rootServices) 
			throws URIException, UnsupportedEncodingException, URISyntaxException, TeamRepositoryException, IOException {
		BaseRepositoryClient client = new BaseRepositoryClient(targetUri, "ADMIN", "ADMIN");
		return client.configureFriend(title, secret, "ADMIN", true, rootServices);
	}
}
