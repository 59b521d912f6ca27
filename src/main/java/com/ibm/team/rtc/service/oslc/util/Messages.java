/*
 * When the class initializes, fills each public static String field with the same-named message
 * from the messages bundle.
 */
package com.ibm.team.rtc.service.oslc.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

	private static final String BUNDLE_NAME = "com.ibm.team.rtc.service.oslc.util.messages"; //$NON-NLS-1$

	// messages:
	public static String ResourceUtils_IF_MATCH_REQUIRED;
	
	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
		
}
