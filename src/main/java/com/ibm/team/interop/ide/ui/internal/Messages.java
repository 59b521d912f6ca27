/*
 * Holds the localized strings of this package as public static fields, filled from a properties
 * bundle. The static initializer calls NLS.initializeMessages once at class load, and that call
 * sets each field whose name matches a key in the bundle. The fields are plain non-final Strings
 * because the call assigns them by reflection. Renaming a field therefore also means renaming its
 * key in the bundle.
 */
package com.ibm.team.interop.ide.ui.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	/**
	 * Base name of the bundle; the Eclipse NLS lookup resolves it on the classpath beside this
	 * package, choosing locale variants.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.interop.ide.ui.internal.messages"; //$NON-NLS-1$
	public static String ExportSyncRulesDialog_CONFIRM_OVERWRITE_MESSAGE;
	public static String ExportSyncRulesDialog_CONFIRM_OVERWRITE_TITLE;
	public static String ExportSyncRulesDialog_DIRECTORY_DIALOG_DESCRIPTION;
	public static String ExportSyncRulesDialog_DIRECTORY_DIALOG_TITLE;
	public static String ExportSyncRulesDialog_FILE_DIALOG_TITLE;
	public static String ExternalRepositoryConnectionDialog_CONNECTION_INFO_LABEL;
	public static String ExternalRepositoryConnectionDialog_CREATE_MESSAGE;
	public static String ExternalRepositoryConnectionDialog_CREATE_SHELL_TITLE;
	public static String ExternalRepositoryConnectionDialog_DIALOG_TITLE;
	public static String ExternalRepositoryConnectionDialog_DISABLE_OUTGOING_BUTTON_LABEL;
	public static String ExternalRepositoryConnectionDialog_EDIT_MESSAGE;
	public static String ExternalRepositoryConnectionDialog_EDIT_SHELL_TITLE;
	public static String ExternalRepositoryConnectionDialog_FETCH_EXTERNAL_CONNECTION_JOB_NAME;
	public static String ExternalRepositoryConnectionDialog_NAME_LABEL;
	public static String ExternalRepositoryConnectionDialog_PASSWORD_LABEL;
	public static String ExternalRepositoryConnectionDialog_USER_ID_LABEL;
	public static String ExternalRepositoryConnectionProperties_CHOICE_NONE;
	public static String ExternalRepositoryConnectionProperties_PROJECT_AREA_LABEL;
	public static String ExternalRepositoryConnectionProperties_PROJECT_AREA_TOOLTIP;
	public static String ExternalRepositoryConnectionWizard_CREATE_CONNECTION_JOB_NAME;
	public static String ExternalRepositoryConnectionWizard_CREATE_NEW_BUTTON_LABEL;
	public static String ExternalRepositoryConnectionWizard_CREATION_PAGE_DESCRIPTION;
	public static String ExternalRepositoryConnectionWizard_ERROR_CREATING_CONNECTION;
	public static String ExternalRepositoryConnectionWizard_ERROR_GETTING_CONNECTIONS;
	public static String ExternalRepositoryConnectionWizard_FETCH_CONNECTIONS_JOB_NAME;
	public static String ExternalRepositoryConnectionWizard_JAZZ_REPOSITORY_PAGE_DESCRIPTION;
	public static String ExternalRepositoryConnectionWizard_JAZZ_REPOSITORY_PAGE_TITLE;
	public static String ExternalRepositoryConnectionWizard_NO_CONNECTION_BUTTON_LABEL;
	public static String ExternalRepositoryConnectionWizard_PAGE_TITLE;
	public static String ExternalRepositoryConnectionWizard_SELECTION_PAGE_DESCRIPTION;
	public static String ExternalRepositoryConnectionWizard_USE_EXISTING_BUTTON_LABEL;
	public static String ImportSyncRulesDialog_FILE_DIALOG_TITLE;
	/**
	 * Message of the error status returned when a hyperlink cannot be opened.
	 */
	public static String InteropHyperlinkHandler_ERROR_OPENING_HYPERLINK;
	public static String InteropItemViewUIAdvisor_EXTERNAL_CONNECTOR_FILTER_NAME;
	/**
	 * Serves both as the job name and as the proxy label shown while the job runs.
	 */
	public static String InteropLabelProvider_FETCHING_SYNC_STATUS;
	public static String InteropLabelProvider_NEW_EXTERNAL_REPOSITORY_CONNECTION;
	/**
	 * Bound with a single argument, the sync rule's item UUID.
	 */
	public static String InteropLabelProvider_SYNC_RULE_LABEL;
	/**
	 * Bound with two arguments: the external id or fetched info, then the sync status text.
	 */
	public static String InteropLabelProvider_SYNC_STATUS_FORMAT;
	/**
	 * Bound with the target item type name and the sync status text.
	 */
	public static String InteropLabelProvider_SYNC_STATUS_ITEM_TYPE_FORMAT;
	/**
	 * Bound with the sync status text alone.
	 */
	public static String InteropLabelProvider_SYNC_STATUS_UNKNOWN_EXTERNAL_OBJECT_FORMAT;
	public static String ManageSyncRules_ERROR_OPENING_SYNCRULES_VIEW;
	/**
	 * Label of the action that creates a sync rule.
	 */
	public static String NewSyncRuleAction_NEW_SYNCRULE_ACTION_NAME;
	public static String TeamAreaSelectorControl_CHILD_ALWAYS_ENABLED_TOOLTIP;
	public static String TeamAreaSelectorControl_ERROR_FETCHING_TEAM_AREAS;
	public static String TeamAreaSelectorControl_ONE_TEAM_AREA_ENABLED_TOOLTIP;
	static {
		// Runs once when the class loads, before any field can be read, so the fields hold bundle
		// text from the first access.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * Private so the class is used only through its static fields.
	 */
	private Messages() {
	}
}
