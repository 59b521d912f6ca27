/*
 * Holds localized message strings as static fields; the static initializer has NLS fill each
 * public String field from the bundle entry of the same name.
 */
package com.ibm.team.build.internal.toolkit.utils;

import org.eclipse.osgi.util.NLS;

public class Messages {

	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.toolkit.utils.messages"; //$NON-NLS-1$
	
	public static String VersionFileUtils_UNABLE_TO_OPEN_VERSION_FILE_AT_PATH;

	public static String VersionFileUtils_UNABLE_TO_FIND_PROPERTY_IN_VERSION_FILE;
	
	// the constructor
	private Messages() {
	}
	
	static {
		// initialize resource bundles
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

}
