package com.ibm.team.repository.common.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;

/**
 * The server's OAuth provider: the consumers registered with it, and what they are allowed.
 */
public interface IOAuthProviderService {

	/**
	 * The key and secret of a consumer.
	 */
	public static final class KeyAndSecret {

		public final String key;

		public final String secret;

		public KeyAndSecret(String key, String secret) {
			this.key = key;
			this.secret = secret;
		}
	}

	/**
	 * Registers a new consumer with the given secret.
	 *
	 * @return the new consumer's key
	 */
	String registerConsumer(OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException;

	/**
	 * @return the key and secret of the consumer the server keeps for the component, registered
	 *         first if there is none yet
	 */
	KeyAndSecret getKeyAndSecret(String componentId) throws TeamRepositoryException;

	/**
	 * @return the key of the consumer the current request is made by, or <code>null</code>
	 */
	String getCurrentConsumer();

	/**
	 * @return the name of the consumer, or <code>null</code> if no consumer has that key
	 */
	String getConsumerName(String consumerKey) throws TeamRepositoryException;

	void setConsumerName(String consumerKey, String consumerName) throws TeamRepositoryException;

	/**
	 * Sets whether the consumer is trusted.
	 */
	void setConsumerTrust(String consumerKey, boolean trusted) throws TeamRepositoryException;

	/**
	 * Lets the consumer act as the given user without asking the user.
	 */
	void setConsumerPreAuthorizationId(String consumerKey, String userId) throws TeamRepositoryException;

	/**
	 * Takes back the consumer's pre-authorization.
	 */
	void unsetConsumerPreAuthorizationId(String consumerKey) throws TeamRepositoryException;

	/**
	 * @return whether the consumer is one the server keeps for itself
	 */
	boolean isConsumerPrivate(String consumerKey) throws TeamRepositoryException;
}
