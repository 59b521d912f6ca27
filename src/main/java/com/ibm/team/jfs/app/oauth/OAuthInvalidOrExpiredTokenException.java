package com.ibm.team.jfs.app.oauth;

/**
 * HTTP 401: the token is unknown or has expired (oauth_problem invalid_expired_token).
 */
public class OAuthInvalidOrExpiredTokenException extends OAuthRequestException {

	private static final long serialVersionUID = 1L;

	public OAuthInvalidOrExpiredTokenException() {
		super(401, "invalid_expired_token"); //$NON-NLS-1$
	}
}
