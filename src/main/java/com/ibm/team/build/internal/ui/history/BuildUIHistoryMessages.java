/*
 * Holds localized strings for the build history UI: the static initializer fills each public
 * static String field from the bundle named by BUNDLE_NAME, matching fields to keys by name.
 */
package com.ibm.team.build.internal.ui.history;

import org.eclipse.osgi.util.NLS;

public class BuildUIHistoryMessages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.history.BuildUIHistoryMessages"; //$NON-NLS-1$

	public static String AuditableHistoryLabelProvider_FETCHING_CONTRIBUTOR;
	public static String AuditableHistoryLabelProvider_UNKNOWN_TIME;

	public static String AuditableHistoryPage_COMPUTING;
	public static String AuditableHistoryPage_MODIFIED_BY;
	public static String AuditableHistoryPage_TIME;
	public static String AuditableHistoryPage_COMPARE_PROPERTIES;
	public static String AuditableHistoryPage_COMPARE_TITLE;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, BuildUIHistoryMessages.class);
		new BuildUIHistoryMessages();
	}

	/**
	 * Private so callers cannot create instances and use the fields statically.
	 */
	private BuildUIHistoryMessages() {
	}
}
