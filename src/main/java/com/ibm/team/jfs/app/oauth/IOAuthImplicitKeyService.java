package com.ibm.team.jfs.app.oauth;

import net.oauth.OAuthException;

/**
 * Gives a server's own components OAuth consumer keys and tokens without the user's
 * authorization dance: the component's consumer key and secret, and a request token that is
 * already authorized for a user.
 */
public interface IOAuthImplicitKeyService {

	/** An OAuth consumer key and its secret. */
	public static class KeyAndSecret {

		public final String key;
		public final String secret;

		public KeyAndSecret(String key, String secret) {
			this.key = key;
			this.secret = secret;
		}
	}

	/**
	 * @param componentId the component the consumer stands for
	 * @param userId the user on whose behalf the key is got
	 * @return the consumer key and secret of the component
	 */
	KeyAndSecret getKeyAndSecret(String componentId, String userId) throws OAuthException;

	/**
	 * @return a request token of the consumer that is authorized for the user
	 */
	String getAuthorizedRequestToken(String consumerKey, String userId) throws OAuthException;

	/**
	 * @return an access token of the consumer for the user
	 */
	String getAccessToken(String consumerKey, String userId) throws OAuthException;
}
