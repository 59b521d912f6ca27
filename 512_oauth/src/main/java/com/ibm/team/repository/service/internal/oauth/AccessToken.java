/*
 * Wraps an access token tied to one user and consumer. It builds an OAuth library accessor
 * carrying the token and secret, and a cache key from the consumer key, the user id and the
 * super-user flag.
 */
package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.internal.identity.UserIdentity;

import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;

class AccessToken extends OAuthToken {

    final boolean superUser;
    volatile UserIdentity user;

    AccessToken(UserIdentity user, ImmutableConsumer consumer, String token, String secret) {
	super(consumer, token, secret);
	this.user = user;
	// a user holding four roles is treated as a super user
	this.superUser = user.getRoles().size() == 4;
    }

    @Override
    OAuthAccessor createAccessor(ImmutableConsumer consumer) {
	OAuthConsumer oauth = consumer.createConsumer();
	OAuthAccessor result = new OAuthAccessor(oauth);
	result.accessToken = token;
	result.tokenSecret = secret;
	return result;
    }

    /**
     * The key uses the user id current at call time, while superUser keeps the value computed from
     * the constructor's user.
     */
    @Override
    OAuthServiceProvider.CacheKey createCacheKey() {
	String username = user.getUserId();
	return new OAuthServiceProvider.CacheKey(consumerKey, username, superUser);
    }
}
