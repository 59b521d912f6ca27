package com.ibm.team.repository.provision;

/**
 * Settings of the server's authentication that the services and servlets share.
 */
public class AuthHelper {

	/**
	 * The system property that turns the secure attribute of the server's cookies off (for a
	 * server reached over plain http); the servlet bridge reads the same property before it adds
	 * its Strict-Transport-Security header.
	 */
	private static final String DISABLE_SECURE_MODE_FOR_COOKIES = "com.ibm.team.jfs.app.oauth.OAuthHelper.disableSecureCookies"; //$NON-NLS-1$

	private AuthHelper() {
		// static members only
	}

	/**
	 * @return whether the cookies the server sets are marked secure (sent over https only): true
	 *         unless the system property {@value #DISABLE_SECURE_MODE_FOR_COOKIES} is "true"
	 */
	public static boolean shouldUseSecureModeForCookies() {
		return !Boolean.valueOf(System.getProperty(DISABLE_SECURE_MODE_FOR_COOKIES, "false")).booleanValue(); //$NON-NLS-1$
	}
}
