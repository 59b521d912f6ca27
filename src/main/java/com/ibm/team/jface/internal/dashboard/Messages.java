/*
 * Loads the dashboard's localized strings: NLS fills each public static field from the entry of
 * the same name in the messages bundle when the class initializes.
 */
package com.ibm.team.jface.internal.dashboard;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.jface.internal.dashboard.messages"; //$NON-NLS-1$
	public static String ErrorSection_CONFIRM_DELETE_SECTION;
	public static String ErrorSection_DELETE_SECTION;
	public static String ErrorSection_ERROR_CREATING_SECTION;
	public static String ErrorSection_ERROR_LOADING_SECTION;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
