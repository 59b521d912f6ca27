/*
 * Defines negative tests shared by the token-endpoint suites. Each test takes a valid signed
 * message from the subclass's getMessage and removes or replaces OAuth parameters with
 * cloneWithout. It may then sign the message again before sending it through getMethod and
 * asserting the HTTP status. Subclasses choose the endpoint by implementing getMessage, and they
 * can adjust expected statuses through the protected hooks. Every test releases its connection in
 * a finally block.
 */
package com.ibm.team.repository.client.tests.oauth;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.HttpMethod;

/**
 * Abstract test for tests related to Request Token and Access Token requests. 
 */
public abstract class AbstractTokenTest extends AbstractOAuthTest {

	public AbstractTokenTest(String name, SigningMethod signingMethod, OAuthAuthorizationLocation authLocation) {
		super(name, signingMethod, authLocation);
	}

	public void testWithoutConsumerKey() throws Exception {
		OAuthMessage message = getMessage();
		// remove the oauth_signature too since oauth_consumer_key is
		// included as part of the signature and we may as well
		// remove it while we're here.
		message = cloneWithout(message, "oauth_consumer_key", "oauth_signature");
		// sign the message to make sure that signing works.
		// don't expect the request to succeed since oauth_consumer_key wasn't
		// provided
		message.sign(accessor);
		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			// The test expects 400 for a missing required parameter. This contrasts with the 401
			// tests below, where the parameters are all present but the signature or consumer
			// fails verification.
			assertEquals("HTTP status", 400, result);
		} finally {
			method.releaseConnection();
		}
	}

	/**
	 * @return an OAuth Message that should be signed and sent to
	 *         client.executeMethod() to fetch the access token.
	 * @throws Exception
	 */
	protected abstract OAuthMessage getMessage() throws Exception;

	public void testInvalidSignature() throws Exception {
		OAuthMessage message = getMessage();

		// sign the message with a bogus secret
		message = cloneWithout(message, "oauth_signature");
		// Same key but a secret that differs from the registered one, so the signature the server
		// recomputes cannot match.
		OAuthConsumer oauthConsumer = new OAuthConsumer(null, consumerKey, consumerSecret + "bogus", provider);
		OAuthAccessor oauthAccessor = new OAuthAccessor(oauthConsumer);
		message.sign(oauthAccessor);

		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 401, result);
		} finally {
			method.releaseConnection();
		}
	}

	public void testUnknownConsumer() throws Exception {
		OAuthMessage message = getMessage();
		message = cloneWithout(message, "oauth_consumer_key", "oauth_signature");

		// Appending a suffix gives a key under which no consumer was registered. The message is
		// signed again, so the key is the only thing under test.
		String newConsumerKey = consumerKey+"unknown";
		message.addParameter("oauth_consumer_key", newConsumerKey);

		// sign the message with a bogus secret with a bogus signature
		OAuthConsumer oauthConsumer = new OAuthConsumer(null, newConsumerKey, consumerSecret + "bogus", provider);
		OAuthAccessor oauthAccessor = new OAuthAccessor(oauthConsumer);
		message.sign(oauthAccessor);

		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 401, result);
		} finally {
			method.releaseConnection();
		}
	}

	public void testTokenUnsigned() throws Exception {
		OAuthMessage message = getMessage();
		// The signature is removed and the message is not signed again, so it reaches the server
		// with no oauth_signature at all.
		message = cloneWithout(message, "oauth_signature");

		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status", 400, result);
		} finally {
			method.releaseConnection();
		}
	}

	public void testMissingTimestamp() throws Exception {
		OAuthMessage message = getMessage();
		message = cloneWithout(message, "oauth_signature", "oauth_timestamp");
		// The message is signed again after the timestamp is removed, so the signature matches the
		// remaining parameters and only the missing timestamp is under test.
		message.sign(accessor);

		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status: "+method.getResponseBodyAsString(), 
					getMissingNonceOrTimestampExpectedStatus(), result);
		} finally {
			method.releaseConnection();
		}
	}

	public void testMissingNonce() throws Exception {
		OAuthMessage message = getMessage();
		message = cloneWithout(message, "oauth_signature", "oauth_nonce");
		message.sign(accessor);

		HttpMethod method = getMethod(message);

		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status: "+method.getResponseBodyAsString(), getMissingNonceOrTimestampExpectedStatus(), result);
		} finally {
			method.releaseConnection();
		}
	}

	protected int getBackwardsTimestampExectedStatus() {
		return signingMethod == SigningMethod.PLAINTEXT ? 200 : 400;
	}

	/**
	 * With PLAINTEXT, the tests expect the server to accept a request that lacks a nonce or
	 * timestamp (200); with any other method they expect 400.
	 */
	protected int getMissingNonceOrTimestampExpectedStatus() {
		return signingMethod == SigningMethod.PLAINTEXT ? 200 : 400;
	}

	protected boolean shouldRunDuplicateNonceSecureTest() {
		return true;
	}


	/**
	 * Copies the parameters in order into a new message with the same method and URL. Every
	 * occurrence of each named parameter is left out, so duplicates are dropped too.
	 */
	OAuthMessage cloneWithout(OAuthMessage message, String... paramsToDrop) throws Exception {
		Set<String> toDrop = new HashSet<String>();
		for (String paramToDrop: paramsToDrop) {
			toDrop.add(paramToDrop);
		}
		List<Map.Entry<String, String>> parameters = message.getParameters();
		List<OAuth.Parameter> newParams = new ArrayList<OAuth.Parameter>(parameters.size());
		for (Map.Entry<String, String> param : parameters) {
			if (!toDrop.contains(param.getKey())) {
				newParams.add(new OAuth.Parameter(param.getKey(), param.getValue()));
			}
		}
		return new OAuthMessage(message.method, message.URL, newParams);
	}
}
