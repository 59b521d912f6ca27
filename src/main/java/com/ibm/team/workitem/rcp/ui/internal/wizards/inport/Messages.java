/*
 * Holds the translated strings for the work item import wizard and its main page. The static
 * initializer loads the properties bundle named by BUNDLE_NAME and fills each public static String
 * field whose name matches a key, so the field names must stay in step with the keys. Callers read
 * the fields directly, for example as titles and message templates for NLS.bind.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards.inport;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the properties file searched for on the class path, with locale-specific
	 * variants resolved by NLS.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.wizards.inport.messages"; //$NON-NLS-1$

	/**
	 * Private because the class is only a holder for static fields and is never instantiated.
	 */
	private Messages() {
	}

	static {// initialize resource bundle
		// Runs once when the class is first used; a field with no matching key gets a placeholder
		// text from NLS rather than staying null.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}
	
	/**
	 * Mode labels used by the main page; these keys keep the page name repeated in their prefix.
	 */
	public static String ImportWorkItemsMainPage_ImportWorkItemsMainPage_UPDATE_REPLACE_LIST_VALUES;
	public static String ImportWorkItemsMainPage_ImportWorkItemsMainPage_UPDATE_OR_CREATE_WORKITEMS;

	/**
	 * Strings used by the wizard for dialog titles, error text and the titles of the view that
	 * lists imported items.
	 */
	public static String WorkItemImportWizard_ERROR_IMPORT_WORKITEMS;
	public static String WorkItemImportWizard_IMPORTED_WORKITEMS;
	public static String WorkItemImportWizard_IMPORT_ERROR_MSG;
	public static String WorkItemImportWizard_IMPORT_WORKITEMS;
	public static String WorkItemImportWizard_UNSUPPORTED_ENCODING_ERROR;
	public static String WorkItemImportWizard_UPDATED_IMPORTED_WORKITEMS;
	public static String WorkItemImportWizard_UPDATED_WORKITEMS;
	
	/**
	 * Titles for the replace import modes, chosen by import mode when the imported items are
	 * shown.
	 */
	public static String WorkItemImportWizard_UPDATED_REPLACED_IMPORTED_WORKITEMS;
	
	public static String WorkItemImportWizard_UPDATED_REPLACED_WORKITEMS;
	/**
	 * Partial-failure messages shown when some items were imported before an error, one for each
	 * of the CREATE, UPDATE and UPDATE_OR_CREATE modes.
	 */
	public static String WorkItemImportWizard_IMPORT_ERROR_MSG_CREATE_UPDATE;
	public static String WorkItemImportWizard_IMPORT_ERROR_MSG_UPDATE;
	public static String WorkItemImportWizard_IMPORT_ERROR_MSG_CREATE;
	
	/**
	 * Labels, buttons and messages for the main page, covering delimiter choice, destination,
	 * mapping options, file selection and validation errors.
	 */
	public static String ImportWorkItemsMainPage_COMMA;
	public static String ImportWorkItemsMainPage_COMPUTE_FROM_DATA;
	public static String ImportWorkItemsMainPage_COMPUTE_FROM_DATA_DETAIL;
	public static String ImportWorkItemsMainPage_COMPUTE_MAPPING_FROM_DATA;
	public static String ImportWorkItemsMainPage_CREATE_NEW_WORKITEMS;
	public static String ImportWorkItemsMainPage_CUSTOM_DATA_MAPPING;
	public static String ImportWorkItemsMainPage_DEFAULT_MAPPING_PROGRESS_MSG;
	public static String ImportWorkItemsMainPage_DELIMITER;
	public static String ImportWorkItemsMainPage_DESTINATION;
	public static String ImportWorkItemsMainPage_DESTINATION_INFO_MSG;
	public static String ImportWorkItemsMainPage_OTHER;
	public static String ImportWorkItemsMainPage_PROJECT_AREA;
	public static String ImportWorkItemsMainPage_SAVE_DEFAULT_AS_MESSAGE;
	public static String ImportWorkItemsMainPage_SAVE_DEFAULT_AS_TITLE;
	public static String ImportWorkItemsMainPage_SAVE_DEFAULT_MAPPING;
	public static String ImportWorkItemsMainPage_FILE_EXISTS;
	public static String ImportWorkItemsMainPage_GROUP_FILE;
	public static String ImportWorkItemsMainPage_BROWSE;
	public static String ImportWorkItemsMainPage_BROWSE_LABEL;
	public static String ImportWorkItemsMainPage_TAB;
	public static String ImportWorkItemsMainPage_UPDATE_LEGEND;
	public static String ImportWorkItemsMainPage_UPDATE_EXISTING_WORKITEMS;
	public static String ImportWorkItemsMainPage_USE_CUSTOM_MAPPING;
	public static String ImportWorkItemsMainPage_SPECIFY_CSV_FILE;
	public static String ImportWorkItemsMainPage_INFORMATION_INCOMPLETE;
	public static String ImportWorkItemsMainPage_INFORMATION_INCOMPLETE_DETAIL;
	public static String ImportWorkItemsMainPage_XML_FILE;
	public static String ImportWorkItemsMainPage_ERROR_ENTER_CSV_FILE;
	public static String ImportWorkItemsMainPage_ERROR_ENTER_CUSTOM_MAPPING_FILE;
	public static String ImportWorkItemsMainPage_ERROR_CONNECT_PA;
	public static String ImportWorkItemsMainPage_ERROR_SAVING_FILE;
	public static String ImportWorkItemsMainPage_ERROR_SAVING_FILE_DETAIL;
}
