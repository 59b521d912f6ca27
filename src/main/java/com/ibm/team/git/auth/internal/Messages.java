/*
 * Loads the GitOAuthHelper message fields from the com.ibm.team.git.auth.internal.messages bundle
 * through Eclipse NLS.
 */
package com.ibm.team.git.auth.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.git.auth.internal.messages"; //$NON-NLS-1$
	public static String GitOAuthHelper_1;
	public static String GitOAuthHelper_2;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
