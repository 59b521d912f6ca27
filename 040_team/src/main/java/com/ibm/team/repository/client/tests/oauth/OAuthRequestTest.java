/*
 * Drives signed requests against the server status service and checks how the server treats them:
 * a normal GET, a reused request token, an older message sent after a newer one, a POST with a
 * form body, earlier rewritten timestamps and a request sent twice. The private getMessage runs
 * the base class's request-token, authorize and access-token steps only when the shared accessor
 * has no access token yet, and every later message is signed with that same accessor. Each test
 * turns a message into an HttpMethod through getMethod, runs it on the shared client and releases
 * the connection in a finally block.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.tests.Secure;

import java.net.URI;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.PostMethod;

@Secure(userid="TestJazzUser1")
public class OAuthRequestTest extends AbstractTokenTest {

	public OAuthRequestTest(final String name, final SigningMethod signingMethod, final OAuthAuthorizationLocation authLocation) {
		super(name, signingMethod, authLocation);
	}      
	
	@Override
	protected OAuthMessage getMessage() throws Exception {
		return getMessage("GET", null);
	}
	
	/**
	 * The three token steps run only when accessor.accessToken is null, and their order matters:
	 * authorizing needs the request token, and the exchange needs it authorized. The service path
	 * is resolved against the repository URI, so a URI ending in "/jazz/" gives
	 * ".../jazz/service/...", while java.net.URI.resolve would replace the last segment of a URI
	 * without the trailing slash.
	 */
	private OAuthMessage getMessage(String method, Collection<? extends Map.Entry> parameters) throws Exception {
		if (accessor.accessToken == null) {
			setupAccessorWithRequestToken();
			authorizeAccessorsRequestToken();
			setupAccessorWithAccessToken();
		}
		
		URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService");
        return accessor.newRequestMessage(method, uri.toString(), parameters);
	}
	
	public void testMakeOAuthEnabledRequest() throws Exception {
		OAuthMessage message = getMessage();
		HttpMethod method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			// The response body goes into the failure message so that a non-200 answer shows what
			// the server returned.
			assertEquals("HTTP status: " + method.getResponseBodyAsString(), 200, result);
		} finally {
			method.releaseConnection();
		}
	}
	
	public void testAccessTokensAreRemoved() throws Exception {
		// Uses its own accessor instead of the shared one, so the shared accessor's tokens are
		// left as they were.
		OAuthAccessor oauthAccessor = new OAuthAccessor(consumer);

		setupAccessorWithRequestToken(oauthAccessor);
		authorizeAccessorsRequestToken(repo, oauthAccessor);

		// Saved before the exchange because it is needed afterwards, when the test tries to
		// authorize this already exchanged token a second time.
		String requestToken = oauthAccessor.requestToken;
		
		setupAccessorWithAccessToken(oauthAccessor);
		
		URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService");
        OAuthMessage message = oauthAccessor.newRequestMessage("GET", uri.toString(), null);
		HttpMethod method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
			
			// Puts the saved request token back so the second authorize call targets a token that
			// has already been exchanged and used. A TeamRepositoryException is the expected
			// result and falls through to the empty catch.
			oauthAccessor.requestToken = requestToken;

			try {
				authorizeAccessorsRequestToken(repo, oauthAccessor);
				fail("Should not be able to authorize a token after it's been used");
			} catch (TeamRepositoryException e) {
			}
		} finally {
			method.releaseConnection();
		}
	}
	
	public void testMakeOAuthEnabledRequestInThePast() throws Exception {
		// The older message is built first and the newer one two seconds later. Sending the newer
		// one first and then the older one checks that an earlier oauth_timestamp is still
		// accepted after a later one has been seen.
		final OAuthMessage message = getMessage();
		// Wait to ensure the time is different
		Thread.sleep(2000);
		OAuthMessage message2 = getMessage();
		
		HttpMethod method = getMethod(message2);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
		} finally {
			method.releaseConnection();
		}
		
		method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
		} finally {
			method.releaseConnection();
		}
	}
	
	/**
	 * Sends a signed POST request with a form body and expects the server to answer with status 500.
	 */
	public void testMakeOAuthEnabledRequestWithFormBody() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("bodyKey", "bodyValue");
		// The body pair is passed as an OAuth parameter so that it enters the signature base
		// string. The same pair is then set as the request body, so the signed parameters and the
		// sent parameters match.
		OAuthMessage message = getMessage("POST", params.entrySet());
		// The cast on the next line assumes getMethod builds a PostMethod for a POST message; any
		// other type throws ClassCastException there.
		HttpMethod method = getMethod(message);
		((PostMethod)method).setRequestBody(new NameValuePair[]{ new NameValuePair("bodyKey", "bodyValue")});
		try {
			int result = client.executeMethod(method);
			method.getResponseBodyAsString();
			assertEquals("HTTP status", 500, result);
		} finally {
			method.releaseConnection();
		}
	}
	
	/**
	 * A test which shows that we currently allow a timestamp to be using that is in the past.
	 */
	@Secure
	public void testBackwardsTimestamp_secure() throws Exception {
		OAuthMessage message = getMessage();
		
		// OAuth timestamps are whole seconds, so the milliseconds are divided by 1000; for
		// example, 5,000 ms gives 5.
		final long timestamp = System.currentTimeMillis() / 1000;
		
		// Replace timestamp with a known time, and re-sign to ensure the signature is valid
		message = cloneWithout(message, "oauth_signature", "oauth_timestamp");
		message.addParameter("oauth_timestamp", Long.toString(timestamp));
		// Signing after the new timestamp is in place makes the signature cover it. Any rejection
		// then comes from the timestamp check rather than from a signature mismatch.
		message.sign(accessor);
		
		HttpMethod method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
		} finally {
			method.releaseConnection();
		}
		
		// Make sure an earlier timestamp is allowed
		message = getMessage();
		message = cloneWithout(message, "oauth_signature", "oauth_timestamp");
		// timestamp - 100 is 100 seconds earlier than the value that was just accepted.
		message.addParameter("oauth_timestamp", Long.toString(timestamp - 100));
		message.sign(accessor);
		
		method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
		} finally {
			method.releaseConnection();
		}
	}
	
	// TODO this test is disabled
	public void don_not_run_testBackwardsTimestamp() throws Exception {
		OAuthMessage message = getMessage();
		final long timestamp = System.currentTimeMillis() / 1000;
		// Replace timestamp with a known time, and re-sign it to be sure the signature is valid
		message = cloneWithout(message, "oauth_signature", "oauth_timestamp");
		message.addParameter("oauth_timestamp", Long.toString(timestamp));
		message.sign(accessor);
		
		HttpMethod method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status: " + method.getResponseBodyAsString(), 200, result);
		} finally {
			method.releaseConnection();
		}
		
		// Despite its name, this holds an absolute timestamp 100 seconds earlier, not a
		// difference.
		final long differenceInSeconds = timestamp - 100;
		message = getMessage();
		message = cloneWithout(message, "oauth_signature", "oauth_timestamp");
		message.addParameter("oauth_timestamp", Long.toString(differenceInSeconds));
		message.sign(accessor);
		
		method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			// The expected status comes from getBackwardsTimestampExectedStatus in the base class,
			// whereas the secure variant always expects 200.
			assertEquals("HTTP status: " + method.getResponseBodyAsString(), getBackwardsTimestampExectedStatus(), result);
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * Secure test which sends the same signed request twice and expects both to succeed.
	 */
	@Secure
	public void testDuplicateNonce_secure() throws Exception {
		// Returns early and passes without sending anything when the base class says this check
		// should not run.
		if (!shouldRunDuplicateNonceSecureTest()) {
			return;
		}
		
		OAuthMessage message = getMessage();
		
		HttpMethod method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
		} finally {
			method.releaseConnection();
		}
		
		// Executes the same HttpMethod again, so the identical nonce, timestamp and signature are
		// sent a second time.
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
		} finally {
			method.releaseConnection();
		}
	}
	
	private int getDuplicateNonceExpectedStatus() {
		// PLAINTEXT maps to 200 and every other signing method to 401; for example, SHARED_SECRET
		// expects the replayed request to be rejected.
		return signingMethod == SigningMethod.PLAINTEXT? 200 : 401;
	}
	
	// TODO Disabled
	public void don_not_run_testDuplicateNonce() throws Exception {
		OAuthMessage message = getMessage();
		
		HttpMethod method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status: " + method.getResponseBodyAsString(), 200, result);
		} finally {
			method.releaseConnection();
		}
		
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status: " + method.getResponseBodyAsString(), getDuplicateNonceExpectedStatus(), result);
		} finally {
			method.releaseConnection();
		}
	}
	
}
