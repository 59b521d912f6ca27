package com.ibm.team.jfs.app.oauth;

/**
 * HTTP 401: the provider knows no consumer of the key given (oauth_problem invalid_consumer_key).
 */
public class OAuthInvalidConsumerKeyException extends OAuthRequestException {

	private static final long serialVersionUID = 1L;

	public OAuthInvalidConsumerKeyException() {
		super(401, "invalid_consumer_key"); //$NON-NLS-1$
	}
}
