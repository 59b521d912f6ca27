/*
 * Base of the OAuth 401 exceptions; the error handler throws it directly for invalid_used_nonce or
 * token_not_authorized, with the status, status line and headers as message.
 */
package com.ibm.team.integration.lqe.lib.auth.oauth.error;

import com.ibm.team.integration.lqe.lib.httpclient.error.HttpUnauthorizedException;

public class OAuthUnauthorizedException extends HttpUnauthorizedException {

	private static final long serialVersionUID = -393603580226205468L;

	public OAuthUnauthorizedException() {
	}

	public OAuthUnauthorizedException(String error) {
		super(error);

	}

	public OAuthUnauthorizedException(String error, Throwable cause) {
		super(error, cause);
	}
}
