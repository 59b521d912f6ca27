/*
 * Supplies the localized texts for the synchronized stream view's table, actions, tasks and
 * dialogs. The static initializer hands the bundle name and this class to the Eclipse NLS utility.
 * NLS reads the matching properties file and writes each value into the public static String field
 * whose name equals its key. Callers such as the table columns and the deletion dialog then read
 * the fields directly, since there is no lookup method.
 */
package com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what lets initializeMessages fill these fields by reflection; the class is
 * never instantiated.
 */
public class Messages extends NLS {
	/**
	 * Base name of the properties bundle, resolved as messages.properties in this package, with
	 * locale-specific variants chosen by NLS.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview.messages"; //$NON-NLS-1$

	private Messages() {
		//empty private constructor to prevent instantiation
	}

	/**
	 * Each field name must match a key in the bundle exactly, so renaming a field without renaming
	 * its key leaves the field without its translated text. The fields stay non-final because NLS
	 * assigns them after the class loads.
	 */
	public static String SyncStreamDeletionPromptDialog_DELETE_ACTIVE_SYNCSTREAMS_BUTTON;
	public static String SyncStreamTableColumns_CC_WORKSPACE_VIEW_COLUMN_NAME_MERGEWS;
	public static String SyncStreamTableColumns_CC_WORKSPACE_VIEW_COLUMN_NAME_CCSS;
	public static String SyncStreamTableColumns_CC_WORKSPACE_VIEW_COLUMN_NAME_STATUS;
	public static String SyncStreamView_CANT_DELETE_SYNCSTREAMS_ERROR;
	public static String SyncStreamView_CC_WORKSPACES_FOUND_STATUS_LINE_MSG;
	public static String SyncStreamView_CHANGE_TEAM_AREA_ACTION;
	public static String SyncStreamView_CHANGE_TEAM_AREA_ACTION_TOOLTIP;
	public static String SyncStreamView_CHOOSE_TEAM_AREA_HYPERLINK;
	public static String SyncStreamView_CONFIRM_NUM_DELETE_SYNC_STREAMS_PROMPT;
	public static String SyncStreamView_CONFIRM_SYNC_STREAM_DELETION_DIALOG_TITLE;
	public static String SyncStreamView_DELETE_SYNC_STREAM_ACTION;
	public static String SyncStreamView_DELETE_SYNC_STREAM_ACTION_TOOLTIP;
	public static String SyncStreamView_DELETING_SYNC_STREAMS_TASK;
	public static String SyncStreamView_ERROR_OCCURRED_REFRESHING_SYNC_MODEL_ERROR;
	public static String SyncStreamView_IMPORT_CC_DATA_HYPERLINK;
	public static String SyncStreamView_IMPORT_CC_PROJECTS_ACTION;
	public static String SyncStreamView_IMPORT_CC_PROJECTS_ACTION_TOOLTIP;
	public static String SyncStreamView_LAUNCH_CCSYNC_HELP_HYPERLINK;
	public static String SyncStreamView_MONITORING_SYNC_OP_TASK;
	public static String SyncStreamView_NO_CONN_JAZZ_REPOS_FOUND_STATUS_LINE_MSG;
	public static String SyncStreamView_NO_JAZZ_REPOS_FOUND_STATUS_LINE_MSG;
	public static String SyncStreamView_NO_JAZZ_TEAM_AREA_FOUND_STATUS_LINE_MSG;
	public static String SyncStreamView_OPEN_EDITOR_ACTION;
	public static String SyncStreamView_OPEN_EDITOR_TOOLTIP;
	public static String SyncStreamView_OPEN_LATEST_SYNC_DETAILS_ACTION;
	public static String SyncStreamView_OPEN_LATEST_SYNC_DETAILS_ACTION_TOOLTIP;
	public static String SyncStreamView_OPEN_SYNC_SCHEDULE_ACTION;
	public static String SyncStreamView_OPEN_SYNC_SCHEDULE_ACTION_TOOLTIP;
	public static String SyncStreamView_REFRESH_ACTION;
	public static String SyncStreamView_REFRESH_ACTION_TOOLTIP;
	public static String SyncStreamView_START_SYNC_ENGINE_ACTION;
	public static String SyncStreamView_START_SYNC_ENGINE_TASK;
	public static String SyncStreamView_START_SYNC_ENGINE_TOOLTIP;
	public static String SyncStreamView_START_SYNCENGINES_TASK;
	public static String SyncStreamView_RUN_IMPORT_WIZARD_ACTION;
	public static String SyncStreamView_RUN_IMPORT_WIZARD_ACTION_TOOLTIP;
	public static String SyncStreamView_SETUP_NO_TEAM_AREA_CHOSEN_MSG_LABEL;
	public static String SyncStreamView_SHOW_SYNC_HISTORY_ACTION;
	public static String SyncStreamView_SHOW_SYNC_HISTORY_ACTION_TOOLTIP;
	public static String SyncStreamView_STARTING_SYNC_OP_TASK;
	public static String SyncStreamView_SYNC_STREAMS_TASK;
	public static String SyncStreamView_SYNCHRONIZE_ACTION;
	public static String SyncStreamView_SYNCHRONIZE_ACTION_TOOLTIP;
	public static String SyncStreamView_WHILE_MONITORING_BUILD_JOB_ERROR;
	/**
	 * Task name shown in the status line and on the background job while
	 * SyncStreamTableColumns.getElements fetches synchronized streams.
	 */
	public static String SyncStreamViewerContentProvider_FETCHING_CC_WORKSPACES_TASK;
	/**
	 * Task name used when the streams that were found are added to the table on the UI thread.
	 */
	public static String SyncStreamViewerContentProvider_POPULATING_TABLE_TASK;
	/**
	 * Header for the import-only column; the next two fields are the cell texts shown when a
	 * stream is or is not import-only.
	 */
	public static String SyncStreamTableColumns_CC_IMPORT_ONLY_COLUMN_NAME;
	public static String SyncStreamTableColumns_CC_IMPORT_ONLY_COLUMN_YES;
	public static String SyncStreamTableColumns_CC_IMPORT_ONLY_COLUMN_NO;
	public static String SyncStreamView_INACTIVE_REPO_STATUS_LINE_MSG;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
}
