/*
 * Holds the localized texts used by the sync stream editor, its pages, its working copy and its
 * hyperlink listeners. Eclipse NLS fills each public static String from the properties bundle
 * named in BUNDLE_NAME, matching property keys to field names. The static initializer does this on
 * first use of the class, so callers such as the listeners here just read the fields, for example
 * Messages.OpenWorkItemHyperlinkListener_OPEN_WORK_ITEM_STATUS for the status line.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * NLS looks up messages.properties in this package plus locale variants such as
	 * messages_fr.properties, so this string has to match the package and file name.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.cc.ide.ui.editor.messages"; //$NON-NLS-1$
	
	/**
	 * Each field name is its key in the properties file. Renaming a field without renaming its key
	 * makes NLS put a missing-message marker in the field instead of the text.
	 */
	public static String AssociateWorkItemHyperlinkListener_ASSOCIATE_WORK_ITEM_BACKGROUND_JOB_TASK;
	public static String AssociateWorkItemHyperlinkListener_ASSOCIATE_WORK_ITEM_WITH_SYNC_STREAM_STATUS;
	public static String ChangeSyncHostHyperlinkListener_CHANGE_SYNC_HOST_STATUSLINE_MESSAGE;
	public static String OpenWorkItemHyperlinkListener_OPEN_WORK_ITEM_STATUS;
	public static String RemoveWorkItemHyperlinkListener_REMOVE_WORK_ITEM_STATUS;
	public static String RemoveWorkItemHyperlinkListener_REMOVE_WORK_ITEM_BACKGROUND_JOB_TASK;
	/**
	 * The SyncStreamJazzPage_ group covers that page's hyperlinks, tooltips, and section titles
	 * and descriptions.
	 */
	public static String SyncStreamJazzPage_ASSOCIATE_WORK_ITEM_ID_HYPERLINK;
	public static String SyncStreamJazzPage_REMOVE_WORK_ITEM_ID_HYPERLINK;
	public static String SyncStreamJazzPage_CHANGE_SYNC_HOST_HYPERLINK;
	public static String SyncStreamJazzPage_CHANGE_SYNC_HOST_SECTION_DESCRIPTION;
	public static String SyncStreamJazzPage_CHANGE_SYNC_HOST_SECTION_TITLE;
	public static String SyncStreamJazzPage_NO_WORK_ITEM_HYPERLINK_TOOLTIP;
	public static String SyncStreamJazzPage_ERROR_WORK_ITEM_HYPERLINK_TOOLTIP;
	public static String SyncStreamJazzPage_WORK_ITEM_TEMPLATE_SECTION_DESCRIPTION;
	public static String SyncStreamJazzPage_WORK_ITEM_TEMPLATE_SECTION_TITLE;
	/**
	 * SyncStreamWorkingCopy_ entries are either progress task names or user-facing messages and
	 * errors, told apart by their TASK, MESSAGE and ERROR suffixes.
	 */
	public static String SyncStreamWorkingCopy_LOADING_INFORMATION_MESSAGE;
	public static String SyncStreamWorkingCopy_FETCHING_DATA_FROM_SYNC_STREAM_TASK;
	public static String SyncStreamWorkingCopy_LOADING_JAZZ_VALUES_TASK;
	public static String SyncStreamJazzPage_DETAILS_SECTION_DESCRIPTION;
	public static String SyncStreamWorkingCopy_LOADING_CC_VALUES_TASK;
	/**
	 * Tooltips for the ClearCase stream's locked and unlocked status.
	 */
	public static String SyncStreamClearCasePage_CC_STREAM_CURRENT_STATUS_LOCKED_TOOLTIP;
	public static String SyncStreamClearCasePage_CC_STREAM_CURRENT_STATUS_UNLOCKED_TOOLTIP;
	public static String SyncStreamClearCasePage_CLEARCASE_PAGE_TITLE;
	public static String SyncStreamGeneralPage_GENERAL_PAGE_TITLE;
	public static String SyncStreamJazzPage_DETAILS_SECTION_TITLE;
	public static String SyncStreamJazzPage_SYNC_USER_ID_TOOLTIP;
	public static String SyncStreamGeneralPage_STATUS_SECTION_TITLE;
	public static String SyncStreamJazzPage_SYNC_USER_SECTION_TITLE;
	public static String SyncStreamJazzPage_SYNC_USER_PASSWORD_LABEL;
	public static String SyncStreamGeneralPage_INSTALL_LOC_DESCRIPTION;
	public static String SyncStreamJazzPage_SYNC_USER_PASSWORD_TOOLTIP;

	/**
	 * The entries below continue the same prefixes. Their order in this class has no effect, since
	 * NLS matches by name.
	 */
	public static String SyncStreamEditorHeader_REFRESH_BUTTON_TOOLTIP;
	public static String SyncStreamClearCasePage_DETAILS_SECTION_TITLE;
	public static String SyncStreamClearCasePage_CHECKIN_COMMENT_LABEL;
	public static String SyncStreamWorkingCopy_SYNC_OP_IN_PROGRESS_NO_SAVES_ERROR;
	public static String SyncStreamWorkingCopy_SYNC_USER_ID_PW_INVALID_ERROR;
	public static String SyncStreamWorkingCopy_INVALID_CC_STREAM_NAME_ERROR;
	public static String SyncStreamWorkingCopy_INVALID_CC_WORKSPACE_NAME_ERROR;
	public static String SyncStreamGeneralPage_BAD_EDITOR_INPUT_TYPE_EXCEPTION;
	public static String SyncStreamEditorHeader_DISCARD_CHANGES_DIALOG_MESSAGE;
	public static String SyncStreamWorkingCopy_INVALID_JAZZ_MERGE_WORKSPACE_ERROR;
	public static String SyncStreamWorkingCopy_NO_SYNC_USER_ID_ENTERED_ERROR;
	public static String SyncStreamEditorHeader_DISCARD_CHANGES_DIALOG_TITLE;
	public static String SyncStreamEditor_CANT_OPEN_EDITOR_FOR_INPUT_ERROR;
	public static String SyncStreamClearCasePage_DETAILS_SECTION_DESCRIPTION;
	public static String SyncStreamWorkingCopy_CHANGING_SYNC_USER_REQUIRES_NEW_PW_ERROR;
	public static String SyncStreamWorkingCopy_SAVING_EDITOR_VALUES_TASK;
	public static String SyncStreamClearCasePage_CLEARCASE_USER_ID_LABEL;
	public static String SyncStreamClearCasePage_CHECKIN_COMMENT_TOOLTIP;
	public static String SyncStreamWorkingCopy_EXCEPTION_SETTING_INSTALL_LOC_ERROR;
	public static String SyncStreamWorkingCopy_UNLOCKING_SYNC_STREAM_TASK;
	public static String SyncStreamGeneralPage_STATUS_SECTION_DESCRIPTION;
	public static String SyncStreamJazzPage_SYNC_USER_SECTION_DESCRIPTION;
	public static String SyncStreamWorkingCopy_UNRESERVING_SYNC_STREAM_TASK;
	public static String SyncStreamWorkingCopy_CREATING_NEW_CC_SYNC_VIEW_TASK;
	public static String SyncStreamGeneralPage_INSTALL_LOCATION_SECTION_TITLE;
	public static String SyncStreamWorkingCopy_CREATING_NEW_WORKSPACE_TASK;
	public static String SyncStreamJazzPage_JAZZ_PAGE_TITLE;
	public static String SyncStreamEditorHeader_SAVE_BUTTON;
	public static String SyncStreamEditorHeader_EDITOR_TITLE;
	public static String SyncStreamEditor_ERROR_DURING_ERROR;
	public static String SyncStreamJazzPage_SYNC_USER_ID_LABEL;
	public static String SyncStreamEditorHeader_REFRESH_BUTTON;
	public static String SyncStreamEditor_SAVING_SYNC_STREAM_TASK;
	public static String SyncStreamEditor_SAVE_OPERATION_ERROR;
	public static String SyncStreamGeneralPage_IMPORT_ONLY_SECTION_TITLE;
	public static String SyncStreamGeneralPage_IMPORT_ONLY_SECTION_DESCRIPTION;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The class only carries static fields, so the private constructor blocks instances.
	 */
	private Messages() {
	}
}
