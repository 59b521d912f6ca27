/*
 * Exercises a server's OAuth authorization endpoint end to end: each test takes a URL that already
 * carries an oauth_token, may add oauth_callback and authorize=true, sends it with redirects
 * disabled, and checks the status code plus either the Location header or the page body. setUp
 * fetches a request token and stores its URL in authorizeURL, which most tests start from;
 * getAuthorizationUrl instead sends the callback while fetching a new request token, and those
 * tests then expect an oauth_verifier in the redirect. The trusted-consumer tests use admin REST
 * calls to mark the consumer trusted, can register it as a friend application and set a callback
 * whitelist, and undo the registration and whitelist in finally blocks. Each admin helper opens
 * its own server connection and closes it when done.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.jfs.app.http.util.UriUtil;
import com.ibm.team.repository.client.tests.common.RestTestHelper;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.internal.marshal.util.XMLEscapeUtil;
import com.ibm.team.repository.common.oauth.OAuthHttpClient;
import com.ibm.team.repository.common.tests.Secure;
import com.ibm.team.repository.common.transport.ITeamServer;
import com.ibm.team.repository.transport.client.RemoteTeamServer;
import com.ibm.team.repository.transport.client.TeamRawRestServiceClient;
import com.ibm.team.repository.transport.client.TeamServerFactory;

import java.net.URI;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

@Secure(userid="TestJazzUser1")
public class AuthorizationUrlTest extends AbstractOAuthTest {
    
    /**
     * URL returned by getRequestToken, with an oauth_token query parameter. setUp sets it and
     * getAuthorizationUrl overwrites it, so a test that calls the helper changes the value the
     * later field reads see.
     */
    private String authorizeURL;
    
    /**
     * Finds the first oauth_token parameter and stops at the next '&' or '#'. For
     * "...?oauth_token=abc&authorize=true", group(0) is "oauth_token=abc" and group(1) is "abc".
     * Tests that build the expected Location by string concatenation use group(0), and tests that
     * compare against decoded query pairs use group(1).
     */
    private Pattern EXTRACT_OAUTH_TOKEN=Pattern.compile("oauth_token=([^&#]*)");

    /**
     * Hands the test name, signing method and authorization location to the base class unchanged.
     * This class adds no constructor state of its own.
     */
    public AuthorizationUrlTest(String name, SigningMethod signingMethod, OAuthAuthorizationLocation authLocation) {
        super(name, signingMethod, authLocation);
    }
    
    /**
     * Runs the base setup first, then uses the inherited accessor and client to get a request
     * token. The returned URL goes into authorizeURL, so every test starts with a token issued
     * before it sets any callback, trust flag or whitelist.
     */
    protected void setUp() throws Exception {
        super.setUp();
        OAuthHttpClient oauthClient = new OAuthHttpClient(accessor, client);
        authorizeURL = oauthClient.getRequestToken();
    }    
    
    /**
     * Gets a new request-token URL, sending oauth_callback during the token request when
     * callbackUrl is non-blank. A null or blank callback skips both property changes and only
     * fetches a new token. Side effect: the result is also stored in authorizeURL.
     */
    private String getAuthorizationUrl(String callbackUrl) throws Exception {
        if (callbackUrl != null && callbackUrl.trim().length() > 0) {
            accessor.setProperty("oauth_callback", callbackUrl.trim());
            // Clears the token and secret left from setUp, so the accessor brings neither into the
            // request that carries the callback.
            accessor.requestToken = null;
            accessor.tokenSecret = null;
        }
        OAuthHttpClient oauthClient = new OAuthHttpClient(accessor, client);
        authorizeURL = oauthClient.getRequestToken();
        if (callbackUrl != null && callbackUrl.trim().length() > 0) {
            // Removes the callback property after the token request so later requests through the
            // shared accessor do not send it. The same non-blank test guards the reset, so it
            // matches the earlier set step.
            accessor.setProperty("oauth_callback", null);
        }
        return authorizeURL;
    }
    
    /**
     * Posts an authorization with a user-agent string in the IE 8 form and expects status 200 with
     * HTML, not a 302 redirect. The callback is passed as a query parameter on the authorize URL,
     * not during the token request.
     */
    public void non_needed_356440_testHTMLRedirectIE8_And_9() throws Exception {
        String callbackLocation = "http://test.com/callback";
        // Here the callback goes only on the authorize URL, so the request token from setUp was
        // issued with no callback.
        String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
        authorizeWithCallback = addParamToQuery(authorizeWithCallback, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        // Checks before sending that the outgoing URL still holds a token, so a missing token
        // fails here and not at a later assertion.
        assertTrue(matcher.find());
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.addRequestHeader("user-agent", "JazzHttpClient (compatible; MSIE 8.0; Trident/4.0;)");
        // With redirects off, the server's own response comes back to the test.
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 200, result);
            String html = new String(method.getResponseBody());
            Matcher m = Pattern.compile("url=(.*[^\\?])\\?").matcher(html);
            if (m.find() && m.groupCount() == 1) {
            	String url = m.group(1);
        		assertEquals("The callbackUrl does not match", callbackLocation, url);
            }
            
        } finally {
            method.releaseConnection();
        }
    }
    
    public void testCallbackRedirect() throws Exception {
        String callbackLocation = "http://test.com/callback";
        
        String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
        authorizeWithCallback = addParamToQuery(authorizeWithCallback, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        // group(0) keeps the "oauth_token=" prefix, so it can be joined to the callback with '?'
        // to build the exact expected Location.
        String oauthTokenParam = matcher.group(0);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        // Without this, the 302 would not reach the assertions. Status and Location are read from
        // this response.
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            // Exact string equality, so any extra parameter, reordering or change in encoding of
            // the callback fails the test.
            assertEquals("Location value", callbackLocation + "?" + oauthTokenParam, locationHeader.getValue());
        } finally {
            method.releaseConnection();
        }
    }
    
    /**
     * The callback is sent during the token request through getAuthorizationUrl, not on the
     * authorize URL. The redirect must then carry oauth_token first and oauth_verifier second. The
     * verifier's value is not checked because the server creates it.
     */
    public void testCallbackRedirect01a() throws Exception {
        String callbackLocation = "http://test.com/callback";
        
        String authorizationUrl = getAuthorizationUrl(callbackLocation);
        String authorizeWithCallback = addParamToQuery(authorizationUrl, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        // group(1) is the bare token value, because URLEncodedUtils.parse below returns decoded
        // values without the "oauth_token=" prefix.
        String oauthTokenValue = matcher.group(1);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            // Extract the URL and checking everything *before* the '?'
            URI location = new URI(locationHeader.getValue());
            String locationStr = location.toString();
            // Keeps everything before the first '?'. If the Location had no '?', indexOf returns
            // -1 and substring throws, which fails the test.
            locationStr = locationStr.substring(0, locationStr.indexOf('?'));
            assertEquals("Location value basename", callbackLocation, locationStr);
            // Extract parameters
            List<NameValuePair> queryParms = URLEncodedUtils.parse(location, "UTF-8");
            assertEquals("oauth_token name/redirect", "oauth_token", queryParms.get(0).getName());
            assertEquals("oauth_token value/redirect", oauthTokenValue, queryParms.get(0).getValue());
            assertEquals("oauth_verifier name/redirect", "oauth_verifier", queryParms.get(1).getName());
        } finally {
            method.releaseConnection();
        }
    }    
    
    /**
     * The callback already has a query (foo=bar), so the server's pairs come after it: foo at
     * index 0, oauth_token at 1, oauth_verifier at 2. The part before '?' is not compared here.
     */
    public void testCallbackRedirect01b() throws Exception {
        String callbackLocation = "http://test.com/callback?foo=bar";
        
        String authorizationUrl = getAuthorizationUrl(callbackLocation);
        String authorizeWithCallback = addParamToQuery(authorizationUrl, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        String oauthTokenValue = matcher.group(1);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            // Extract parameters
            URI location = new URI(locationHeader.getValue());
            List<NameValuePair> queryParms = URLEncodedUtils.parse(location, "UTF-8");
            assertEquals("oauth_token name/redirect", "oauth_token", queryParms.get(1).getName());
            assertEquals("oauth_token value/redirect", oauthTokenValue, queryParms.get(1).getValue());
            assertEquals("oauth_verifier name/redirect", "oauth_verifier", queryParms.get(2).getName());
        } finally {
            method.releaseConnection();
        }
    }

    
    /**
     * No callback given anywhere: posting authorize=true must give 200 and no redirect, since
     * there is nowhere to send the user.
     */
    public void testNoCallback() throws Exception {
        String authorize = addParamToQuery(authorizeURL, "authorize", "true");
        authorize = getHostRelativeURI(authorize);
        
        PostMethod method = new PostMethod(authorize);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 200, result);
        } finally {
            method.releaseConnection();
        }
    }
    
    /**
     * "oob" is the out-of-band callback value sent during the token request. Authorizing must give
     * 200, not a redirect to "oob". Only the status is checked.
     */
    public void testNoCallback01a() throws Exception {
        String callbackLocation = "oob"; // Out of Band
        
        String authorizationUrl = getAuthorizationUrl(callbackLocation);
        String authorizeWithCallback = addParamToQuery(authorizationUrl, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 200, result);
        } finally {
            method.releaseConnection();
        }
    }
    
    /**
     * Sends the same authorize POST twice on one method object without releasing it in between.
     * Both calls must give 200, so authorizing a token a second time must not fail.
     */
    public void testIE8Behavior() throws Exception {
        String authorize = addParamToQuery(authorizeURL, "authorize", "true");
        authorize = getHostRelativeURI(authorize);
        
        PostMethod method = new PostMethod(authorize);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 200, result);
            // Doing it again should be ok.
            result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 200, result);
        } finally {
            method.releaseConnection();
        }
    }
    
