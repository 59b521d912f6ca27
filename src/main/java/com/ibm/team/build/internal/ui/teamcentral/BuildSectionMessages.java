/*
 * Holds the build section's translatable strings. The static block binds each public static String
 * field to the entry with the same key in the properties bundle named by BUNDLE_NAME, using
 * NLS.initializeMessages.
 */
package com.ibm.team.build.internal.ui.teamcentral;

import org.eclipse.osgi.util.NLS;

public class BuildSectionMessages extends NLS {
	/**
	 * The bundle name must match the path of the properties file that holds these keys.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.teamcentral.BuildSectionMessages";//$NON-NLS-1$

	/**
	 * Field names are the bundle keys, so renaming a field needs the same change in the properties
	 * file.
	 */
	public static String BuildEventSection2_HEADER_TEXT;
	public static String BuildEventSection2_REFRESH_MENU_ITEM_TEXT;
	/**
	 * Used both as the fetch job name and as the placeholder row that getElements shows before the
	 * first fetch ends.
	 */
	public static String BuildEventSectionContentProvider_FETCH_JOB_NAME;
	public static String BuildEventSectionContentProvider_ERRORS_DURING_FETCH;
	public static String BuildEventSectionContentProvider_ERRORS_DURING_FETCH_FROM_REPOSITORY_X;
	public static String BuildSection_ADD_BUILDS_ACTION_TEXT;
	public static String BuildSection_REMOVE_BUILD_ACTION_NAME;
	public static String BuildSection_UPDATE_REFRESH_ACTION_NAME;
	public static String BuildSectionContentProvider_CALCULATE_FAILING_BUILDS_JOB_NAME;
	public static String BuildSectionConfigureRefreshDialog_CONFIGURE_REFRESH_DIALOG_TITLE;
	public static String BuildSectionConfigureRefreshDialog_CONFIGURE_REFRESH_DIALOG_TEXT;
	public static String FetchSelectedBuildsStrategy_NULL_HANDLES;
	public static String BuildResultChangeEventViewUIAdvisor_displayName;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, BuildSectionMessages.class);
		new BuildSectionMessages();
	}

	private BuildSectionMessages() {
	}
}
