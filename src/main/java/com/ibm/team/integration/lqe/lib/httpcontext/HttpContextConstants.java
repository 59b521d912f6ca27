package com.ibm.team.integration.lqe.lib.httpcontext;

import java.security.Principal;

/**
 * Values shared by the HTTP context factories.
 */
public final class HttpContextConstants {

	/**
	 * The user that stands for the server itself, authenticating with its client credentials.
	 * Factories compare it by reference; it is the same instance as
	 * {@link IHttpContextFactory#CLIENT_CREDS_USER}.
	 */
	public static final Principal CLIENT_CREDS_USER = IHttpContextFactory.CLIENT_CREDS_USER;

	private HttpContextConstants() {
	}
}