/**
 * Sets the consumer's display name as an admin, then GETs the authorize URL without authorize=true
 * and expects that page to show the name. A new UUID value each run means a match cannot come from
 * a name left by an earlier run.
 */
public void testConsumerName() throws Exception {
String consumerName = UUID.generate().getUuidValue();
// The name is URL-encoded as UTF-8 and the consumer key is appended as is. The call runs as
// TestJazzAdmin1, apart from the test's own user.
HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerName?name=" + URLEncoder.encode(consumerName, "UTF-8") + "&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
try {
 assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
} finally {
 // Releases the admin call's connection in finally, so a failed status assertion does not leave it
 // held.
 setTrustedResult.releaseConnection();
}

// No authorize=true here, so the server returns its authorization page, which the test searches
// for the name.
String authorize = getHostRelativeURI(authorizeURL);
GetMethod method = new GetMethod(authorize);
        method.setFollowRedirects(false);
try {
    int result = executeMethodWithAuthorization(method, true);
    assertEquals("HTTP status", 200, result);
    String response = method.getResponseBodyAsString();
 assertTrue("Response contains consumer name", response.contains(consumerName));
} finally {
    method.releaseConnection();
}


    }
/**
 * Same flow as testConsumerName, but the name holds XML markup. The page must contain the name in
 * the form XMLEscapeUtil.convert produces, so the name has to be escaped when the page is
 * rendered.
 */
