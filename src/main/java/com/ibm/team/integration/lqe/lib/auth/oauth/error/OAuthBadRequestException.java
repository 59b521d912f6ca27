/*
 * Thrown by the OAuth error handler when a 400 response reports a rejected version, parameter,
 * timestamp or signature method.
 */
package com.ibm.team.integration.lqe.lib.auth.oauth.error;

import org.apache.http.client.HttpResponseException;

public class OAuthBadRequestException extends HttpResponseException {

	private static final long serialVersionUID = 5037792722133303595L;

	public OAuthBadRequestException(String s) {
	    super(400, s);
	}

	public OAuthBadRequestException(String s, Throwable cause) {
	    super(400, s);
	    // The super constructor used here takes no cause, so it is attached afterwards via
	    // initCause.
	    initCause(cause);
	}

}
