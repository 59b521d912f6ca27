/*
 * Answers whether the agent knows a given OAuth callback URL.
 */
package com.ibm.team.repository.service.internal.oauth;

public interface IOAuthConsumersAgent {
    boolean isKnownCallbackUrl(String callbackUrl);
}