public void testConsumerNameWithXMLCharacters() throws Exception {
String consumerName = "<xml-characters/>";
HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerName?name=" + URLEncoder.encode(consumerName, "UTF-8") + "&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
try {
 assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
} finally {
 setTrustedResult.releaseConnection();
}
String authorize = getHostRelativeURI(authorizeURL);
GetMethod method = new GetMethod(authorize);
        method.setFollowRedirects(false);
try {
    int result = executeMethodWithAuthorization(method, true);
    assertEquals("HTTP status", 200, result);
    String response = method.getResponseBodyAsString();
 String escapedString = XMLEscapeUtil.convert(consumerName);
 assertTrue("Response contains consumer name", response.contains(escapedString));
} finally {
    method.releaseConnection();
}
    }

/**
 * Registers the consumer as a friend application with internal=false, then uses a callback under
 * that application's public URI. After the consumer is marked trusted, a plain GET with no
 * authorize flag must redirect straight to the callback with the token. No whitelist is set in
 * this case.
 */
public void testTrustedAuthorizationBehavior01() throws Exception {
        try {
 FriendsClient.RegisteredApp app = registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);

 // The callback extends the registered public URI by one path segment, so it matches by prefix and
 // not exactly.
 String callbackLocation=app.getPublicUri() + "/anotherSegment";
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
 assertTrue(matcher.find());
 // group(0) is taken here because the expected Location is built as callback + "?" +
 // "oauth_token=...".
 String oauthTokenParam = matcher.group(0);
 
 // The consumer is marked trusted after the token was issued in setUp and before the authorize
 // request, so the trust check happens when the authorize request is handled.
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // Now that the consumer is trusted, make sure we get a redirect back to the callback URL
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 302, result);
  Header locationHeader = method.getResponseHeader("Location");
  assertNotNull("Location header", locationHeader);
  assertEquals("Location value", callbackLocation + "?" + oauthTokenParam, locationHeader.getValue());
 } finally {
  method.releaseConnection();
 }
        } finally {
            // Clears the friends configuration even when an assertion fails, so later tests do not
            // inherit the registration.
            clearRegisteredApps();
        }
}

