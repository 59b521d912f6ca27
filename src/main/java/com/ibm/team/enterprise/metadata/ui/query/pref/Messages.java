/*
 * Holds localized labels for the metadata query preference page; NLS.initializeMessages fills each
 * public static String field from the bundle entry with the same key when the class loads.
 */
package com.ibm.team.enterprise.metadata.ui.query.pref;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.ui.query.pref.messages"; //$NON-NLS-1$

	public static String MetadataQueryPreferencePage_STARTUP_MODE;

	public static String MetadataQueryPreferencePage_WARNING_MODE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
