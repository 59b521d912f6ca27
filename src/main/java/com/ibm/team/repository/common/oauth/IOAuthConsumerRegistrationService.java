package com.ibm.team.repository.common.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthSecretType;

/**
 * Registers OAuth consumers with keys chosen by the caller.
 */
public interface IOAuthConsumerRegistrationService {

	/**
	 * Registers a consumer with the given key and secret.
	 *
	 * @return the consumer's key
	 */
	String registerConsumer(String consumerKey, OAuthSecretType secretType, String consumerSecret) throws TeamRepositoryException;

	/**
	 * Registers a consumer under a generated key, with its name and whether it is trusted.
	 *
	 * @return the generated key
	 */
	String registerConsumerComplete(OAuthSecretType secretType, String consumerSecret, String consumerName, boolean trusted) throws TeamRepositoryException;
}
