package com.ibm.team.repository.service.internal.oauth;

import com.ibm.team.repository.service.internal.identity.UserIdentity;

import net.oauth.OAuthAccessor;

class RequestToken extends OAuthToken {
	final String callbackURL;

	/**
	 * These fields are set after construction, and volatile makes each write visible to threads
	 * that read the token later.
	 */
	volatile UserIdentity approvedUser;
	volatile String verifierCode;

	RequestToken(ImmutableConsumer consumer, String token, String secret, String callbackURL) {
		super(consumer, token, secret);
		this.callbackURL = callbackURL;
	}

	/**
	 * Create an accessor from this token. This call is non-destructive;
	 * any number of accessors may be created from the token state.
	 */
	@Override
	OAuthAccessor createAccessor(ImmutableConsumer consumer) {
		OAuthAccessor result= new OAuthAccessor(consumer.createConsumer());
		result.requestToken= token;
		result.tokenSecret= secret;
		return result;
	}

	/** Test whether this is an OAuth 1.0a request_token */
	boolean is10a() {
		// A token counts as 1.0a only once a verifier code is assigned. A null verifier means it
		// is not 1.0a.
		if(this.verifierCode != null)
			return true;
		else
			return false;
	}

	// no-op
	@Override
	void renew() {
	}
}
