/*
 * Holds localized strings for the commands package; the static block has NLS fill each public
 * static field from the messages properties bundle by matching keys to field names.
 */
package com.ibm.team.build.internal.ui.commands;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.commands.messages"; //$NON-NLS-1$
	public static String BuildToolitDocHandler_ERROR_TITLE_STRING;
	public static String BuildToolitDocHandler_COMMON_NOT_FOUND;
	public static String BuildToolitDocHandler_BUNDLE_NOT_FOUND;
	public static String BuildToolitDocHandler_DOCFILE_NOT_FOUND;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
