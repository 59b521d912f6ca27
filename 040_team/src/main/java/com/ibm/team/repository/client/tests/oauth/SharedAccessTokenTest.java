/*
 * Checks that an access token obtained through the shared accessor can be used by a second
 * consumer only while the server marks that consumer as trusted. testSharedToken creates the
 * consumer, sets its trust through the provider service and runs the three token steps.
 * assertTrusted then copies the access token and secret into a fresh accessor for that consumer
 * and expects 200. After trust is turned off, the same request must get 401.
 */
package com.ibm.team.repository.client.tests.oauth;

import com.ibm.team.repository.client.internal.TeamRepository;
import com.ibm.team.repository.common.oauth.IOAuthProviderService;

import java.net.URI;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

import org.apache.commons.httpclient.HttpMethod;

public class SharedAccessTokenTest extends AbstractOAuthTest {
	/**
	 * Set by testSharedToken before assertTrusted reads it; assertTrusted builds its accessor from
	 * this consumer.
	 */
	private OAuthConsumer trustedConsumer;

	public SharedAccessTokenTest(final String name, final SigningMethod signingMethod, final OAuthAuthorizationLocation authLocation) {
		super(name, signingMethod, authLocation);
	}
	
	public void testSharedToken() throws Exception {
		trustedConsumer = createConsumer();
		IOAuthProviderService providerService =
			(IOAuthProviderService) ((TeamRepository) repo).getServiceInterface(IOAuthProviderService.class);
		providerService.setConsumerTrust(trustedConsumer.consumerKey, true);
		
		setupAccessorWithRequestToken();
		authorizeAccessorsRequestToken();
		setupAccessorWithAccessToken();
		assertTrusted(200);
		
		providerService.setConsumerTrust(trustedConsumer.consumerKey, false);
		
		assertTrusted(401);
	}
	
	private void assertTrusted(int expectedStatus) throws Exception {
		OAuthAccessor oauthAccessor = new OAuthAccessor(trustedConsumer);
		// Only the token and its secret come from the shared accessor; the consumer key and secret
		// come from trustedConsumer, so the server sees the token being used by a different
		// consumer.
		oauthAccessor.accessToken = accessor.accessToken;
		oauthAccessor.tokenSecret = accessor.tokenSecret;
		
		URI uri = new URI(repo.getRepositoryURI());
		uri = uri.resolve("service/com.ibm.team.repository.service.ITeamServerStatusContentService");
        OAuthMessage message = oauthAccessor.newRequestMessage("GET", uri.toString(), null);
		HttpMethod method = getMethod(message);
		try {
			int result = client.executeMethod(method);
			assertEquals("HTTP status: " + method.getResponseBodyAsString(), expectedStatus, result);
		} finally {
			method.releaseConnection();
		}
	}
}
