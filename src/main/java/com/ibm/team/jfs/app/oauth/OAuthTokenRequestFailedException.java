package com.ibm.team.jfs.app.oauth;

/**
 * A request for a request token or an access token failed with the status code given.
 */
public class OAuthTokenRequestFailedException extends OAuthRequestException {

	private static final long serialVersionUID = 1L;

	public OAuthTokenRequestFailedException(int statusCode, String message) {
		super(statusCode, message);
	}
}
