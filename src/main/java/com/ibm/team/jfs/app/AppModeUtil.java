package com.ibm.team.jfs.app;

/**
 * The application's modes. Each is a switch fixed for the life of the JVM, read from a system
 * property that is true only when set to "true" (in any case).
 */
public final class AppModeUtil {

	/**
	 * The system property that turns on OpenID Connect authentication.
	 */
	public static final String OIDC_ENABLED_PROPERTY = "com.ibm.team.repository.oidc.enabled"; //$NON-NLS-1$

	/**
	 * The system property that runs the application in transition mode.
	 */
	public static final String TRANSITION_MODE_PROPERTY = "com.ibm.team.repository.transitionMode"; //$NON-NLS-1$

	/**
	 * The system property that has the application delegate authentication.
	 */
	public static final String USE_DELEGATED_AUTHENTICATION_PROPERTY = "com.ibm.team.repository.useDelegatedAuthentication"; //$NON-NLS-1$

	private AppModeUtil() {
		// static methods only
	}

	/**
	 * @return whether users sign in through an OpenID Connect authorization server (single
	 *         sign-on) rather than through the application's own form or basic login
	 */
	public static boolean isOidcEnabled() {
		return Boolean.getBoolean(OIDC_ENABLED_PROPERTY);
	}

	/**
	 * @return whether this is a hybrid application in transition mode: not yet separated from the
	 *         central team server, it answers core integration requests itself and addresses its
	 *         mapped services under the internal service path prefix
	 */
	public static boolean isTransitionModeApplication() {
		return Boolean.getBoolean(TRANSITION_MODE_PROPERTY);
	}

	/**
	 * @return whether the application delegates authentication to the central team server, whatever
	 *         the servlet configuration says
	 */
	public static boolean useDelegatedAuthentication() {
		return Boolean.getBoolean(USE_DELEGATED_AUTHENTICATION_PROPERTY);
	}
}
