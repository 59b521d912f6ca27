/*
 * Holds localized action strings, which are filled from the messages bundle when the class is
 * first loaded.
 */
package com.ibm.team.enterprise.deployment.ui.jfs.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.ui.jfs.actions.messages"; //$NON-NLS-1$

	// Action names
	public static String OpenDeploymentAction_TITLE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {}
}
