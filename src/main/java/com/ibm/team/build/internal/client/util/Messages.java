/*
 * Loads localized strings for the util package by filling each public static String field from its
 * matching bundle key.
 */
package com.ibm.team.build.internal.client.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.client.util.messages"; //$NON-NLS-1$
	public static String ContentUtil_RETRIEVING_CONTENT_PROGRESS;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}
}
