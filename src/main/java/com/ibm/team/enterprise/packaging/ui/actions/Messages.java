/*
 * Holds localized strings for the packaging actions. NLS fills each public static field with the
 * value under the same key in the bundle when the class is first loaded.
 */
package com.ibm.team.enterprise.packaging.ui.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle read by the static initializer; its keys must match the
	 * field names below.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.packaging.ui.actions.messages"; //$NON-NLS-1$
	public static String ShowAllPackagesAction_JOB_NAME;
	public static String ShowAllPackagesAction_JOB_UI_UPDATE_NAME;
	public static String ShowAllPackagesAction_LABEL;
	public static String PreviewPackage_BUILD_LABEL;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instances, since the class is only a holder for the static
	 * message fields.
	 */
	private Messages() {
	}
}
