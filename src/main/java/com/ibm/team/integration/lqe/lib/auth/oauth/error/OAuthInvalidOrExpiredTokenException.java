/*
 * Signals a 401 response whose oauth_problem is invalid_expired_token; the OAuth error handler
 * throws it with no message or cause.
 */
package com.ibm.team.integration.lqe.lib.auth.oauth.error;

public class OAuthInvalidOrExpiredTokenException extends OAuthUnauthorizedException {

	private static final long serialVersionUID = -8665530522175068275L;

	public OAuthInvalidOrExpiredTokenException() {
		super();
	}

	public OAuthInvalidOrExpiredTokenException(String s, Throwable cause) {
		super(s, cause);
	}

	public OAuthInvalidOrExpiredTokenException(String s) {
		super(s);
	}

}
