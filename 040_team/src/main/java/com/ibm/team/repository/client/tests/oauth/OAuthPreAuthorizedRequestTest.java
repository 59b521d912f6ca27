package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.client.util.IClientLibraryContext;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.tests.Secure;

import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.HttpMethod;

/**
 * The signing method and the authorization location are constructor arguments, so the same cases
 * can run under each combination.
 */
public class OAuthPreAuthorizedRequestTest extends AbstractOAuthTest
{
	private static final String GET_USER_ID_URL = "service/com.ibm.team.repository.service.ITeamServerStatusContentService/currentUserid";

	public OAuthPreAuthorizedRequestTest(String name, SigningMethod signingMethod, OAuthAuthorizationLocation authLocation) 
	{
		super(name, signingMethod, authLocation);
	}

	@Override
	protected void setUp() throws Exception
	{
		super.setUp();
	}
	
	private OAuthMessage getMessage(OAuthAccessor oauthAccessor) throws Exception
	{		
		URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve(GET_USER_ID_URL);
		return oauthAccessor.newRequestMessage("GET", uri.toString(), null);
	}
	
	/**
	 * Registers a server-side rule that maps the new consumer key to userId. Requests from this
	 * consumer are then treated as that user without a token flow.
	 */
	private OAuthConsumer createPreAuthorizedConsumer(String userId) throws NoSuchAlgorithmException, TeamRepositoryException
	{
		// Create a new consumer
		OAuthConsumer preAuthorizedConsumer = createConsumer();
		
		// Add the pre authorization rule for the new consumer
		IOAuthProviderService providerService = ((IOAuthProviderService)((TeamRepository)repo).getServiceInterface(IOAuthProviderService.class));
		providerService.setConsumerPreAuthorizationId(preAuthorizedConsumer.consumerKey, userId);
		
		return preAuthorizedConsumer;
	}
	
	private OAuthAccessor createPreAuthorizedAccessor(OAuthConsumer preAuthorizedConsumer)
	{
		// Create a accessor with an empty access token
		// No need to perform the request token / authentication /access token steps
		OAuthAccessor preAuthorizedAccessor = new OAuthAccessor(preAuthorizedConsumer);
		// The token and secret are empty, so the request carries no access token. Identity comes
		// only from the pre-authorization rule.
		preAuthorizedAccessor.accessToken = "";
		preAuthorizedAccessor.tokenSecret = "";
		return preAuthorizedAccessor;
	}
	
	/**
	 * This starts with the same empty fields as the pre-authorized accessor. The caller then runs
	 * the full request, authorize and exchange flow on it.
	 */
	private OAuthAccessor createNormalAccessor(OAuthConsumer preAuthorizedConsumer)
	{
		// Create a accessor with an empty access token
		OAuthAccessor normalAccessor = new OAuthAccessor(preAuthorizedConsumer);
		normalAccessor.accessToken = "";
		normalAccessor.tokenSecret = "";
		return normalAccessor;
	}	
	
	private HttpMethod createMethod(OAuthAccessor ouathAccessor) throws Exception
	{		
		// Generate the OAuth request message
		OAuthMessage message = getMessage(ouathAccessor);
		// Generate the http method using the OAuth message
		HttpMethod method = getMethod(message);
		return method;
	}
	
	private void clearAuthorization(OAuthConsumer ouathConsumer) throws TeamRepositoryException
	{
		IOAuthProviderService providerService = ((IOAuthProviderService)((TeamRepository)repo).getServiceInterface(IOAuthProviderService.class));
		// This removes the rule for this consumer key. Requests that have no access token should
		// then fail.
		providerService.unsetConsumerPreAuthorizationId(ouathConsumer.consumerKey);
	}
	
	/***********************************************************************************
	 * Start of Test Cases
	 ***********************************************************************************/	
	public void testMakePreAuthorizedOAuthRequest() throws Exception
	{	
		// Create pre authorized consumer and grant the access rule
		OAuthConsumer preAuthorizedConsumer = createPreAuthorizedConsumer("TestJazzUser1");
		
		// Create pre authorized accessor
		OAuthAccessor preAuthorizedAccessor = createPreAuthorizedAccessor(preAuthorizedConsumer);
				
		// Generate OAuth request parameters and build an HTTP method
		HttpMethod method =createMethod(preAuthorizedAccessor);
		try
		{
			int result = client.executeMethod(method);
			assertEquals("HTTP status: " + method.getResponseBodyAsString(), 200, result);
			String idHtml = method.getResponseBodyAsString();
			assertTrue(idHtml.contains("TestJazzUser1"));
		}
		finally
		{
			method.releaseConnection();
		}
		
		// Make sure the request fails when pre-authorization is removed
		clearAuthorization(preAuthorizedConsumer);		
		// The new request will be rejected since the request does not have an access token
		// and the pre authorization rule no longer exists.
		method = createMethod(preAuthorizedAccessor);
		try
		{
			int result = client.executeMethod(method);
			assertNotSame("HTTP status", Integer.valueOf(200), Integer.valueOf(result));
		}
		finally
		{
			method.releaseConnection();
		}		
	}	
	
	public void testPreAuthorizedOAuthRequestNewUser() throws Exception
	{	
		// The time in milliseconds makes the id new to the repository, so the request has to
		// create the contributor.
		String userId = "userThatDoesNotExist_" + (new Date()).getTime();
		
		// Create pre authorized consumer and grant the access rule
		OAuthConsumer preAuthorizedConsumer = createPreAuthorizedConsumer(userId);
		
		// Create pre authorized accessor
		OAuthAccessor preAuthorizedAccessor = createPreAuthorizedAccessor(preAuthorizedConsumer);
				
		// Generate OAuth request parameters and build an HTTP method
		HttpMethod method =createMethod(preAuthorizedAccessor);
		try
		{
			int result = client.executeMethod(method);
			assertEquals("HTTP status: " + method.getResponseBodyAsString(), 200, result);
			
			// A 200 alone does not show that the user was created. The fetch confirms that the
			// contributor now exists.
			assertUserExists(userId);			
		}
		finally
		{
			method.releaseConnection();
		}
	}
	
	private void assertUserExists(String userId) throws TeamRepositoryException
	{
		IContributorService contribSvc = getContribService();
		assertNotNull(contribSvc.fetchContributorByUserId(userId));
	}
	
    protected IContributorService getContribService() {
        return (IContributorService) ((IClientLibraryContext)repo).getServiceInterface(IContributorService.class);
    }
    
	/**
	 * Runs as TestJazzAdmin1, who authorizes the token. The assertion below expects that id rather
	 * than the pre-authorized TestJazzUser1, so a real access token takes precedence over the
	 * rule.
	 */
	@Secure(userid="TestJazzAdmin1")
	public void testPreAuthorizedKeyNormalRequest() throws Exception
	{
		// Create pre authorized consumer and grant the access rule
		OAuthConsumer preAuthorizedConsumer = createPreAuthorizedConsumer("TestJazzUser1");
		
		// Create a normal accessor using the pre authorized key
		OAuthAccessor normalAccessor = createNormalAccessor(preAuthorizedConsumer);
		
		// Get request token from request
		setupAccessorWithRequestToken(normalAccessor);
		
		// Authorize request token
		authorizeAccessorsRequestToken(repo, normalAccessor);
		
		// Convert to access token
		setupAccessorWithAccessToken(normalAccessor);

		HttpMethod method = createMethod(normalAccessor);
		try
		{
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);

			String idHtml = method.getResponseBodyAsString();
			assertTrue(idHtml.contains("TestJazzAdmin1"));
		}
		finally
		{
			method.releaseConnection();
		}
	}
}
