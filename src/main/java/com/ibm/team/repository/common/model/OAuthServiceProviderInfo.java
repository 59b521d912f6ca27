package com.ibm.team.repository.common.model;

/**
 * An OAuth service provider this server is a consumer of: the realm it protects and the consumer
 * key this server has there.
 */
public interface OAuthServiceProviderInfo {
	String getRealm();

	String getConsumerKey();

}
