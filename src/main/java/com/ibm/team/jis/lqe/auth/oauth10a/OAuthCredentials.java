/*
 * Mutable implementation of IOAuthCredentials: the properties and token given to the constructor
 * can each be replaced later.
 */
package com.ibm.team.jis.lqe.auth.oauth10a;

public class OAuthCredentials implements IOAuthCredentials {
    /**
     * Package-private and unchecked, so code in this package may read or change them directly, and
     * null is stored as given.
     */
    IOAuthProperties _consumer;
    OAuthAccessToken _token;

    public OAuthCredentials(IOAuthProperties consumer, OAuthAccessToken token) {
        _consumer = consumer;
        _token = token;
    }

    @Override
    public OAuthAccessToken getOAuthAccessToken() {
        return _token;
    }

    @Override
    public void setOAuthAccessToken(OAuthAccessToken token) {
        _token = token;
    }

    @Override
    public void setOAuthProperties(IOAuthProperties consumer) {
        _consumer = consumer;
    }

    @Override
    public IOAuthProperties getOAuthProperties() {
        return _consumer;
    }

}
