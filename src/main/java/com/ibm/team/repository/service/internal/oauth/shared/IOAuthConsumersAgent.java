package com.ibm.team.repository.service.internal.oauth.shared;

/**
 * Recognizes callback URLs that match one of this server's registered consumer names.
 */
public interface IOAuthConsumersAgent {

    /**
     * Tests whether the given callback URL matches a registered consumer name.
     * 
     * @param callbackUrl the callback to test
     * @return true if the callback is recognized as one of our own consumer names
     */
    public abstract boolean isKnownCallbackUrl(String callbackUrl);

}
