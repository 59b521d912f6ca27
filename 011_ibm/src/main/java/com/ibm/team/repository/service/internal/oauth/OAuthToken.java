package com.ibm.team.repository.service.internal.oauth;

import java.io.IOException;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthMessage;
import net.oauth.OAuthProblemException;

/**
 * Common base implementation for OAuth token objects.
 */
abstract class OAuthToken {

    /**
     * Our server-assigned consumer key and the consumer secret.
     * This helps to identify {@link OAuthConsumerRecord} that this token is usable with.
     */
    final String consumerKey;
    final String consumerSecret;
    
    /**
     * The client token and its secret. 
     */
    final String token;
    final String secret;

    /**
     * Either when this token was first issued, or last successful/unsuccessful attempt was made using this token.
     */
    volatile long lastUsed;
    /**
     * When this token was queued up.
     */
    volatile long lastQueued;

    static class OAuthTokenData {
        // we don't remember the AuthorizedContexts on the object when persisting to the store, but must have these
        // additional bits of information.
        String ck;
        String cs;
        String to;
        String se;
        long lu;
        long lq;
    }

    OAuthToken(ImmutableConsumer consumerKey, String token, String secret) {
        // The key and secret are copied out of the consumer, so the token holds them as plain
        // strings.
        this.consumerKey = consumerKey.consumerKey;
        this.consumerSecret = consumerKey.consumerSecret;
        this.token = token;
        this.secret = secret;
        // A new token starts with lastUsed equal to lastQueued.
        lastUsed = lastQueued = System.currentTimeMillis();
    }

    /**
     * Restores a token with its stored timestamps instead of the current time.
     */
    OAuthToken(String consumerKey, String consumerSecret, String token, String secret, long lastQueued, long lastUsed) {
        this.consumerKey = consumerKey;
        this.consumerSecret = consumerSecret;
        this.token = token;
        this.secret = secret;
        this.lastQueued = lastQueued;
        this.lastUsed = lastUsed;
    }

    /**
     * Called by the cache when it's loading an OAuthAccessor.
     */
    abstract OAuthAccessor createAccessor(ImmutableConsumer consumerKey);

    /**
     * Creates the cache key for this token. The base implementation returns <code>null</code>.
     */
    OAuthServiceProvider.CacheKey createCacheKey() {
        // Subtypes may return a cache key; this default gives null.
        return null;
    }

    /**
     * Subtypes can optionally perform additional validation checks on the incoming request
     * based on the token being used. In particular, {@link LeakedAccessToken} does extra nonce checks.
     *
     * This method is allowed to throw an exception.
     */
    void validateMessage(OAuthMessage msg) throws IOException, OAuthProblemException {
    }

    void renew() {
        // Only lastUsed moves; lastQueued keeps the time the token was queued.
        lastUsed = System.currentTimeMillis();
    }
}