/**
 * Trusted consumer with the callback sent during the token request and no friend registration or
 * whitelist. The GET must give 302 to the exact callback base, with oauth_token at index 0 and
 * oauth_verifier at index 1.
 */
public void testTrustedAuthorizationBehavior01a() throws Exception {
 String callbackLocation = "http://test.com/callback";
    
 String authorizationUrl = getAuthorizationUrl(callbackLocation);
 // The authorize flag is never added. The URL holds only what the token request returned.
 authorizationUrl = getHostRelativeURI(authorizationUrl);
 Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizationUrl);
 assertTrue(matcher.find());
 String oauthTokenValue = matcher.group(1);
 
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // Now that the consumer is trusted, make sure we get a redirect back to the callback URL
 GetMethod method = new GetMethod(authorizationUrl);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 302, result);
  Header locationHeader = method.getResponseHeader("Location");
  assertNotNull("Location header", locationHeader);
  // Extract the URL and checking everything *before* the '?'
  URI location = new URI(locationHeader.getValue());
  String locationStr = location.toString();
  locationStr = locationStr.substring(0, locationStr.indexOf('?'));
  assertEquals("Location value basename", callbackLocation, locationStr);
  // Extract parameters
  List<NameValuePair> queryParms = URLEncodedUtils.parse(location, "UTF-8");
  assertEquals("oauth_token name/redirect", "oauth_token", queryParms.get(0).getName());
  assertEquals("oauth_token value/redirect", oauthTokenValue, queryParms.get(0).getValue());
  assertEquals("oauth_verifier name/redirect", "oauth_verifier", queryParms.get(1).getName());
 } finally {
  method.releaseConnection();
 }

}

/**
 * Registered, trusted consumer, but the callback is under neither the application's URI nor a
 * whitelist entry. The server must show the approve/deny page (200 with the "OAuth Consumer
 * Authorization" text) rather than redirect.
 */
public void testTrustedAuthorizationBehavior01b() throws Exception {
        try {
 registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);
 
 String callbackLocation = "http://test.com/callback";
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // The app is not in the whitelist, make sure we get the approve/deny page.
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 200, result);
  String response = method.getResponseBodyAsString();
  // Look for the approve/deny page.
  assertTrue(response.contains("OAuth Consumer Authorization"));
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
        }

}

/**
 * The whitelist contains the exact callback URI. A registered, trusted consumer must then get a
 * 302 straight to that callback with the token. Both the registration and the whitelist are undone
 * in finally.
 */
public void testTrustedAuthorizationBehavior01c() throws Exception {
        try {
 String callbackUri = "http://test.com/callback";
 // Set before registration and before the trust flag, so all three are in place when the authorize
 // GET is sent.
 setTrustedAuthWhitelist(new String[] {"http://foo.com/foo", "http://bar.com/bar", callbackUri});
 registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackUri);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
 assertTrue(matcher.find());
 String oauthTokenParam = matcher.group(0);
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // The callback URL is in the whitelist, make sure we get a redirect back to the callback URL
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 302, result);
  Header locationHeader = method.getResponseHeader("Location");
  assertNotNull("Location header", locationHeader);
  assertEquals("Location value", callbackUri + "?" + oauthTokenParam, locationHeader.getValue());
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
            clearTrustedAuthWhitelist();
        }
}

public void testTrustedAuthorizationBehavior01c_1() throws Exception {
        try {
 String callbackUri = "http://test.com/callback";
 setTrustedAuthWhitelist(new String[] {"http://foo.com/foo", "http://bar.com/bar", "http://test.com/"});
 registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackUri);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
 assertTrue(matcher.find());
 String oauthTokenParam = matcher.group(0);
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // The callback URL is in the whitelist, make sure we get a redirect back to the callback URL
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 302, result);
  Header locationHeader = method.getResponseHeader("Location");
  assertNotNull("Location header", locationHeader);
  assertEquals("Location value", callbackUri + "?" + oauthTokenParam, locationHeader.getValue());
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
            clearTrustedAuthWhitelist();
        }
}

public void testTrustedAuthorizationBehavior01c_2() throws Exception {
        try {
 String callbackUri = "http://test.com/callback";
 setTrustedAuthWhitelist(new String[] {"http://foo.com/foo", "http://bar.com/bar", "http://test.com"});
 registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackUri);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
 assertTrue(matcher.find());
 String oauthTokenParam = matcher.group(0);
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // The callback URL is in the whitelist, make sure we get a redirect back to the callback URL
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 302, result);
  Header locationHeader = method.getResponseHeader("Location");
  assertNotNull("Location header", locationHeader);
  assertEquals("Location value", callbackUri + "?" + oauthTokenParam, locationHeader.getValue());
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
            clearTrustedAuthWhitelist();
        }
}

