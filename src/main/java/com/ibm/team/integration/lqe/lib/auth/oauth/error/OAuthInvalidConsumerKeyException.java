/*
 * Thrown on a 401 whose oauth_problem is invalid_consumer_key; the message is the target host,
 * optionally followed by an abbreviated consumer key.
 */
package com.ibm.team.integration.lqe.lib.auth.oauth.error;

public class OAuthInvalidConsumerKeyException extends OAuthUnauthorizedException {

	private static final long serialVersionUID = 5927568334951585012L;

	public OAuthInvalidConsumerKeyException() {
		super();

	}

	public OAuthInvalidConsumerKeyException(String s) {
		super(s);
	}

	public OAuthInvalidConsumerKeyException(String s, Throwable cause) {
		super(s, cause);
	}

}
