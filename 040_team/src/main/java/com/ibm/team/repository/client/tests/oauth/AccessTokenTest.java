/*
 * Runs the shared token-request tests against the access-token endpoint and adds positive and
 * verifier tests. getMessage obtains a fresh request token, authorizes it without a verifier, and
 * builds an access-token request for it, so each test starts from its own authorized token. The
 * verifier tests instead authorize through the verifier call. They then send the access-token
 * request with the returned verifier, without it, or with a random value, and check both the
 * status and the oauth_problem body.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.common.tests.Secure;

import java.util.UUID;

import net.oauth.OAuth;
import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.HttpMethod;

@Secure(userid = "TestJazzUser1")
public class AccessTokenTest extends AbstractTokenTest {

	public AccessTokenTest(String name,
			SigningMethod signingMethod,
			OAuthAuthorizationLocation authLocation) {
		super(name, signingMethod, authLocation);
	}

	@Override
	protected OAuthMessage getMessage() throws Exception {
		// Each call makes a request-token round trip and an authorization call, so each inherited
		// test uses a new request token.
		setupAccessorWithRequestToken();
		authorizeAccessorsRequestToken();
		return accessor.newRequestMessage("POST", provider.accessTokenURL,
				OAuth.newList("oauth_token", accessor.requestToken));
	}

	@Override
	protected boolean shouldRunDuplicateNonceSecureTest() {
		return false;
	}

	@Override
	protected int getBackwardsTimestampExectedStatus() {
		return 200;
	}

	public void testGetAccessToken() throws Exception {
		OAuthMessage message = getMessage();
		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			// The token was authorized without a verifier, and the test expects the exchange to
			// succeed without oauth_verifier.
			assertEquals("HTTP status", 200, result);
		} finally {
			method.releaseConnection();
		}
	}

	public void testGetAccessToken01() throws Exception {
		String callbackUrl = "http://test.com/callback";
		setupAccessorWithRequestToken();

		accessor.setProperty("oauth_callback", callbackUrl);
		String verifier = authorizeAccessorsRequestTokenWithVerifier();
		assertNotNull("Returned oauth_verifier is null", verifier);

		// The token and the returned verifier are both passed as message parameters, so both are
		// covered by the signature.
		OAuthMessage message = accessor.newRequestMessage("POST", 
				provider.accessTokenURL, OAuth.newList(
				"oauth_token", accessor.requestToken, "oauth_verifier", verifier));

		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 200, result);
		} finally {
			method.releaseConnection();
		}
	}

	public void testGetAccessToken02() throws Exception {
		String callbackUrl = "http://test.com/callback";
		setupAccessorWithRequestToken();

		accessor.setProperty("oauth_callback", callbackUrl);
		String verifier = authorizeAccessorsRequestTokenWithVerifier();
		assertNotNull("Returned oauth_verifier is null", verifier);

		// Here we do not include the oauth_verifier parameter on the request
		OAuthMessage message = accessor.newRequestMessage("POST", 
				provider.accessTokenURL, OAuth.newList(
				"oauth_token", accessor.requestToken));

		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			// After an authorization that issued a verifier, the test expects leaving the verifier
			// out to fail with 400 and the body "oauth_problem=parameter_absent".
			assertEquals("HTTP status", 400, result);
			assertEquals("OAuth problem description", "oauth_problem=parameter_absent", method.getResponseBodyAsString().trim());
		} finally {
			method.releaseConnection();
		}
	}

	public void testGetAccessToken03() throws Exception {
		String callbackUrl = "http://test.com/callback";
		setupAccessorWithRequestToken();

		accessor.setProperty("oauth_callback", callbackUrl);
		String verifier = authorizeAccessorsRequestTokenWithVerifier();
		assertNotNull("Returned oauth_verifier is null", verifier);

		// Here we use a random string value for the oauth_verifier
		OAuthMessage message = accessor.newRequestMessage("POST", 
				provider.accessTokenURL, OAuth.newList(
				"oauth_token", accessor.requestToken, 
				"oauth_verifier", UUID.randomUUID().toString()));

		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status: "+method.getResponseBodyAsString(), 400, result);
			// A random UUID is not the issued verifier, so the expected problem is
			// parameter_rejected rather than parameter_absent.
			assertEquals("OAuth problem description", "oauth_problem=parameter_rejected", method.getResponseBodyAsString().trim());
		} finally {
			method.releaseConnection();
		}
	}
}