public void testTrustedAuthorizationBehavior01c_3() throws Exception {
        try {
 String callbackUri = "http://test.com/callback";
 setTrustedAuthWhitelist(new String[] {"http://foo.com/foo", "http://bar.com/bar", callbackUri + "/"});
 registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackUri);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
 assertTrue(matcher.find());
 String oauthTokenParam = matcher.group(0);
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // The callback URL is in the whitelist, make sure we get a redirect back to the callback URL
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 302, result);
  Header locationHeader = method.getResponseHeader("Location");
  assertNotNull("Location header", locationHeader);
  assertEquals("Location value", callbackUri + "?" + oauthTokenParam, locationHeader.getValue());
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
            clearTrustedAuthWhitelist();
        }
}

/**
 * The callback contains a comma, a URI sub-delimiter. The whitelist gets the UriUtil.encode form
 * while oauth_callback gets the raw form, so the match must treat the two forms as equal. The
 * Location must echo the raw callback.
 */
public void testTrustedAuthorizationBehavior01c_4() throws Exception {
        try {
 String callbackUri = "http://test.com/callback,subdelim";
 setTrustedAuthWhitelist(new String[] {"http://foo.com/foo", "http://bar.com/bar", UriUtil.encode(callbackUri)});
 registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackUri);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
 assertTrue(matcher.find());
 String oauthTokenParam = matcher.group(0);
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // The callback URL is in the whitelist, make sure we get a redirect back to the callback URL
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 302, result);
  Header locationHeader = method.getResponseHeader("Location");
  assertNotNull("Location header", locationHeader);
  assertEquals("Location value", callbackUri + "?" + oauthTokenParam, locationHeader.getValue());
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
            clearTrustedAuthWhitelist();
        }
}

/**
 * Whitelist entries share the "/callback" path but name other hosts. The registered, trusted
 * consumer must get the approve/deny page, so the host has to match as well as the path.
 */
public void testTrustedAuthorizationBehavior01d() throws Exception {
        try {
 String callbackLocation = "http://test.com/callback";
 setTrustedAuthWhitelist(new String[] {"http://foo.com/callback", "http://bar.com/callback"});
 registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // The app is not in the whitelist, make sure we get the approve/deny page.
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 200, result);
  String response = method.getResponseBodyAsString();
  // Look for the approve/deny page.
  assertTrue(response.contains("OAuth Consumer Authorization"));
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
            clearTrustedAuthWhitelist();
        }
}

/**
 * Whitelist set and consumer trusted, but never registered as a friend application. The
 * approve/deny page is still expected. The finally clears registered apps only.
 */
public void testTrustedAuthorizationBehavior01e() throws Exception {
        try {
 String callbackLocation = "http://test.com/callback";
 setTrustedAuthWhitelist(new String[] {"http://foo.com/callback", "http://bar.com/callback"});
 // Don't register this consumer
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // The app is not registered, make sure we get the approve/deny page.
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodWithAuthorization(method, true);
  assertEquals("HTTP status", 200, result);
  String response = method.getResponseBodyAsString();
  // Look for the approve/deny page.
  assertTrue(response.contains("OAuth Consumer Authorization"));
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
        }
}

/**
 * Same scenario as testTrustedAuthorizationBehavior01 but executed through executeMethodAsUser
 * with an explicit user name rather than executeMethodWithAuthorization. The 302 and exact
 * Location are expected either way.
 */
public void testTrustedAuthorizationBehavior01f() throws Exception {
        try {
 FriendsClient.RegisteredApp app = registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);

 String callbackLocation=app.getPublicUri() + "/anotherSegment";
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
 assertTrue(matcher.find());
 String oauthTokenParam = matcher.group(0);
 
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // Now that the consumer is trusted make sure we get a redirect back to the callback URL
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodAsUser(method, true, "TestJazzUser1");
  assertEquals("HTTP status", 302, result);
  Header locationHeader = method.getResponseHeader("Location");
  assertNotNull("Location header", locationHeader);
  assertEquals("Location value", callbackLocation + "?" + oauthTokenParam, locationHeader.getValue());
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
        }
}

/**
 * Same scenario as 01c (exact callback in the whitelist), sent through executeMethodAsUser as
 * TestJazzUser1. The redirect to the callback with the token is still expected.
 */
