/*
 * Holds the localized strings for the links summary and page, which NLS fills in from the named
 * bundle when the class is first loaded.
 */
package com.ibm.team.build.internal.ui.editors.result.links;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Bundle base name; each public static field is filled from the key of the same name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.result.links.messages"; //$NON-NLS-1$
	public static String LinksContributionProvider_SUMMARY_TITLE;
	public static String LinksContributionProvider_PAGE_TITLE;
	public static String LinksContributionProvider_OTHER_SECTION_TITLE;
	public static String LinksContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS;
	public static String LinksContributionProvider_SUMMARY_TEXT_SINGLE_CONTRIBUTION;
	public static String LinksContributionProvider_SUMMARY_TEXT_NO_CONTRIBUTIONS;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}
}
