/*
 * Holds the translated user-facing strings for the work item export wizard, its pages and its
 * context as public static String fields. When the class first loads, its static initializer has
 * Eclipse NLS read the properties bundle named by BUNDLE_NAME and set each field from the entry
 * whose key matches the field name. Callers then read the fields directly, and the text they get
 * depends on the locale-specific variant of the bundle found at that time.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.export;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties resource, given as a dotted path. NLS turns it into a file path
	 * and tries locale suffixes before falling back to the plain file, so the bundle files must
	 * sit in this package.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.wizards.export.messages"; //$NON-NLS-1$
	/**
	 * Each field name from here on is also a key in the bundle, matched character for character.
	 * Renaming a field without renaming its key leaves the field without its translated text.
	 */
	public static String WorkItemExportWizardAttributePage_ADD_COLUMNS_BUTTON;
	public static String WorkItemExportWizardAttributePage_REMOVE_COLUMNS_BUTTON;
	public static String WorkItemExportWizardAttributePage_MOVE_DOWN_BUTTON;
	public static String WorkItemExportWizardAttributePage_MOVE_UP_BUTTON;
	public static String WorkItemExportWizardAttributePage_PAGE_DESCRIPTION;
	public static String WorkItemExportWizardAttributePage_COLUMN_SHOW;
	public static String WorkItemExportWizardAttributePage_COLUMN_ATTRIBUTE;
	public static String WorkItemExportWizardAttributePage_ADD_COLUMNS_DIALOG_TITLE;
	public static String WorkItemExportWizardAttributePage_PAGE_TITLE;
	public static String WorkItemExportWizardMainPage_CSV_FILE_FORMAT_OPTIONS_LABEL;
	public static String WorkItemExportWizardMainPage_BROWSE_QUERY_BUTTON;
	public static String WorkItemExportWizardMainPage_DELIMITERS_COMMA;
	public static String WorkItemExportWizardMainPage_DEFAULT_FILENAME;
	public static String WorkItemExportWizardMainPage_DELIMITERS_COLON;
	public static String WorkItemExportWizardMainPage_OVERWRITE_QUERSTION;
	public static String WorkItemExportWizardMainPage_COMBO_LABEL_FORMAT;
	public static String WorkItemExportWizardMainPage_DELIMITERS_TAB;
	public static String WorkItemExportWizardMainPage_SELECT_QUERY_DIALOG_TITLE;
	public static String WorkItemExportWizardMainPage_OPTIONS_GROUP_LABEL;
	public static String WorkItemExportWizardMainPage_PAGE_DESCRIPTION;
	public static String WorkItemExportWizardMainPage_DELIMITERS_SEMICOLON;
	public static String WorkItemExportWizardMainPage_OPEN_QUESTION;
	public static String WorkItemExportWizardMainPage_BROWSE_DESTINATION_BUTTON;
	public static String WorkItemExportWizardMainPage_PAGE_TITLE;
	public static String WorkItemExportWizardMainPage_ENCODING_LABEL;
	public static String WorkItemExportWizardMainPage_EMPTY_QUERY_MESSAGE;
	public static String WorkItemExportWizardMainPage_DELIMITERS_SPACE;
	public static String WorkItemExportWizardMainPage_QUERY_LABEL;
	public static String WorkItemExportWizardMainPage_DESTINATION_LABEL;
	public static String WorkItemExportWizardMainPage_DELIMITER_LABEL;
	public static String WorkItemExportWizardMainPage_DELIMITERS_CARET;
	public static String WorkItemExportWizardMainPage_FORMAT_LABEL;
	public static String WorkItemExportWizard_LOCAL_REPOSITORY_NOT_SUPPORTED;
	public static String WorkItemExportWizard_EXPORTING_WORKITEMS_PROGRESS;
	public static String WorkItemExportWizard_TASK_RESOLVE_QUERY_DESCRIPTOR;
	public static String WorkItemExportWizard_CONFIRM_REPLACE;
	public static String WorkItemExportWizard_UNKNOWN_ERROR;
	public static String WorkItemExportWizard_OVERWRITE_EXISTING;
	public static String WorkItemExportWizardContext_CAN_NOT_EXPORT_DESCRIPTION;
	public static String WorkItemExportWizard_WINDOW_TITLE;
	public static String WorkItemExportWizard_UNEXPECTED_ERROR;
	public static String WorkItemExportWizardMainPage_WorkItemExportWizardMainPage_QUOTE_FIELDS_QUESTION;
	public static String WorkItemExportWizardMainPage_INCLUDE_HEADERS_QUESTION;
	public static String WorkItemExportWizardContext_LOADING_COLUMNS;
	public static String WorkItemExportWizardMainPage_NO_PERMISSIONS_DESCRIPTION;
	public static String WorkItemExportWizardContext_LOADING_CONFIGURATION;
	public static String WorkItemExportWizardAttributePage_INETRNAL_VALUE_LITERAL;
	public static String WorkItemExportWizardAttributePage_LABEL_LITERAL;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so no instances are made, since the class serves only as a holder for its static
	 * string fields.
	 */
	private Messages() {
	}
}