public void testTrustedAuthorizationBehavior01g() throws Exception {
        try {
 String callbackUri = "http://test.com/callback";
 setTrustedAuthWhitelist(new String[] {"http://foo.com/foo", "http://bar.com/bar", callbackUri});
 registerApp(consumer.consumerKey, consumer.consumerSecret, false /*public-app*/);
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackUri);
 authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
 Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
 assertTrue(matcher.find());
 String oauthTokenParam = matcher.group(0);
 HttpMethod setTrustedResult = RestTestHelper.makeRestCall("", "POST", getRepositoryURI() + "service/com.ibm.team.repository.service.internal.oauth.IOAuthRestService/setConsumerTrusted?trusted=true&consumerKey=" + consumer.consumerKey, "TestJazzAdmin1");
 try {
  assertEquals("HTTP status", HttpStatus.SC_OK, setTrustedResult.getStatusCode());
 } finally {
  setTrustedResult.releaseConnection();
 }
 // The callback URL is in the whitelist, make sure we get a redirect back to the callback URL
 GetMethod method = new GetMethod(authorizeWithCallback);
 method.setFollowRedirects(false);
 try {
  int result = executeMethodAsUser(method, true, "TestJazzUser1");
  assertEquals("HTTP status", 302, result);
  Header locationHeader = method.getResponseHeader("Location");
  assertNotNull("Location header", locationHeader);
  assertEquals("Location value", callbackUri + "?" + oauthTokenParam, locationHeader.getValue());
 } finally {
  method.releaseConnection();
 }
        } finally {
            clearRegisteredApps();
            clearTrustedAuthWhitelist();
        }
}

    /**
     * The callback path holds the escape %20. The Location must contain the callback exactly as
     * given, so the server must neither decode it to a space nor encode it again to %2520.
     */
    public void testCallbackNeedsEncoding() throws Exception {
        String callbackLocation = "http://test.com/callback%20callback";
        
        String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
        authorizeWithCallback = addParamToQuery(authorizeWithCallback, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        String oauthTokenParam = matcher.group(0);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            assertEquals("Location value", callbackLocation + "?" + oauthTokenParam, locationHeader.getValue());
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * As testCallbackNeedsEncoding, but the callback is sent during the token request.
     * URI.toString returns the string the URI was built from, so the base check compares the %20
     * form directly.
     */
    public void testCallbackNeedsEncoding01a() throws Exception {
        String callbackLocation = "http://test.com/callback%20callback";
        
        String authorizationUrl = getAuthorizationUrl(callbackLocation);
        String authorizeWithCallback = addParamToQuery(authorizationUrl, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        String oauthTokenValue = matcher.group(1);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            // Extract the URL and checking everything *before* the '?'
            URI location = new URI(locationHeader.getValue());
            String locationStr = location.toString();
            locationStr = locationStr.substring(0, locationStr.indexOf('?'));
            assertEquals("Location value basename", callbackLocation, locationStr);
            // Extract parameters
            List<NameValuePair> queryParms = URLEncodedUtils.parse(location, "UTF-8");
            assertEquals("oauth_token name/redirect", "oauth_token", queryParms.get(0).getName());
            assertEquals("oauth_token value/redirect", oauthTokenValue, queryParms.get(0).getValue());
            assertEquals("oauth_verifier name/redirect", "oauth_verifier", queryParms.get(1).getName());
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * The callback already has a query, so the token must be joined with '&' instead of '?'. For
     * token "abc" the expected Location is "...?param1=val1&param2=val%202&oauth_token=abc", with
     * the existing parameters kept byte for byte.
     */
    public void testCallbackNeedsEncodingWithParams() throws Exception {
        String callbackLocation = "http://test.com/callback%20callback?param1=val1&param2=val%202";
        
        String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
        authorizeWithCallback = addParamToQuery(authorizeWithCallback, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        String oauthTokenParam = matcher.group(0);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            // The '&' here, in contrast with the '?' in the other tests, is what shows the server
            // detected the existing query.
            assertEquals("Location value", callbackLocation + "&" + oauthTokenParam, locationHeader.getValue());
        } finally {
            method.releaseConnection();
        }
    }

    /**
     * The callback with two parameters is sent during the token request. Those parameters take
     * indices 0 and 1, so oauth_token must be at 2 and oauth_verifier at 3.
     */
    public void testCallbackNeedsEncodingWithParams01a() throws Exception {
        String callbackLocation = "http://test.com/callback%20callback?param1=val1&param2=val%202";
        
        String authorizationUrl = getAuthorizationUrl(callbackLocation);
        String authorizeWithCallback = addParamToQuery(authorizationUrl, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        String oauthTokenValue = matcher.group(1);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            // Extract parameters
            URI location = new URI(locationHeader.getValue());
            List<NameValuePair> queryParms = URLEncodedUtils.parse(location, "UTF-8");
            assertEquals("oauth_token name/redirect", "oauth_token", queryParms.get(2).getName());
            assertEquals("oauth_token value/redirect", oauthTokenValue, queryParms.get(2).getValue());
            assertEquals("oauth_verifier name/redirect", "oauth_verifier", queryParms.get(3).getName());
        } finally {
            method.releaseConnection();
        }
    }

/**
 * param2 holds a run of percent-encoded reserved characters. The redirect must keep the callback
 * exactly, with '&' and the token added, so none of those escapes may be decoded or encoded again.
 */
public void testCallbackHasEncodedReservedCharsInArgs() throws Exception {
        String callbackLocation = "http://test.com/callback%20callback?param1=val1&param2=%24%26%2B%2C%2F%3A%3B%3D%3F%40%7E%2A";
 
 String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
 authorizeWithCallback = addParamToQuery(authorizeWithCallback, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        String oauthTokenParam = matcher.group(0);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            assertEquals("Location value", callbackLocation + "&" + oauthTokenParam, locationHeader.getValue());
        } finally {
            method.releaseConnection();
        }
}

/**
 * Sent during the token request, with the same encoded parameters. Parsing splits only on real '&'
 * characters, so the escaped characters stay inside param2 and the token and verifier stay at
 * indices 2 and 3.
 */
public void testCallbackHasEncodedReservedCharsInArgs01a() throws Exception {
        String callbackLocation = "http://test.com/callback%20callback?param1=val1&param2=%24%26%2B%2C%2F%3A%3B%3D%3F%40%7E%2A";
 
 String authorizationUrl = getAuthorizationUrl(callbackLocation);
 String authorizeWithCallback = addParamToQuery(authorizationUrl, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        String oauthTokenValue = matcher.group(1);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            // Extract parameters
            URI location = new URI(locationHeader.getValue());
            List<NameValuePair> queryParms = URLEncodedUtils.parse(location, "UTF-8");
            assertEquals("oauth_token name/redirect", "oauth_token", queryParms.get(2).getName());
            assertEquals("oauth_token value/redirect", oauthTokenValue, queryParms.get(2).getValue());
            assertEquals("oauth_verifier name/redirect", "oauth_verifier", queryParms.get(3).getName());
        } finally {
            method.releaseConnection();
        }
}

/**
 * One path segment of the callback embeds another URL in fully percent-encoded form, with no
 * literal '?'. The server must append "?oauth_token=..." and must not decode the encoded slashes
 * or colons.
 */
public void testCallbackContainsEscapedURL() throws Exception {
     String callbackLocation = "https://127.0.0.1:9443/jazz/_proxy/https%3A%2F%2Flocalhost%3A9444%2Fjazz%2Fservice%2Fcom.ibm.team.repository.service.internal.ILicenseAdminRestService%2FlicenseInfo";
 
 	String authorizeWithCallback = addParamToQuery(authorizeURL, "oauth_callback", callbackLocation);
 	authorizeWithCallback = addParamToQuery(authorizeWithCallback, "authorize", "true");
        authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
        Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
        assertTrue(matcher.find());
        String oauthTokenParam = matcher.group(0);
        
        PostMethod method = new PostMethod(authorizeWithCallback);
        method.setFollowRedirects(false);
        try {
            int result = executeMethodWithAuthorization(method, true);
            assertEquals("HTTP status", 302, result);
            Header locationHeader = method.getResponseHeader("Location");
            assertNotNull("Location header", locationHeader);
            assertEquals("Location value", callbackLocation + "?" + oauthTokenParam, locationHeader.getValue());
        } finally {
            method.releaseConnection();
        }
}
/**
 * Sent during the token request. Because the embedded URL is encoded, the first literal '?' in the
 * Location is the one the server adds, so cutting there gives back the callback unchanged.
 */
public void testCallbackContainsEscapedURL01a() throws Exception {
    String callbackLocation = "https://127.0.0.1:9443/jazz/_proxy/https%3A%2F%2Flocalhost%3A9444%2Fjazz%2Fservice%2Fcom.ibm.team.repository.service.internal.ILicenseAdminRestService%2FlicenseInfo";

    String authorizationUrl = getAuthorizationUrl(callbackLocation);
    String authorizeWithCallback = addParamToQuery(authorizationUrl, "authorize", "true");
    authorizeWithCallback = getHostRelativeURI(authorizeWithCallback);
    Matcher matcher = EXTRACT_OAUTH_TOKEN.matcher(authorizeWithCallback);
    assertTrue(matcher.find());
    String oauthTokenValue = matcher.group(1);

    PostMethod method = new PostMethod(authorizeWithCallback);
    method.setFollowRedirects(false);
    try {
        int result = executeMethodWithAuthorization(method, true);
        assertEquals("HTTP status", 302, result);
        Header locationHeader = method.getResponseHeader("Location");
        assertNotNull("Location header", locationHeader);
                // Extract the URL and checking everything *before* the '?'
                URI location = new URI(locationHeader.getValue());
                String locationStr = location.toString();
                locationStr = locationStr.substring(0, locationStr.indexOf('?'));
                assertEquals("Location value basename", callbackLocation, locationStr);
                // Extract parameters
                List<NameValuePair> queryParms = URLEncodedUtils.parse(location, "UTF-8");
                assertEquals("oauth_token name/redirect", "oauth_token", queryParms.get(0).getName());
                assertEquals("oauth_token value/redirect", oauthTokenValue, queryParms.get(0).getValue());
                assertEquals("oauth_verifier name/redirect", "oauth_verifier", queryParms.get(1).getName());
            } finally {
                method.releaseConnection();
            }
}

        /**
         * Registers key and secret as a friend application through the root services URL, using
         * TestJazzAdmin1's credentials, and returns the record so callers can read its public URI.
         * The connection is closed before the null check, and a null result fails the calling
         * test.
         */
        private FriendsClient.RegisteredApp registerApp(String key, String secret, boolean internal) throws Exception {
                final String TEST_USER_NAME = "TestJazzAdmin1";
                ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(
                            getRepositoryURI());
                teamServer.setCredentials(TEST_USER_NAME,"password");
                TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
                FriendsClient friendsClient = new FriendsClient(restClient,getRepositoryURI());
                // The internal flag is passed through as given; every call in this class passes
                // false.
                FriendsClient.RegisteredApp registeredApp = friendsClient.addInternalFriend(friendsClient.getRootServicesUrl(), key, secret, internal);

                teamServer.closeConnections();
                if (registeredApp == null) {
                    fail("Unexpected failure retrieving application id");
                }
                return registeredApp;
        }

    /**
     * Clears the whole friends configuration, not just the application this class registered, so
     * every registration is gone after it runs.
     */
    private void clearRegisteredApps() throws Exception {
        final String TEST_USER_NAME = "TestJazzAdmin1";
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(
                    getRepositoryURI());
        teamServer.setCredentials(TEST_USER_NAME,"password");
        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
        FriendsClient friendsClient = new FriendsClient(restClient,getRepositoryURI());
        friendsClient.clearFriendsConfiguration();

        teamServer.closeConnections();
    }

    /**
     * Replaces the callback whitelist with a one-element array holding an empty string. The
     * finally block closes the admin connection even when the update throws.
     */
    private void clearTrustedAuthWhitelist() throws Exception {
        final String TEST_USER_NAME = "TestJazzAdmin1";
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(
                    getRepositoryURI());
        teamServer.setCredentials(TEST_USER_NAME,"password");
        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
        TrustedCallbackConfigClient configClient = new TrustedCallbackConfigClient(restClient,getRepositoryURI());
        try {
            configClient.setAuthorizedCallbacksWhiteList(new String[] { "" });
        } finally {
            teamServer.closeConnections();
        }
    }
    
    /**
     * Replaces the server's whole trusted-callback whitelist with the given entries as
     * TestJazzAdmin1. Callers pair it with clearTrustedAuthWhitelist in a finally block.
     */
    private void setTrustedAuthWhitelist(String[] whitelist) throws Exception {
        final String TEST_USER_NAME = "TestJazzAdmin1";
        ITeamServer teamServer = TeamServerFactory.INSTANCE.newTeamServerFromURL(
                    getRepositoryURI());
        teamServer.setCredentials(TEST_USER_NAME,"password");
        TeamRawRestServiceClient restClient = new TeamRawRestServiceClient((RemoteTeamServer) teamServer);
        TrustedCallbackConfigClient configClient = new TrustedCallbackConfigClient(restClient,getRepositoryURI());
        try {
            configClient.setAuthorizedCallbacksWhiteList(whitelist);
        } finally {
            teamServer.closeConnections();
        }
    }    
    
}
