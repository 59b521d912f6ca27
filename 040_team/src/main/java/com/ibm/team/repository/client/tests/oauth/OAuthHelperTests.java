package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.jfs.app.oauth.OAuthAccessToken;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;
import com.ibm.team.jfs.app.oauth.OAuthHelper;
import com.ibm.team.jfs.app.oauth.OAuthProviderProperties;
import com.ibm.team.jfs.app.oauth.OAuthRequestToken;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.tests.Secure;

import java.net.URI;
import java.util.Collection;
import java.util.Map;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.PostMethod;

/**
 * Every test in this class runs logged in as TestJazzAdmin1.
 */
@Secure(userid="TestJazzAdmin1")
public class OAuthHelperTests extends AbstractOAuthTest
{
	protected static final String TEST_USER_NAME1 = "TestJazzAdmin1";
	
    @Override
    protected void setUp ( ) throws Exception
	{
		super.setUp();
	}
	
	public OAuthHelperTests(String name)
	{
		// All tests here sign with the shared secret and carry the OAuth parameters in the
		// Authorization header.
		super(name, SigningMethod.SHARED_SECRET, OAuthAuthorizationLocation.HEADER);
	}

    protected OAuthMessage getMessage() throws Exception
	{
		return getMessage("GET", null);
	}
    
    protected OAuthMessage getMessage(OAuthAccessor oauthAccessor) throws Exception
	{
		URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService");
		return oauthAccessor.newRequestMessage("GET", uri.toString(), null);
	}

    protected OAuthMessage getMessageNoAuth() throws Exception
	{
		return getMessageNoAuth("GET", null);
	}
    
    /**
     * The first call runs the full flow in a fixed order: get a request token, authorize it, then
     * exchange it. The exchange needs the authorized request token. Later calls reuse the access
     * token already on the accessor.
     */
    private OAuthMessage getMessage(String method, Collection< ? extends Map.Entry> parameters) throws Exception
	{
    	// if we do not have an access token, authorize the request token and convert the request token to an access token 
    	if (accessor.accessToken == null) { 
    		setupAccessorWithRequestToken();
    		authorizeAccessorsRequestToken();
    		setupAccessorWithAccessToken();
    	}
    	
    	URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService");
		return accessor.newRequestMessage(method, uri.toString(), parameters);
	}

    private OAuthMessage getMessageNoAuth(String method, Collection< ? extends Map.Entry> parameters) throws Exception
	{
		// generate bogus access/token secret
    	OAuthAccessor newAccessor = new OAuthAccessor(consumer);
    	// Fresh random UUIDs are used as token and secret. The message is still signed, but its
    	// token matches nothing the provider issued.
    	newAccessor.accessToken = com.ibm.team.repository.common.UUID.generate().getUuidValue();
    	newAccessor.tokenSecret = com.ibm.team.repository.common.UUID.generate().getUuidValue();
		
		URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService");
		return newAccessor.newRequestMessage(method, uri.toString(), parameters);
	}

    /**
     * Test request token with 1.0a explicit, and no callback.
     * @throws Exception
     */
    public void testRequestToken02() throws Exception
    {
    	// The provider version is a setting on the server. Each test sets it and clears it in
    	// finally, so it does not carry over into later tests even when an assertion fails.
    	try {
	    	setOAuthVersion("OAuth1.0a");
	    	OAuthProviderProperties providerProperties = new OAuthProviderProperties(provider.requestTokenURL, provider.userAuthorizationURL, provider.accessTokenURL);
	    	OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(consumer.consumerKey, consumer.consumerSecret);
	    	// testRequestToken02 to 02c differ only in the callback: null, a URL, "oob" (the OAuth
	    	// 1.0a out-of-band value) and "". Each must still yield an OAuth10a request token.
	    	OAuthRequestToken requestToken = OAuthHelper.getRequestTokenFromProvider(providerProperties, consumerProperties, null);
	    	assertEquals("Unexpected OAuth Version string in request token", OAuthRequestToken.OAuthVersion.OAuth10a, requestToken.version);
    	} finally {
    		setOAuthVersion(""); // revert back to old value
    	}
    }
    
    /**
     * Test request token with 1.0a explicit, and a valid callback. 
     * @throws Exception
     */
    public void testRequestToken02a() throws Exception
    {
    	try {
	    	setOAuthVersion("OAuth1.0a");
	    	OAuthProviderProperties providerProperties = new OAuthProviderProperties(provider.requestTokenURL, provider.userAuthorizationURL, provider.accessTokenURL);
	    	OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(consumer.consumerKey, consumer.consumerSecret);
	    	OAuthRequestToken requestToken = OAuthHelper.getRequestTokenFromProvider(providerProperties, consumerProperties, "http://app.example/callback");
	    	assertEquals("Unexpected OAuth Version string in request token", OAuthRequestToken.OAuthVersion.OAuth10a, requestToken.version);
    	} finally {
    		setOAuthVersion(""); // revert back to old value
    	}
    }
    
    /**
     * Test request token with 1.0a explicit, and an 'oob' callback. 
     * @throws Exception
     */
    public void testRequestToken02b() throws Exception
    {
    	try {
	    	setOAuthVersion("OAuth1.0a");
	    	OAuthProviderProperties providerProperties = new OAuthProviderProperties(provider.requestTokenURL, provider.userAuthorizationURL, provider.accessTokenURL);
	    	OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(consumer.consumerKey, consumer.consumerSecret);
	    	OAuthRequestToken requestToken = OAuthHelper.getRequestTokenFromProvider(providerProperties, consumerProperties, "oob");
	    	assertEquals("Unexpected OAuth Version string in request token", OAuthRequestToken.OAuthVersion.OAuth10a, requestToken.version);
    	} finally {
    		setOAuthVersion(""); // revert back to old value
    	}
    }
    
