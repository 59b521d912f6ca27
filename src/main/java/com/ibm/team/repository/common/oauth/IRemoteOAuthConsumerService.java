package com.ibm.team.repository.common.oauth;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.OAuthServiceProviderInfo;

/**
 * The OAuth service providers this server is a consumer of, by realm: the consumer key it has
 * with each. A realm is found with or without its trailing slash.
 */
public interface IRemoteOAuthConsumerService {

	/**
	 * @return the consumer key registered for the realm, or null if none
	 * @throws IllegalArgumentException if the realm is null
	 */
	String getConsumerKey(String realm) throws TeamRepositoryException;

	/**
	 * Registers the provider under its realm. The first registration of a realm stays; registering
	 * again does nothing.
	 */
	void register(OAuthServiceProviderInfo provider) throws TeamRepositoryException;
}
