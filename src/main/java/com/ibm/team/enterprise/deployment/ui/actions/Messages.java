/*
 * Holds localized strings for this package, loaded from the named resource bundle when the class
 * initializes.
 */
package com.ibm.team.enterprise.deployment.ui.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.ui.actions.messages";//$NON-NLS-1$

	/**
	 * NLS fills this from the bundle key of the same name, so the field name must match that key.
	 */
	public static String QueryDeployedPackagesAction_LABEL;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
