/*
 * Holds localized strings loaded through Eclipse NLS; when the class is first loaded, the static
 * block fills each public static field from the bundle named by BUNDLE_NAME.
 */
package com.ibm.team.scm.client;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.scm.client.messages"; //$NON-NLS-1$

	public static String Visibility_0;
	public static String Visibility_1;
	public static String Visibility_2;
	public static String Visibility_3;
	public static String Visibility_TEAM_PRIVATE;
	public static String Visibility_ACCESS_GROUP;
	public static String UNKNOWN_RELATIONSHIP;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
