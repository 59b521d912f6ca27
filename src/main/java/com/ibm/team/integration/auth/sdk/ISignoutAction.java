package com.ibm.team.integration.auth.sdk;

import javax.servlet.http.HttpServletRequest;

/**
 * What the application does when a user is signed out.
 */
public interface ISignoutAction {

	/**
	 * @param jsaPrincipal the user who is signed out
	 * @param request the request of the sign-out, or null when the sign-out comes from the
	 *            authorization server (the user is no longer signed in there)
	 */
	void signoutAction(IJsaPrincipal jsaPrincipal, HttpServletRequest request);
}
