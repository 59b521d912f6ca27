/*
 * Binds localized UI strings for the team load package through Eclipse NLS. The static initializer
 * fills each public static String field from the entry of the same name in the properties bundle
 * named by BUNDLE_NAME when the class loads. The fields fall into groups by prefix, one for each
 * UI class that reads them, such as the configuration part, the dialog, the label provider and the
 * section. In the dialog shown here, CONFIGURE_TEAM_LOAD is the title, ERROR_DIALOG_TITLE and
 * JOB_LABEL go to the execution context, and MSG_LOADING_DATA is the busy status.
 */
package com.ibm.team.apt.internal.ide.ui.teamload;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved in this package with locale-specific variants;
	 * field names must match its keys exactly.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.teamload.messages"; //$NON-NLS-1$
	
	/**
	 * Keys for the member area configuration part: labels and browse buttons for project area,
	 * team area, development line, iteration and team members.
	 */
	public static String MemberAreaConfigurationPart_DEV_LINE_BROWSE;
	public static String MemberAreaConfigurationPart_ITERATION_BROWSE;
	public static String MemberAreaConfigurationPart_LABEL_DEV_LINE;
	public static String MemberAreaConfigurationPart_LABEL_ITERATION;
	public static String MemberAreaConfigurationPart_LABEL_PROJECT_AREA;
	public static String MemberAreaConfigurationPart_LABEL_TEAM_AREA;
	public static String MemberAreaConfigurationPart_LABEL_TEAM_MEMBERS;
	public static String MemberAreaConfigurationPart_PROJECT_AREA;
	public static String MemberAreaConfigurationPart_PROJECT_AREA_BROWSE;
	public static String MemberAreaConfigurationPart_TEAM_AREA;
	public static String MemberAreaConfigurationPart_TEAM_AREA_BROWSE;
	
	/**
	 * Dialog keys cover the title, labels, browse and clear actions, the current-iteration
	 * checkbox and the status messages.
	 */
	public static String TeamLoadDialog_LABEL_DISCONNECTED_PROJECT_AREA;
	public static String TeamLoadDialog_CONFIGURE_TEAM_LOAD;
	public static String TeamLoadDialog_BROWSE_ITERATION;
	public static String TeamLoadDialog_BROWSE_PROJECT_AREA;
	public static String TeamLoadDialog_BROWSE_TEAM_AREA;
	public static String TeamLoadDialog_CHECK_CURRENT_ITERATION;
	public static String TeamLoadDialog_CLEAR;
	public static String TeamLoadDialog_ERROR_DIALOG_TITLE;
	public static String TeamLoadDialog_JOB_LABEL;
	public static String TeamLoadDialog_LABEL_ITERATION;
	public static String TeamLoadDialog_LABEL_PROJECT_AREA;
	public static String TeamLoadDialog_LABEL_TEAM_AREA;
	public static String TeamLoadDialog_MSG_DISCONNECTED_PROJECT_AREA;
	public static String TeamLoadDialog_MSG_LOADING_DATA;
	public static String TeamLoadDialog_MSG_SELECT_ITERATION;
	public static String TeamLoadDialog_MSG_SELECT_TEAM_AREA;
	
	/**
	 * Single key used by the label provider.
	 */
	public static String TeamLoadLabelProvider_UTIL_MEASUREMENT_STRING;
	
	/**
	 * Section keys cover actions, hints, job and monitor names, teasers, error texts and the
	 * refresh interval menu entries.
	 */
	public static String TeamLoadSection_CONFIGURE_ACTION_LABEL;
	public static String TeamLoadSection_CONFIGURE_ACTION_NO_PROJECT_AREA_DETAIL;
	public static String TeamLoadSection_HINT_CONFIGURATION;
	public static String TeamLoadSection_HINT_INVALD_ITERATION;
	public static String TeamLoadSection_JOB_COMPUTE_CONFIGURATION;
	public static String TeamLoadSection_SHOW_WORK_ITEMS_ACTION_LABEL;
	public static String TeamLoadSection_SHOW_IMAGES_LABEL;
	public static String TeamLoadSection_JOB_LOADING_TEAM_LOAD;
	public static String TeamLoadSection_JOB_RUNNING_QUERY;
	public static String TeamLoadSection_JOB_UPDATE_TEAM_LOAD;
	public static String TeamLoadSection_MONITOR_UPDATE_TEAM_LOAD;
	public static String TeamLoadSection_MSG_LOADING;
	public static String TeamLoadSection_MSG_NOT_CONNECTED;
	public static String TeamLoadSection_NO_CURRENT_ITERATION;
	public static String TeamLoadSection_NO_READ_ACCESS_LICENSE;
	public static String TeamLoadSection_JOB_ADOPTING_WORK_ITEM;
	public static String TeamLoadSection_QUERY_TITLE;
	public static String TeamLoadSection_TEASER_CURRENT_ITERATION;
	public static String TeamLoadSection_TEASER_ITERATION;
	public static String TeamLoadSection_CONFIGURE_ACTION_NO_PROJECT_AREA;
	public static String TeamLoadSection_TEASER_NOT_CONNECTED;
	public static String TeamLoadSection_UNKNOWN_ERROR;
	public static String TeamLoadSection_UPDATE_MENU;
	public static String TeamLoadSection_UPDATE_INTERVAL_DISABLE;
	public static String TeamLoadSection_UPDATE_INTERVAL_FREQUENT;
	public static String TeamLoadSection_UPDATE_INTERVAL_NOW;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is never instantiated; all access goes through the static fields.
	 */
	private Messages() {
	}
}
