/*
 * Holds the build properties strings. NLS fills each public static field from the entry of the
 * same name in the bundle given by BUNDLE_NAME when the class is first loaded, and the private
 * constructor prevents instances.
 */
package com.ibm.team.build.internal.ui.editors.result.properties;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.result.properties.messages"; //$NON-NLS-1$

	public static String BuildPropertiesContributionProvider_NO_REQUEST;
	public static String BuildPropertiesContributionProvider_SUMMARY_TEXT;
	public static String BuildPropertiesContributionProvider_SUMMARY_TITLE;
	public static String BuildPropertiesContributionProvider_TAB_TEXT;
	public static String BuildPropertiesPage_DESCRIPTION;
	public static String BuildPropertiesPage_NO_PROPERTIES;
	public static String BuildPropertiesPage_SECTION_TITLE;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
