package com.ibm.team.jfs.app.oauth;

/**
 * The provider refused the request (HTTP 401, e.g. oauth_problem invalid_used_nonce or token_not_authorized).
 */
public class OAuthUnauthorizedException extends OAuthRequestException {

	private static final long serialVersionUID = 1L;

	public OAuthUnauthorizedException(int statusCode, String message) {
		super(statusCode, message);
	}
}
