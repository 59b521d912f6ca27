package com.ibm.team.integration.auth.sdk;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request whose authentication failed with an {@link AuthenticatorException}.
 */
public interface IAuthenticatorExceptionHandler {

	void handleAuthenticatorException(AuthenticatorException e, HttpServletRequest request, HttpServletResponse response);
}
