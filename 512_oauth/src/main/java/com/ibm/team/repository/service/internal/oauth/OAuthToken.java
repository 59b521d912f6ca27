package com.ibm.team.repository.service.internal.oauth;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;

/**
 * OAuthToken is the abstract data structure representation of a token. It
 * holds the consumer key and secret together with the token and its secret.
 */
abstract class OAuthToken {

    final String consumerKey;
    final String consumerSecret;
    final String token;
    final String secret;

    /*
     * lastUsed is the time at which the token was last used.
     * 
     * lastQueued is the time at which the token was last queued.
     */
    volatile long lastUsed;
    volatile long lastQueued;

    OAuthToken(ImmutableConsumer consumer, String token, String secret) {
        this.consumerKey = consumer.consumerKey;
        this.consumerSecret = consumer.consumerSecret;
        this.token = token;
        this.secret = secret;
        this.lastUsed = lastQueued = System.currentTimeMillis();
    }

    abstract OAuthAccessor createAccessor(ImmutableConsumer consumerToken);

    void renew() {
        this.lastUsed = System.currentTimeMillis();
    }

    void validateMessage(OAuthMessage request) throws OAuthProblemException {
        /*
         * allow any implementation to enhance the validation process as needed
         * by default it is assumed there is no extra validation needed beyond
         * standard use of accessor
         */
    }

    /**
     * Creates a cache key for the token associated with this instance
     * 
     * @return CacheKey or null if the token implementation does not support
     *         unwrapping in the cache.
     */
    OAuthServiceProvider.CacheKey createCacheKey() {
        return null;
    }
}
