/*
 * Holds the localized strings for the JUnit launch actions, filled from the bundle when the class
 * loads.
 */
package com.ibm.team.build.internal.java.ui.junit;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.java.ui.junit.messages"; //$NON-NLS-1$

	public static String AbstractJUnitLaunchActionDelegate_TYPE_NOT_FOUND;

    public static String AbstractJUnitLaunchActionDelegate_ERROR_TITLE;

    public static String AbstractJUnitLaunchActionDelegate_ERROR_OPENING_TYPE;

	static {
		// Assigns each public static field from the bundle key with the same name.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	    // hide constructor
	}
}
