package com.ibm.team.integration.auth.sdk;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * What the application does once a user has signed in through the authorization code flow.
 */
public interface ISigninAction {

	/**
	 * @param request the request, now carrying the signed-in user
	 * @param response the response to the user agent
	 * @param redirectLocation where the user agent was going before the sign-in
	 */
	void signInSuccessful(HttpServletRequest request, HttpServletResponse response, String redirectLocation);
}
