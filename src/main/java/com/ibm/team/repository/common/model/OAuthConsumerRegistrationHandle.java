package com.ibm.team.repository.common.model;

/**
 * A reference to the registration of an OAuth consumer.
 */
public interface OAuthConsumerRegistrationHandle extends SimpleItemHandle {
}
