/*
 * NLS message holder for the tag view, its query history and the tag bulk-edit dialog. The static
 * initialiser runs initializeMessages on BUNDLE_NAME, which assigns each public static String
 * field from the properties key matching its name. Each key must therefore match a field name
 * exactly. The private constructor keeps the class from being instantiated.
 */
package com.ibm.team.workitem.rcp.ui.internal.tags;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.tags.messages";//$NON-NLS-1$
	/**
	 * Texts used by the tag view for running queries, building and refreshing the tag cloud, and
	 * error dialogs.
	 */
	public static String WorkItemTagView_RUNNING_QUERY;
	public static String WorkItemTagView_PROBLEM_OPENING_CLOUD_TITLE;
	public static String WorkItemTagView_PROBLEM_OPENING_CLOUD_DESCRIPTION;
	public static String WorkItemTagView_REFRESH_CLOUD;
	public static String WorkItemTagView_PROBLEM_OPENING_TA_TITLE;
	public static String WorkItemTagView_PROBLEM_OPENING_TA_DESCRIPTION;
	public static String WorkItemTagView_NEW_CLOUD_TAG;
	public static String WorkItemTagView_NEW_CLOUD_TAG_TOOLTIP;
	public static String WorkItemTagView_COMPUTING_TAG_CLOUD;
	public static String WorkItemTagView_COMPUTING_TAG_CLOUD_FOR;
	public static String WorkItemTagView_SHOW_WORKITEM_WITH_TAG;
	
	public static String WorkItemTagView_TAG_COUNT;
	public static String WorkItemTagView_UNTAGGED;
	public static String WorkItemTagView_NO_QUERY;
	public static String WorkItemTagView_REFRESH;
	public static String WorkItemTagView_EMPTY_VIEW_DESCRIPTION;
	public static String WorkItemTagView_WORKITEMS_QUERYNAME;

	/**
	 * Labels and tooltip for the query history drop-down and its clear entry.
	 */
	public static String HistoryManager_QUERY_HISTORY;
	public static String HistoryManager_QUERY_HISTORY_TOOLTIP;
	public static String HistoryManager_CLEAR_HISTORY;
	
	/**
	 * Action labels, table headers, status text and assignment values for the bulk tag editing
	 * dialog.
	 */
	public static String TagBulkEditDialog_ADD_TAG_ACTION;
	public static String TagBulkEditDialog_REMOVE_TAG_ACTION;
	public static String TagBulkEditDialog_ASSIGN_TO_ALL_ACTION;
	public static String TagBulkEditDialog_EDIT_TAG_ACTION;
	public static String TagBulkEditDialog_TABLE_HEADER_TAG_NAME;
	public static String TagBulkEditDialog_TABLE_HEADER_ASSIGN_TO;
	public static String TagBulkEditDialog_NO_CHANGES_INFO_STATUS;
	public static String TagBulkEditDialog_EDITOR_TITLE;
	public static String TagBulkEditDialog_VALUE_ASSIGN_TO_SOME;
	public static String TagBulkEditDialog_VALUE_ASSIGN_TO_ALL;	

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
