/*
 * Exposes the editors' user-interface strings as public static fields that the Eclipse NLS
 * mechanism fills from a properties bundle when this class is first initialized. The static block
 * passes the bundle base name and this class to NLS.initializeMessages. That call reflectively
 * matches each public static String field to a property key of the same name and assigns it the
 * localized text. Callers read the fields directly, so the only ordering the code needs is class
 * initialization, which Java completes before any field is first read. Once loaded, the fields are
 * never reassigned here and act as constants for the rest of the session.
 */
package com.ibm.team.interop.ide.ui.internal.editors;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what lets NLS.initializeMessages treat this class as a message holder. The
 * class has no instance behavior of its own: apart from the bundle name, the static block and the
 * constructor, every member is a message field.
 */
public class Messages extends NLS {

	/**
	 * Base name of the properties bundle in dotted form. NLS resolves it to messages.properties in
	 * this package, plus locale variants such as messages_fr.properties when one matches the
	 * running locale. A key missing from a locale-specific file falls back to the base file's
	 * value. Moving the package or renaming the properties file means changing this string, or
	 * every field ends up with placeholder text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.interop.ide.ui.internal.editors.messages"; //$NON-NLS-1$
	/**
	 * Each field stays public static and non-final because NLS assigns it reflectively. Its name
	 * must equal a bundle key exactly, including case and underscores. A field with no matching
	 * key gets a placeholder message naming the missing key instead of staying null, so a
	 * misspelling shows up as odd text in the UI rather than as a NullPointerException.
	 */
	public static String ExternalProxyEditor_ERROR_CREATING_OVERVIEW_PAGE;
	public static String ExternalProxyEditor_ERROR_OPENING_SYNC_STATUS;
	public static String ExternalProxyEditor_ERROR_RELOADING_STATUS;
	public static String ExternalProxyEditorHeader_ACTION_REFRESH;
	public static String ExternalProxyEditorHeader_EDITOR_TITLE;
	public static String ExternalProxyEditorHeader_ERROR_CANNOT_REFRESH;
	public static String ExternalProxyEditorHeader_ERROR_RELOADING_STATUS;
	public static String ExternalProxyEditorHeader_TOOLTIP_REFRESH;
	/**
	 * Adding a message means adding both a field here and a key of the same name in the properties
	 * file. If only one of the two exists, the result is either a placeholder string on screen or
	 * an unused key that NLS reports as a warning.
	 */
	public static String ExternalProxyOverviewPage_ACCEPT_EXTERNAL_STATE_BUTTON_LABEL;
	public static String ExternalProxyOverviewPage_ACCEPT_ITEM_STATE_BUTTON_LABEL;
	public static String ExternalProxyOverviewPage_BLOCKED_LABEL;
	public static String ExternalProxyOverviewPage_CURRENT_STATE_SECTION_DESCRIPTION;
	public static String ExternalProxyOverviewPage_CURRENT_STATE_SECTION_TITLE;
	public static String ExternalProxyOverviewPage_CYCLE_COUNT_LABEL;
	public static String ExternalProxyOverviewPage_ERROR_ITEM_NOT_FOUND;
	public static String ExternalProxyOverviewPage_ERROR_RESOLVING_ITEM;
	public static String ExternalProxyOverviewPage_EXTERNAL_PROPERTY_COLUMN_HEADER;
	public static String ExternalProxyOverviewPage_EXTERNAL_URI_LABEL;
	public static String ExternalProxyOverviewPage_EXTERNAL_VALUE_COLUMN_HEADER;
	public static String ExternalProxyOverviewPage_ITEM_LINK_TEXT;
	public static String ExternalProxyOverviewPage_ITEM_PROPERTY_COLUMN_HEADER;
	public static String ExternalProxyOverviewPage_ITEM_VALUE_COLUMN_HEADER;
	public static String ExternalProxyOverviewPage_LAST_SYNC_ATTEMPT_LABEL;
	public static String ExternalProxyOverviewPage_LAST_SYNC_INFO_NO_ERROR;
	public static String ExternalProxyOverviewPage_LAST_SYNC_INFO_WITH_ERROR;
	public static String ExternalProxyOverviewPage_LINKED_ITEM_LABEL;
	public static String ExternalProxyOverviewPage_NOT_BLOCKED_STATUS;
	public static String ExternalProxyOverviewPage_OVERVIEW_PAGE_TITLE;
	public static String ExternalProxyOverviewPage_RAW_DATA_BUTTON_LABEL;
	public static String ExternalProxyOverviewPage_REFERENCE_VALUE;
	public static String ExternalProxyOverviewPage_RETRY_INCOMING_BUTTON_LABEL;
	public static String ExternalProxyOverviewPage_RETRY_OUTGOING_BUTTON_LABEL;
	public static String ExternalProxyOverviewPage_STATUS_SECTION_TITLE;
	public static String ExternalProxyOverviewPage_SYNC_DIRECTION_INCOMING;
	public static String ExternalProxyOverviewPage_SYNC_DIRECTION_NONE;
	public static String ExternalProxyOverviewPage_SYNC_DIRECTION_OUTGOING;
	public static String ExternalProxyOverviewPage_SYNC_RULE_LABEL;
	public static String ExternalProxyOverviewPage_SYNC_STATUS_LABEL;
	public static String ExternalProxyOverviewPage_SYNC_STATUS_NOT_FOUND_MESSAGE;
	public static String ExternalProxyOverviewPage_SYNC_STATUS_NOT_FOUND_TITLE;
	public static String ExternalProxyOverviewPage_UNKNOWN_MOD_TIME;
	/**
	 * Field order has no effect on binding, because NLS matches by name alone. New fields can
	 * therefore go anywhere in this list, although keeping each name prefix together makes a field
	 * easier to find.
	 */
	public static String PropertyMappingDialog_ADD_MAPPING_BUTTON_LABEL;
	public static String PropertyMappingDialog_CHOOSE_BUTTON_LABEL;
	public static String PropertyMappingDialog_CHOOSE_NONE_BUTTON_LABEL;
	public static String PropertyMappingDialog_DIALOG_DESCRIPTION;
	public static String PropertyMappingDialog_DIALOG_TITLE;
	public static String PropertyMappingDialog_EXTERNAL_IDENTIFIER_LABEL;
	public static String PropertyMappingDialog_EXTERNAL_IDENTIFIER_TOOLTIP;
	public static String PropertyMappingDialog_EXTERNAL_MODIFIER_LABEL;
	public static String PropertyMappingDialog_EXTERNAL_MODIFIER_TOOLTIP;
	public static String PropertyMappingDialog_EXTERNAL_PROPERTY_LABEL;
	public static String PropertyMappingDialog_EXTERNAL_PROPERTY_TOOLTIP;
	public static String PropertyMappingDialog_EXTERNAL_VALUE_COLUMN_HEADER;
	public static String PropertyMappingDialog_ITEM_IDENTIFIER_LABEL;
	public static String PropertyMappingDialog_ITEM_IDENTIFIER_TOOLTIP;
	public static String PropertyMappingDialog_ITEM_PROPERTY_LABEL;
	public static String PropertyMappingDialog_ITEM_VALUE_COLUMN_HEADER;
	public static String PropertyMappingDialog_SHELL_TITLE;
	public static String PropertyMappingDialog_SYNC_DIRECTION_LABEL;
	public static String RequiredPropertiesDialog_DIALOG_DESCRIPTION;
	public static String RequiredPropertiesDialog_DIALOG_TITLE;
	public static String RequiredPropertiesDialog_EXTERNAL_PROPERTIES_LABEL;
	public static String RequiredPropertiesDialog_ITEM_PROPERTIES_LABEL;
	public static String RequiredPropertiesDialog_SHELL_TITLE;
	public static String SyncRuleDocumentProvider_ERROR_CREATING_DOCUMENT;
	public static String SyncRuleDocumentProvider_ERROR_UPDATING_SYNC_RULE;
	/**
	 * The fields are assigned during class initialization. A static initializer in another class
	 * that reads one of them still gets the loaded text, because the JVM finishes initializing
	 * this class before returning the value.
	 */
	public static String SyncRuleEditor_ERROR_CREATING_OVERVIEW_PAGE;
	public static String SyncRuleEditor_ERROR_CREATING_SOURCE_PAGE;
	public static String SyncRuleEditor_ERROR_OPENING_EDITOR;
	public static String SyncRuleEditor_ERROR_UPDATING_SYNCRULE;
	public static String SyncRuleEditor_SOURCE_PAGE_TITLE;
	public static String SyncRuleEditorHeader_EDITOR_TITLE;
	public static String SyncRuleEditorHeader_EXPORT_ACTION_NAME;
	public static String SyncRuleEditorHeader_EXPORT_ACTION_TOOLTIP;
	public static String SyncRuleEditorHeader_IMPORT_ACTION_NAME;
	public static String SyncRuleEditorHeader_IMPORT_ACTION_TOOLTIP;
	public static String SyncRuleEditorHeader_NAME_LABEL;
	public static String SyncRuleEditorHeader_NO_ERROR_DETAILS;
	public static String SyncRuleEditorHeader_REFRESH_ACTION_NAME;
	public static String SyncRuleEditorHeader_REFRESH_ACTION_TOOLTIP;
	public static String SyncRuleEditorHeader_SAVE_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_CHOICE_NONE;
	public static String SyncRuleOverviewPage_CYCLE_COUNT_LABEL;
	public static String SyncRuleOverviewPage_CYCLE_COUNT_TOOLTIP;
	public static String SyncRuleOverviewPage_DIRECTION_COLUMN_HEADER;
	public static String SyncRuleOverviewPage_DIRECTION_COLUMN_TOOLTIP;
	public static String SyncRuleOverviewPage_ENABLED_TEAM_AREAS_LABEL;
	public static String SyncRuleOverviewPage_EXTERNAL_IDENTIFIER_COLUMN_HEADER;
	public static String SyncRuleOverviewPage_EXTERNAL_IDENTIFIER_COLUMN_TOOLTIP;
	public static String SyncRuleOverviewPage_EXTERNAL_MANAGER_LABEL;
	public static String SyncRuleOverviewPage_EXTERNAL_MANAGER_TOOLTIP;
	public static String SyncRuleOverviewPage_EXTERNAL_PROPERTY_COLUMN_HEADER;
	public static String SyncRuleOverviewPage_EXTERNAL_REPOSITORY_LABEL;
	public static String SyncRuleOverviewPage_EXTERNAL_REPOSITORY_TOOLTIP;
	public static String SyncRuleOverviewPage_EXTERNAL_TYPE_LABEL;
	public static String SyncRuleOverviewPage_EXTERNAL_TYPE_TOOLTIP;
	public static String SyncRuleOverviewPage_FETCH_EXTERNAL_TYPE_INFO_JOB_NAME;
	public static String SyncRuleOverviewPage_INITIALIZE_BUTTON_TOOLTIP;
	public static String SyncRuleOverviewPage_INITIALIZE_VALUE_MAPPINGS_TOOLTIP;
	public static String SyncRuleOverviewPage_ITEM_IDENTIFIER_COLUMN_HEADER;
	public static String SyncRuleOverviewPage_ITEM_IDENTIFIER_COLUMN_TOOLTIP;
	public static String SyncRuleOverviewPage_ITEM_MANAGER_LABEL;
	public static String SyncRuleOverviewPage_ITEM_MANAGER_TOOLTIP;
	public static String SyncRuleOverviewPage_ITEM_PROPERTY_COLUMN_HEADER;
	public static String SyncRuleOverviewPage_ITEM_TYPE_LABEL;
	public static String SyncRuleOverviewPage_ITEM_TYPE_QUALIFIER_LABEL;
	public static String SyncRuleOverviewPage_ITEM_TYPE_QUALIFIER_TOOLTIP;
	public static String SyncRuleOverviewPage_ITEM_TYPE_TOOLTIP;
	public static String SyncRuleOverviewPage_MAPPING_DETAILS_LABEL;
	public static String SyncRuleOverviewPage_MESSAGE_EXTERNAL_TYPE_INFO_NOT_AVAILABLE;
	/**
	 * The dollar sign is legal in a Java identifier, so the bundle key for this field must carry
	 * the same $explanation suffix. NLS treats it as an ordinary, separate key with its own value,
	 * not as an attribute of the field above.
	 */
	public static String SyncRuleOverviewPage_MESSAGE_EXTERNAL_TYPE_INFO_NOT_AVAILABLE$explanation;
	/**
	 * Same rule as the field above: the key ends in $useraction, is loaded independently, and gets
	 * placeholder text if the bundle lacks it.
	 */
	public static String SyncRuleOverviewPage_MESSAGE_EXTERNAL_TYPE_INFO_NOT_AVAILABLE$useraction;
	public static String SyncRuleOverviewPage_MESSAGE_FETCHING_EXTERNAL_TYPE_INFO;
	public static String SyncRuleOverviewPage_NONE_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_OVERVIEW_PAGE_TITLE;
	public static String SyncRuleOverviewPage_PROPERTY_ADD_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_PROPERTY_INITIALIZE_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_PROPERTY_MAPPINGS_SECTION_TITLE;
	public static String SyncRuleOverviewPage_PROPERTY_REMOVE_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_REQUIRED_PROPERTIES_LABEL;
	public static String SyncRuleOverviewPage_SHOW_ARCHIVED_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_SYNC_ALL_ITEM_STATES_LABEL;
	public static String SyncRuleOverviewPage_SYNC_ALL_ITEM_STATES_TOOLTIP;
	public static String SyncRuleOverviewPage_SYNC_DIRECTION_IN;
	public static String SyncRuleOverviewPage_SYNC_DIRECTION_IN_OUT;
	public static String SyncRuleOverviewPage_SYNC_DIRECTION_LABEL;
	public static String SyncRuleOverviewPage_SYNC_DIRECTION_OUT;
	public static String SyncRuleOverviewPage_SYNC_DIRECTION_TOOLTIP;
	public static String SyncRuleOverviewPage_TEAM_AREA_SELECTOR_TOOLTIP;
	public static String SyncRuleOverviewPage_TYPE_MAPPING_SECTION_TITLE;
	/**
	 * These labels and tooltips repeat the suffixes of the PropertyMappingDialog fields but are
	 * separate keys, so the bundle can give them different text. Editing one key's value never
	 * changes the other.
	 */
	public static String SyncRuleOverviewPage_EXTERNAL_IDENTIFIER_LABEL;
	public static String SyncRuleOverviewPage_EXTERNAL_IDENTIFIER_TOOLTIP;
	public static String SyncRuleOverviewPage_EXTERNAL_MODIFIER_LABEL;
	public static String SyncRuleOverviewPage_EXTERNAL_MODIFIER_TOOLTIP;
	public static String SyncRuleOverviewPage_EXTERNAL_PROPERTY_LABEL;
	public static String SyncRuleOverviewPage_EXTERNAL_PROPERTY_TOOLTIP;
	public static String SyncRuleOverviewPage_EXTERNAL_VALUE_COLUMN_HEADER;
	public static String SyncRuleOverviewPage_ITEM_IDENTIFIER_LABEL;
	public static String SyncRuleOverviewPage_ITEM_IDENTIFIER_TOOLTIP;
	public static String SyncRuleOverviewPage_ITEM_PROPERTY_LABEL;
	public static String SyncRuleOverviewPage_ITEM_PROPERTY_TOOLTIP;
	public static String SyncRuleOverviewPage_ITEM_VALUE_COLUMN_HEADER;
	public static String SyncRuleOverviewPage_NO_TRANSFORM_LABEL;
	public static String SyncRuleOverviewPage_REFERENCE_SYNCRULE_LABEL;
	public static String SyncRuleOverviewPage_REFERENCE_SYNCRULE_TOOLTIP;
	public static String SyncRuleOverviewPage_VALUE_ADD_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_VALUE_CHANGE_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_VALUE_INITIALIZE_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_VALUE_MAPPINGS_LABEL;
	public static String SyncRuleOverviewPage_VALUE_REMOVE_BUTTON_LABEL;
	public static String SyncRuleOverviewPage_VALUE_TRANSFORMER_LABEL;
	public static String SyncRuleOverviewPage_VALUE_TRANSFORMER_TOOLTIP;
	public static String ValueMappingDialog_ADD_MAPPING_BUTTON_LABEL;
	public static String ValueMappingDialog_DEFAULT_EXTERNAL_VALUE_BUTTON_LABEL;
	public static String ValueMappingDialog_DEFAULT_EXTERNAL_VALUE_BUTTON_TOOLTIP;
	public static String ValueMappingDialog_DEFAULT_ITEM_VALUE_BUTTON_LABEL;
	public static String ValueMappingDialog_DEFAULT_ITEM_VALUE_BUTTON_TOOLTIP;
	public static String ValueMappingDialog_DIALOG_DESCRIPTION;
	public static String ValueMappingDialog_DIALOG_TITLE;
	public static String ValueMappingDialog_EDIT_MODE_DESCRIPTION;
	public static String ValueMappingDialog_EDIT_MODE_TITLE;
	public static String ValueMappingDialog_EXTERNAL_VALUE_LABEL;
	public static String ValueMappingDialog_ITEM_VALUE_LABEL;
	public static String ValueMappingDialog_OPTIONS_GROUP_TITLE;
	/**
	 * Last message field. Any field added below it and above the static block is bound the same
	 * way, since NLS scans all public static fields of the class regardless of position.
	 */
	public static String ValueMappingDialog_SHELL_TITLE;
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor keeps the class from being instantiated. Every message is reached
	 * statically, and NLS fills the fields without needing an instance.
	 */
	private Messages() {
	}
}
