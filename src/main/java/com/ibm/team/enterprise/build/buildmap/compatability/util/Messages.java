/*
 * Holds localized message strings: when the class loads, NLS reads the named bundle and fills each
 * public static String field whose name matches a key.
 */
package com.ibm.team.enterprise.build.buildmap.compatability.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.build.buildmap.compatability.util.messages"; //$NON-NLS-1$
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}

	public static String BuildMapConversionUtil_WorkItemsError;
	public static String Migration_ChangeEvent_Title;
	public static String Migration_ChangeEvent_Title_starting;
	public static String Migration_ChangeEvent_Title_ending;
	public static String Migration_ChangeEvent_Desc_starting;
	public static String Migration_ChangeEvent_Desc_ending;
	/**
	 * Bound with the rejected query text as its argument.
	 */
	public static String QueryNotSupported;
}
