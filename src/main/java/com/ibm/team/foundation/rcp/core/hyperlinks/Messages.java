/*
 * Supplies localized message strings for the hyperlink classes; Eclipse NLS fills each public
 * static String field below from the bundle entry with the same key.
 */
package com.ibm.team.foundation.rcp.core.hyperlinks;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings("nls")
class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.foundation.rcp.core.hyperlinks.messages"; //$NON-NLS-1$

	/**
	 * Field names must match bundle keys exactly, since NLS binds them by name when the class
	 * loads.
	 */
	public static String HyperlinkHandler_OPENING_URIS;
	public static String Hyperlinks_COULD_NOT_FIND_HYPERLINK_HANDLER;
	public static String Hyperlinks_MULTIPLE_RESULTS;
	public static String Hyperlinks_OPENING;
	public static String Hyperlinks_OPENING_HYPERLINK;
	
	static{
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
