/*
 * Signals a 401 response whose oauth_problem is signature_invalid; the OAuth error handler throws
 * it with no message or cause.
 */
package com.ibm.team.integration.lqe.lib.auth.oauth.error;

public class OAuthInvalidSignatureException extends OAuthUnauthorizedException {

	private static final long serialVersionUID = -1837649047010298772L;

	public OAuthInvalidSignatureException() {
		super();
	}

	public OAuthInvalidSignatureException(String s, Throwable cause) {
		super(s, cause);
	}

	public OAuthInvalidSignatureException(String s) {
		super(s);
	}
}
