/*
 * Checks nonce tracking in the OAuth Validator. Each test builds a consumer and accessor with a
 * fixed key, secret, token and token secret, signs a GET request with the net.oauth library, and
 * passes it to validateMessage, which records the message's nonce. One test then prunes the stored
 * nonces by time, and the other replays the same signed message to see the reuse rejected.
 */
package com.ibm.team.repository.service.tests.internal.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.internal.tests.distributed.TestableDistributedOperationService;
import com.ibm.team.repository.service.internal.oauth.Validator;

import java.io.IOException;
import java.net.URISyntaxException;

import junit.framework.TestCase;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthException;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;

public class ValidatorTest extends TestCase {

	public void testPrune() throws TeamRepositoryException, IOException, OAuthException, URISyntaxException {

		Validator validator = new Validator(TestableDistributedOperationService.createInMemoryService(false, false), null);
		OAuthConsumer consumer = new OAuthConsumer(null, "consumerKey", "consumerSecret", null);
		OAuthAccessor accessor = new OAuthAccessor(consumer);
		accessor.accessToken = "accessToken";
		accessor.tokenSecret = "tokenSecret";
		OAuthMessage request = accessor.newRequestMessage("GET", "https://test.com/test", null);
		// Signing adds the OAuth nonce, timestamp and signature parameters that validateMessage
		// checks.
		request.sign(accessor);
		validator.validateMessage(request, accessor);
		// Nonces are counted per consumer key and access token pair, so here the key is
		// "consumerKey-accessToken".
		String key = consumer.consumerKey + "-" + accessor.accessToken;
		assertEquals("nonce count before prune", 1, validator.getNonceCount(key));
		// Passing the current time as the cutoff covers the nonce recorded just above, so the call
		// reports true and the count drops from 1 to 0.
		boolean pruned = validator.prunceNoncesBefore(key, System.currentTimeMillis());
		assertTrue("nonces pruned", pruned);
		assertEquals("nonce count after prune", 0, validator.getNonceCount(key));
	}

	public void testSimple() throws TeamRepositoryException, IOException, OAuthException, URISyntaxException {

		Validator validator = new Validator(TestableDistributedOperationService.createInMemoryService(false, false), null);
		OAuthConsumer consumer = new OAuthConsumer(null, "consumerKey", "consumerSecret", null);
		OAuthAccessor accessor = new OAuthAccessor(consumer);
		accessor.accessToken = "accessToken";
		accessor.tokenSecret = "tokenSecret";
		OAuthMessage request = accessor.newRequestMessage("GET", "https://test.com/test", null);
		request.sign(accessor);
		validator.validateMessage(request, accessor);
		try {
		// Replaying the same signed request carries the same nonce, so this second call must throw
		// with the problem code invalid_used_nonce.
		validator.validateMessage(request, accessor);
			fail("Unsed nonce problem should have been detected");
		} catch (OAuthProblemException exp) {
			assertEquals("Used nonce problem", "invalid_used_nonce", exp.getProblem());
		}

	}

}
