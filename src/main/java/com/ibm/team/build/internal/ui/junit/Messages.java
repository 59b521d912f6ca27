package com.ibm.team.build.internal.ui.junit;

import org.eclipse.osgi.util.NLS;

/**
 * Messages to be internationalized for the junit usage.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.junit.messages"; //$NON-NLS-1$
	/**
	 * initializeMessages fills each public static String field from the bundle entry of the same
	 * name, so field names must match the keys in the messages file.
	 */
	public static String AbstractJUnitLaunchActionDelegate_TYPE_NOT_FOUND;
	public static String AbstractJUnitLaunchActionDelegate_ERROR_TITLE;
	public static String AbstractJUnitLaunchActionDelegate_ERROR_OPENING_TYPE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}
}
