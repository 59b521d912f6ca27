/*
 * Holds the dialog texts; on class load NLS fills each public static field from the bundle entry
 * whose key has the same name.
 */
package com.ibm.team.enterprise.deployment.dialogs;

import org.eclipse.osgi.util.NLS;

/**
 *	<p>Externalized text for this plug-in.</p>
 */
public class Messages extends NLS {
	/**
	 * Bundle base name used to find the properties file.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.dialogs.messages"; //$NON-NLS-1$
	
	public static String QueryDeployedPackagesDialog_DEPLOYMENT_DEFINITION_LABEL;
	public static String QueryDeployedPackagesDialog_PACKAGE_DEFINITION_LABEL;
	public static String QueryDeployedPackagesDialog_BUILD_AGENT_LABEL;
	public static String QueryDeployedPackagesDialog_PACKAGES_LABEL;
	public static String QueryDeployedPackagesDialog_DIALOG_TITLE;
	public static String QueryDeployedPackagesDialog_DIALOG_DESCRIPTION;
	public static String RequestDeployDialog_DESCRIPTION;
	public static String RequestDeployDialog_DIALOG_TITLE;
	public static String RequestDeployDialog_PAGE_TITLE;

	static {
		// Initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class only serves its static fields and is never instantiated.
	 */
	private Messages() {}
}