    /**
     * Test request token with 1.0a explicit, and a blank callback.
     * @throws Exception
     */
    public void testRequestToken02c() throws Exception
    {
    	try {
    		setOAuthVersion("OAuth1.0a");
	    	OAuthProviderProperties providerProperties = new OAuthProviderProperties(provider.requestTokenURL, provider.userAuthorizationURL, provider.accessTokenURL);
	    	OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(consumer.consumerKey, consumer.consumerSecret);
	    	OAuthRequestToken requestToken = OAuthHelper.getRequestTokenFromProvider(providerProperties, consumerProperties, "");
	    	assertEquals("Unexpected OAuth Version string in request token", OAuthRequestToken.OAuthVersion.OAuth10a, requestToken.version);
    	} finally {
    		setOAuthVersion(""); // revert back to old value
    	}
    }
    
    /**
     * Test request token with 1.0a explicit, and a valid callback. Then make an oauth authorize request
     * without the authorize parameter, which is expected to be rejected.
     * @throws Exception
     */
    public void testRequestToken06() throws Exception
    {
    	String callbackUrl = "http://app.example/callback";
    	PostMethod method = null;
    	try {
	    	setOAuthVersion("OAuth1.0a");
	    	OAuthProviderProperties providerProperties = new OAuthProviderProperties(provider.requestTokenURL, provider.userAuthorizationURL, provider.accessTokenURL);
	    	OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(consumer.consumerKey, consumer.consumerSecret);
	    	OAuthRequestToken requestToken = OAuthHelper.getRequestTokenFromProvider(providerProperties, consumerProperties, callbackUrl);
 			
	    	// build the authorization URL
	    	String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(providerProperties, callbackUrl, requestToken);
	    	authorizationURL = getHostRelativeURI(authorizationURL);
	    	 
	    	// attempt the POST without the authorize parameter
	    	method = new PostMethod(authorizationURL);
	    	// Redirects are not followed, so the status checked is the server's direct answer to
	    	// this POST.
	    	method.setFollowRedirects(false);
	    	int result = executeMethodWithAuthorization(method, true);
			// This request has no authorize parameter, the one thing testRequestToken07 adds, and
			// it must be rejected with 400.
			assertEquals("HTTP status", HttpStatus.SC_BAD_REQUEST, result);
		} finally {
			if (method != null) method.releaseConnection();
			setOAuthVersion(""); // revert back to old value
		}
    }

    /**
     * Test request token with 1.0a semantics application flow
     * @throws Exception
     */
    public void testRequestToken07() throws Exception
    {
    	String callbackUrl = "http://app.example/callback";
    	PostMethod method = null;
    	try {
	    	setOAuthVersion("OAuth1.0a");
	    	OAuthProviderProperties providerProperties = new OAuthProviderProperties(provider.requestTokenURL, provider.userAuthorizationURL, provider.accessTokenURL);
	    	OAuthConsumerProperties consumerProperties = new OAuthConsumerProperties(consumer.consumerKey, consumer.consumerSecret);
	    	// Get the request token
	    	OAuthRequestToken requestToken = OAuthHelper.getRequestTokenFromProvider(providerProperties, consumerProperties, callbackUrl);
 			
	    	// build the authorization URL with the authorize parameter
	    	String authorizationURL = OAuthHelper.buildAuthorizationRedirectURL(providerProperties, null, requestToken);
	    	// The authorize=true parameter is what lets this POST authorize the token. No callback
	    	// is passed to the URL builder here; the callback was given when the request token was
	    	// fetched.
	    	authorizationURL = addParamToQuery(authorizationURL, "authorize", "true");
	    	authorizationURL = getHostRelativeURI(authorizationURL);
	    	 
	    	// attempt the POST while authenticated
	    	method = new PostMethod(authorizationURL);
	    	// do not follow redirects. Just get the 302 redirect with the oauth_verifier authentication parameter.
	    	method.setFollowRedirects(false);
	    	int result = executeMethodWithAuthorization(method, true);
	    	
	    	// A 302 is expected, carrying the verifier in its Location header.
	    	assertEquals("HTTP status", HttpStatus.SC_MOVED_TEMPORARILY, result);
	    	
	    	// Get the Location header. Should have a oauth_verifier parameter.
	        Header locationHeader = method.getResponseHeader("Location");
	        assertNotNull("Location header", locationHeader);
	        OAuthRequestToken authRequestToken = OAuthHelper.getAuthorizedRequestTokenFromRequest(new URI(locationHeader.getValue()));
	        assertNotNull(authRequestToken);
	        // The redirect gives back the token and the verifier but no secret.
	        assertNull(authRequestToken.secret);
	        assertNotNull(authRequestToken.verifier);
	        assertEquals(authRequestToken.version, OAuthRequestToken.OAuthVersion.OAuth10a);
	        
	        // Exchange the request token with the authenticated user for an access token. OAuth 1.0a semantics.
	        authRequestToken = new OAuthRequestToken(authRequestToken.token, requestToken.secret, authRequestToken.verifier);
	    	OAuthAccessToken accessToken = OAuthHelper.exchangeRequestTokenForAccessToken(providerProperties, consumerProperties, authRequestToken);
	    	assertNotNull(accessToken);
    	
		} finally {
			if (method != null) method.releaseConnection();
			setOAuthVersion(""); // revert back to old value
		}
    }
    
    private void setOAuthVersion(String oauthVersion) throws Exception {
    	// This changes the provider version on the server at this repository URI, so it affects
    	// every request made to that server.
    	OAuthConfigClient.setOAuthProviderVersion(getRepositoryURI(), oauthVersion);
    }
}
