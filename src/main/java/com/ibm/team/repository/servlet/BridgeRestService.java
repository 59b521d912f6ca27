/*
 * Marks a REST service as requiring authentication and returns null for both its OAuth consumer
 * properties and its discovery URL.
 */
package com.ibm.team.repository.servlet;

import com.ibm.team.jfs.app.RestService;
import com.ibm.team.jfs.app.oauth.OAuthConsumerProperties;

public class BridgeRestService extends RestService {

    public boolean requiresAuthentication() {
        return true;
    }

    /**
     * @deprecated Always returns null
     */
    @Deprecated
    protected OAuthConsumerProperties getOAuthConsumerProperties() {
        return null;
    }

    /**
     * @deprecated Always returns null
     */
    @Deprecated
    protected String getDiscoveryUrl() {
        return null;
    }
}
