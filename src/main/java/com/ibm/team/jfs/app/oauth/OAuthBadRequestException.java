package com.ibm.team.jfs.app.oauth;

/**
 * The provider found the request malformed (HTTP 400, e.g. oauth_problem parameter_absent or timestamp_refused).
 */
public class OAuthBadRequestException extends OAuthRequestException {

	private static final long serialVersionUID = 1L;

	public OAuthBadRequestException(int statusCode, String message) {
		super(statusCode, message);
	}
}
