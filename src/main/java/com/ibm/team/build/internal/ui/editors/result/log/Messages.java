/*
 * Holds the log page's translatable strings. The static block has NLS fill each public static
 * String field from the messages bundle entry whose key matches the field name, so a field must be
 * renamed together with its key. The private constructor leaves the class usable only through its
 * static fields.
 */
package com.ibm.team.build.internal.ui.editors.result.log;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.result.log.messages"; //$NON-NLS-1$

	public static String LogContributionProvider_SUMMARY_TEXT;

	public static String LogContributionProvider_SUMMARY_TITLE;

	public static String LogContributionProvider_PAGE_TITLE;

	public static String LogsPage_SECTION_TITLE;

	public static String LogsPage_SHOW_ERROR_LOGS;

	public static String LogsPage_SHOW_SUCCESSFUL_LOGS;

	public static String LogsPage_SHOW_WARNING_LOGS;

	public static String LogContributionProvider_ONE_LOG;

	public static String LogContributionProvider_MULTIPLE_LOGS;

	public static String LogContributionProvider_NO_LOGS;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}

}
