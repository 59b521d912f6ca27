/*
 * Holds the localized text of the enterprise build user interface as public static String fields,
 * one field per message key. When the class is first initialized, the static block passes the
 * bundle base name and Messages.class to NLS.initializeMessages. That call reads the properties
 * files for the current locale and writes each value into the field whose name equals its key.
 * Callers then read the fields directly, so there is no lookup call at run time and no instance to
 * hold. The one order the code needs is that the bundle name is assigned before the static block
 * runs, which its place above the block ensures.
 */
package com.ibm.team.enterprise.internal.build.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Only the static side of this class carries text. The loader receives Messages.class and scans
 * its declared fields by reflection, so every message must be a field declared directly in this
 * class body.
 */
public class Messages extends NLS {
	/**
	 * Base name of the bundle. The loader turns the dots into slashes and adds the properties
	 * suffix, so the base file is messages.properties in this package, and more specific locale
	 * variants of it take precedence. It must keep its initializer and stay above the static
	 * block: static initializers run in text order, and below the block it would still be null
	 * when the loader reads it. Because it is private, it is not one of the public static fields
	 * the loader fills.
	 */
	private static String BUNDLE_NAME = "com.ibm.team.enterprise.internal.build.ui.nls.messages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		// By this point the loader has filled every message field. The JVM's class initialization
		// lock keeps other threads from reading any field until this whole block has finished, so
		// no caller sees a half-loaded set.
		new Messages();
	}

	/**
	 * Private, so code outside this class cannot create instances. All text lives in static
	 * fields, so an instance holds nothing, and the static block above is the only caller.
	 */
	private Messages() {
	}

	/**
	 * Each field is filled by exact name: the field name must equal the properties key character
	 * for character, case included. Fields must stay public, static and non-final, or the loader
	 * passes over them. None has an initializer, and that matters: these declarations follow the
	 * static block, so an initializer added here would run after the loader and overwrite the
	 * localized value. A field with no bundle entry gets placeholder text naming the key and
	 * bundle, not null.
	 */
	public static String BuildSubsetNode_JOB_DELETE;
	/**
	 * BuildSubsetNode_ is only a naming habit. The loader matches whole names and never splits a
	 * key at the underscore, so the prefix does not tie these fields together in any way the code
	 * enforces.
	 */
	public static String BuildSubsetNode_LABEL_DELETEDIALOG;
	public static String BuildSubsetNode_LABEL_DELETEDIALOG_MESSAGE;
	public static String BuildSubsetNode_ACTION_NEW;
	public static String BuildSubsetNode_ACTION_DUPLICATE;
	public static String BuildSubsetNode_ACTION_DUPLICATE_JOB;
	public static String BuildSubsetNode_ACTION_FILTER;
	public static String BuildSubsetNode_ACTION_SEARCH;
	public static String BuildSubsetNode_JOB_REFRESH;

	/**
	 * Renaming a field means renaming the key in the base file and in every locale variant. A
	 * locale file that still has the old key feeds no field, and the renamed field then falls back
	 * to a less specific file or to the placeholder text.
	 */
	public static String BuildSubsetDialog_BUTTON_BUILDDEF_BROWSE;
	public static String BuildSubsetDialog_BUTTON_ADD;
	public static String BuildSubsetDialog_BUTTON_DELETE;
	public static String BuildSubsetDialog_BUTTON_RULE;
	public static String BuildSubsetDialog_BUTTON_WORKITEM;
	public static String BuildSubsetDialog_BUTTON_PUBLIC;
	public static String BuildSubsetDialog_BUTTON_PRIVATE;
	public static String BuildSubsetDialog_BUTTON_MANUAL;
	/**
	 * The ERROR_ and WARNING_ keys in this run are plain text like the LABEL_ and BUTTON_ keys.
	 * The loader treats them all alike and sets no severity; any difference in how they are shown
	 * comes from the code that reads them.
	 */
	public static String BuildSubsetDialog_ERROR_NOSUBSETNAME;
	public static String BuildSubsetDialog_TITLE_SELECTDEF;
	public static String BuildSubsetDialog_DESCRIPTION_SELECTDEF;
	public static String BuildSubsetDialog_LABEL_NAME;
	public static String BuildSubsetDialog_LABEL_BUILDDEF;
	public static String BuildSubsetDialog_LABEL_DESCRIPTION;
	public static String BuildSubsetDialog_LABEL_OWNER;
	public static String BuildSubsetDialog_LABEL_VISIBILITY;
	public static String BuildSubsetDialog_GROUP_OWNERSHIP;
	public static String BuildSubsetDialog_WARNING_EMPTYSUBSET;
	public static String BuildSubsetDialog_ERROR_INVALIDCHAR;
	public static String BuildSubsetDialog_ERROR_NOBUILDDEF;
	public static String BuildSubsetDialog_ERROR_NOBUILDABLEFILES;
	public static String BuildSubsetDialog_JOB_FETCH_BUILDDEF;
	public static String BuildSubsetDialog_ERROR_TITLE;
	public static String BuildSubsetDialog_NO_DESCRIPTION;

	/**
	 * FILES_LABEL and FILES_LABEL_UNSAVED are separate keys, and the loader never derives one
	 * value from another. Each needs its own bundle entry, or the one without an entry shows
	 * placeholder text while the other loads normally.
	 */
	public static String BuildSubsetFilesView_NO_CONTENT;
	public static String BuildSubsetFilesView_GUIDE;
	public static String BuildSubsetFilesView_JOB_LABEL;
	public static String BuildSubsetFilesView_ERROR_RESOLVING_MSG;
	public static String BuildSubsetFilesView_WORK_ITEMS_LABEL;
	public static String BuildSubsetFilesView_NO_SUBSET_LABEL;
	public static String BuildSubsetFilesView_FILES_LABEL;
	public static String BuildSubsetFilesView_FILES_LABEL_UNSAVED;

	/**
	 * TITLE and TITLE2, like MESSAGE and MESSAGE2, are independent keys. The trailing digit is
	 * part of the name the loader matches and not an index into anything.
	 */
	public static String BuildSubsetOwnerPicker_BUTTON_DEFAULT;
	public static String BuildSubsetOwnerPicker_ERROR_INVALID_VISIBILITY;
	public static String BuildSubsetOwnerPicker_ERROR_NO_PROJECTAREA;
	public static String BuildSubsetOwnerPicker_ERROR_MULTIPLE_OWNER;
	public static String BuildSubsetOwnerPicker_ERROR_NONUSER_SELECTED;
	public static String BuildSubsetOwnerPicker_ERROR_SAMEUSER_SELECTED;
	public static String BuildSubsetOwnerPicker_MESSAGE;
	public static String BuildSubsetOwnerPicker_TITLE;
	public static String BuildSubsetOwnerPicker_TITLE2;
	public static String BuildSubsetOwnerPicker_MESSAGE2;

	/**
	 * The second message here is spelled MESSAGE_2, with an underscore, while the owner picker
	 * keys above use MESSAGE2 without one. Each field must match its own key exactly, so copying a
	 * key between the two runs needs care with that underscore.
	 */
	public static String BuildSubsetPermissionDialog_TITLE;
	public static String BuildSubsetPermissionDialog_MESSAGE;
	public static String BuildSubsetPermissionDialog_MESSAGE_2;
	public static String BuildSubsetPermissionDialog_LABEL_PRIVATE;
	public static String BuildSubsetPermissionDialog_LABEL_PUBLIC;
	public static String BuildSubsetPermissionDialog_BUTTON_PRIVATE;
	public static String BuildSubsetPermissionDialog_BUTTON_PUBLIC;
	public static String BuildSubsetPermissionDialog_ERROR_VISIBILITY_PERSONAL;

	/**
	 * Field order has no effect on loading, because matching is by name alone. Fields can be
	 * regrouped or moved between runs freely, as long as each name stays the same.
	 */
	public static String BuildSubsetRuleDialog_TITLE;
	public static String BuildSubsetRuleDialog_LABEL_INSTRUCTION;
	public static String BuildSubsetRuleDialog_ERROR_NONAME;
	public static String BuildSubsetRuleDialog_ERROR_NOLANGDEF;
	public static String BuildSubsetRuleDialog_ERROR_NOCOMPONENT;
	public static String BuildSubsetRuleDialog_BUTTON_COMPONENT;
	public static String BuildSubsetRuleDialog_BUTTON_LANGDEF;
	public static String BuildSubsetRuleDialog_BUTTON_NAME;
	public static String BuildSubsetRuleDialog_ERROR_NORULE;

	/**
	 * Each of these three keys is read once at class initialization. A change to the bundle text
	 * takes effect only the next time the class is loaded, not while it is in use.
	 */
	public static String BuildSubsetRuleSelectionDialog_PATTERN_LABEL;
	public static String BuildSubsetRuleSelectionDialog_INCLUDE_CHILDREN;
	public static String BuildSubsetRuleSelectionDialog_SHOW_SUMMARY;

	public static String BuildSubsetWIDialog_TITLE;
	public static String BuildSubsetWIDialog_LABEL_INSTRUCTION;

	/**
	 * The column label keys in this run are separate fields, one per column. Adding a column
	 * heading means adding a field here and a matching bundle key; no list of columns is kept in
	 * this class.
	 */
	public static String BuildSubsetView_CONFIRM_ACTION;
	public static String BuildSubsetView_OPEN_ACTION;
	public static String BuildSubsetView_DELETE_ACTION;
	public static String BuildSubsetView_LOAD_CONFIGURATIONS_JOB;
	public static String BuildSubsetView_JAZZ_ADMIN_OR_PAREAADMIN_REQUIRED;
	public static String BuildSubsetView_BUILD_DEF_COLUMN_LABEL;
	public static String BuildSubsetView_NAME_COLUMN_LABEL;
	public static String BuildSubsetView_OWNER_COLUMN_LABEL;
	public static String BuildSubsetView_VISIBILITY_COLUMN_LABEL;
	public static String BuildSubsetView_DELETE_FAILED;
	/**
	 * These two keys use mixed-case Title and Message suffixes inside an otherwise upper-case run.
	 * Case counts in both Java names and properties keys, so the bundle must use the same
	 * capitals.
	 */
	public static String BuildSubsetDNDWorkItemDialog_Title;
	public static String BuildSubsetDNDWorkItemDialog_Message;

	/**
	 * BuildsubsetSelectionDialog_, with a lower-case s, is a different prefix from the BuildSubset
	 * spellings around it. Changing the case of one of these fields without changing its bundle
	 * key leaves that field on placeholder text.
	 */
	public static String BuildsubsetSelectionDialog_TITLE;
	public static String BuildsubsetSelectionDialog_DESCRIPTION;
	public static String BuildsubsetSelectionDialog_MULTIPLE_SELECTED;
	public static String BuildsubsetSelectionDialog_SHOW_FOR_ALL_BUILDS;
	public static String BuildsubsetSelectionDialog_SHOW_FOR_SINGLE_BUILD;
	public static String BuildsubsetSelectionDialog_SHOW_FOR_FILTERED_BUILDS;

	/**
	 * The BuildsubsetNode_ keys are distinct from the BuildSubsetNode_ keys at the top of the
	 * class. The two spellings never share a value, even when their suffixes match.
	 */
	public static String BuildsubsetNode_LABEL;
	public static String BuildsubsetNode_LABEL_FILTERED;
	public static String BuildsubsetNode_LABEL_PRIVATE;
	public static String BuildsubsetNode_LABEL_PUBLIC;

	/**
	 * Repository and no-files messages come in pairs, one with MODIFY and one with CREATE in the
	 * name. Each member of a pair is its own key, so supporting a further case means adding both a
	 * field and a bundle entry.
	 */
	public static String AbstractSubsetFromArtifactAction_ERROR_TITLE;
	public static String AbstractSubsetFromArtifactAction_NO_REPOSITORY_MODIFY_MSG;
	public static String AbstractSubsetFromArtifactAction_NO_REPOSITORY_CREATE_MSG;
	public static String AbstractSubsetFromArtifactAction_NO_FILES_TITLE;
	public static String AbstractSubsetFromArtifactAction_NO_FILES_MODIFY_MSG;
	public static String AbstractSubsetFromArtifactAction_NO_FILES_CREATE_MSG;
	public static String AbstractSubsetFromArtifactAction_ERROR_MSG;
	public static String AbstractSubsetFromArtifactAction_SELECT_BUILD_DEF_MSG;
	public static String AbstractSubsetFromArtifactAction_CALCULATE_FILES_JOB;
	public static String AbstractSubsetFromArtifactAction_RESOLVE_PROJECT_AREAS_JOB;
	public static String AbstractSubsetFromArtifactAction_OPEN_EDITOR_JOB;

	public static String BuildableSubsetDomainAdapter_TITLE;
	public static String BuildableSubsetDomainAdapter_DESCRIPTION;
	/**
	 * The loader does no formatting. If a bundle value contains argument markers such as {0}, the
	 * field keeps them as literal text until a caller binds them, for example through NLS.bind.
	 */
	public static String BuildableSubsetDomainAdapter_NUMBER_OF_FILES;
	/**
	 * The key is spelled WI_LABLE, exactly as the field. The bundle entry must use this same
	 * spelling to be loaded into it.
	 */
	public static String BuildableSubsetDomainAdapter_WI_LABLE;
	public static String BuildableSubsetDomainAdapter_NUMBER_OF_FILES_LABEL;
	public static String BuildableSubsetDomainAdapter_JOB_INFO;
	public static String BuildableSubsetDomainAdapter_NONE;
	public static String BuildableSubsetDomainAdapter_SUBSET_NOT_FOUND;

	/**
	 * Each ACTION_ key has a separate _TOOLTIP key, and REFRESH also has CONFIRM_TITLE and
	 * CONFIRM_DESCRIPTION keys. Each of these eight is loaded on its own, so a tooltip can have a
	 * value while its action label falls back to placeholder text.
	 */
	public static String BuildableSubsetEditor_PAGE_TITLE_OVERVIEW;
	public static String BuildableSubsetEditor_PAGE_TITLE_CONTENTS;
	public static String BuildableSubsetEditor_PAGE_TITLE_CRITERIA;
	public static String BuildableSubsetEditor_TITLE;
	public static String BuildableSubsetEditor_ERROR_ID_MISSING;
	public static String BuildableSubsetEditor_WARNING_SPECIFY_FIELDS;
	public static String BuildableSubsetEditor_ACTION_PREVIEW;
	public static String BuildableSubsetEditor_ACTION_PREVIEW_TOOLTIP;
	public static String BuildableSubsetEditor_ACTION_REFRESH;
	public static String BuildableSubsetEditor_ACTION_REFRESH_CONFIRM_TITLE;
	public static String BuildableSubsetEditor_ACTION_REFRESH_CONFIRM_DESCRIPTION;
	public static String BuildableSubsetEditor_ACTION_REFRESH_TOOLTIP;
	public static String BuildableSubsetEditor_ACTION_REQUEST;
	public static String BuildableSubsetEditor_ACTION_REQUEST_TOOLTIP;
	public static String BuildableSubsetEditor_ERROR_VISIBILITY_TEAMSUBSETS;
	public static String BuildableSubsetEditor_NOT_EXIST;
	public static String BuildableSubsetEditor_ERROR_SAVE_GENERIC;
	public static String BuildableSubsetEditor_BUTTON_BROWSE_DEFINITION;
	public static String BuildableSubsetEditor_LABEL_BUILDDEFINITION;
	public static String BuildableSubsetEditor_LABEL_ID;

	/**
	 * The BuildableSubsetOverviewPage_ run goes on after the blank line below. The blank line is
	 * layout only, and both parts load the same way.
	 */
	public static String BuildableSubsetOverviewPage_SECTION_DETAILS;
	public static String BuildableSubsetOverviewPage_LABEL_BUILDABLE_FILES;
	public static String BuildableSubsetOverviewPage_LABEL_DESCRIPTION;
	public static String BuildableSubsetOverviewPage_LABEL_OWNER;
	/**
	 * VISIBILITY_PUBLIC and VISIBILITY_PRIVATE are two fixed strings. Choosing between them is
	 * left to the code that reads them, since nothing here maps a visibility value to text.
	 */
	public static String BuildableSubsetOverviewPage_LABEL_VISIBILITY_PUBLIC;
	public static String BuildableSubsetOverviewPage_LABEL_VISIBILITY_PRIVATE;
	public static String BuildableSubsetOverviewPage_CONTENTS_FILES;
	public static String BuildableSubsetOverviewPage_CONTENTS_WORK_ITEMS;
	public static String BuildableSubsetOverviewPage_JOB_SUBSETPATHS_TITLE;
	public static String BuildableSubsetOverviewPage_JOB_OWNER_TITLE;
	public static String BuildableSubsetOverviewPage_OWNER_DEFAULT;

	public static String BuildableSubsetOverviewPage_SECTION_SUMMARY;
	public static String BuildableSubsetOverviewPage_LABEL_VISIBILITY;
	public static String BuildableSubsetOverviewPage_PENDING;
	public static String BuildableSubsetOverviewPage_SECTION_SUMMARY_EXPLANATION;
	public static String BuildableSubsetOverviewPage_CONTENTS_FILE_SUMMARY;
	public static String BuildableSubsetOverviewPage_CONTENTS_WI_SUMMARY;
	public static String BuildableSubsetOverviewPage_DIALOG_REMOVE_MESSAGE;
	public static String BuildableSubsetOverviewPage_DIALOG_REMOVE_TITLE;
	public static String BuildableSubsetOverviewPage_ERROR_INVALID_FILETYPE;
	public static String BuildableSubsetOverviewPage_ERROR_NO_FILES;
	/**
	 * The count label is text only. The number it describes is never stored in this class, so any
	 * number shown with it has to be supplied by the reader.
	 */
	public static String BuildableSubsetOverviewPage_TOTAL_COUNT_LABEL;
	public static String BuildableSubsetOverviewPage_BUTTON_BROWSE;
	public static String BuildableSubsetOverviewPage_BUTTON_CHANGE;
	public static String BuildableSubsetOverviewPage_BUTTON_REMOVE;
	public static String BuildableSubsetOverviewPage_BUTTON_REMOVEALL;
	public static String BuildableSubsetOverviewPage_ACTION_RULES;
	public static String BuildableSubsetOverviewPage_ACTION_SUBSETS;
	public static String BuildableSubsetOverviewPage_ACTION_WORKITEMS;
	public static String BuildableSubsetOverviewPage_ACTION_MANUAL;
	public static String BuildableSubsetOverviewPage_JOB_CRITERIA_TITLE;
	public static String BuildableSubsetOverviewPage_CONTENTS_WI_FILE_SUMMARY;
	public static String BuildableSubsetOverviewPage_POPUP_ADD;

	/**
	 * Name and ID use mixed case while the other keys with this prefix are upper case. The loader
	 * compares names exactly, so the bundle keys must keep this mix.
	 */
	public static String BuildableSubsetSelectionDialog_ERROR_EDITPROPERTY_TITLE;
	public static String BuildableSubsetSelectionDialog_ERROR_EDITPROPERTY_MESSAGE;
	public static String BuildableSubsetSelectionDialog_ERROR_NOID;
	public static String BuildableSubsetSelectionDialog_ERROR_DUPLICATEID;
	public static String BuildableSubsetSelectionDialog_ERROR_ILLEGAL_CHAR;
	public static String BuildableSubsetSelectionDialog_ERROR_ILLEGAL_SYNTAX;
	public static String BuildableSubsetSelectionDialog_ERROR_WHITESPACE;
	public static String BuildableSubsetSelectionDialog_Name;
	public static String BuildableSubsetSelectionDialog_ID;
	public static String BuildableSubsetSelectionDialog_PENDING;
	public static String BuildableSubsetSelectionDialog_WARNING_FILES_MISSING_LANG_DEFS;
	public static String BuildableSubsetSelectionDialog_DIALOG_TITLE;
	public static String BuildableSubsetSelectionDialog_DIALOG_INSTRUCTION;
	public static String BuildableSubsetSelectionDialog_DIALOG_DESCRIPTION;
	public static String BuildableSubsetSelectionDialog_DIALOG_BUTTON_SAVE;
	/**
	 * DESCRIPTION and DIALOG_DESCRIPTION are separate keys under the same prefix. Editing one
	 * bundle entry leaves the other unchanged.
	 */
	public static String BuildableSubsetSelectionDialog_DESCRIPTION;
	
	/**
	 * Generic button captions. A caller always gets the text for the locale in effect when the
	 * class was first initialized: the values are loaded once and are not refreshed if the locale
	 * changes later.
	 */
	public static String EnterpriseBuildUI_BUTTON_NEW;
	public static String EnterpriseBuildUI_BUTTON_EDIT;
	public static String EnterpriseBuildUI_BUTTON_REMOVE;
	public static String EnterpriseBuildUI_BUTTON_UP;
	public static String EnterpriseBuildUI_BUTTON_DOWN;
	public static String EnterpriseBuildUI_BUTTON_BROWSE_FOR_VERSION;
	public static String EnterpriseBuildUI_BUTTON_ADD;
	public static String EnterpriseBuildUI_BUTTON_BROWSE;
	
	/**
	 * A lone key for its prefix. If a field is removed while code still reads it, compilation
	 * fails; if only its bundle entry is removed, the code still compiles and shows placeholder
	 * text at run time.
	 */
	public static String AbstractEnterpriseConfigurationEditor_NoLanguageDefinitionsWarning;

	/**
	 * The same prefix has a larger run further down. Field names must be unique within the class,
	 * so the compiler rejects a repeated name, but nothing here checks the bundle for repeated
	 * keys.
	 */
	public static String AbstractCompoundDependencyBuildConfigurationEditor_ImpactSectionTitle;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_ImpactSectionDescription;

	/**
	 * BuildSubsetsNode_, with a plural s, is yet another prefix, separate from BuildSubsetNode_
	 * and BuildsubsetNode_. Each of these prefixes draws on its own keys.
	 */
	public static String BuildSubsetsNode_BuildSubsets;
	public static String BuildSubsetsNode_BuildSubsetsMySubsets;
	public static String BuildSubsetsNode_BuildSubsetsSharedSubsets;
	public static String BuildSubsetsNode_Refreshing;
	/**
	 * YES and NO here are key names, not booleans. Each field holds whatever text the bundle gives
	 * it, so a locale can use any wording without a code change.
	 */
	public static String DependencyView_FILE_CHANGE_YES;
	public static String DependencyView_FILE_CHANGE_NO;
	public static String DependencyView_GUIDE;
	public static String DependencyView_JOB_LABEL;
	public static String DependencyView_NO_CONTENT;
	public static String DependencyView_TABLE_COLUMN_CHANGE;
	public static String DependencyView_TABLE_COLUMN_COMPONENT;
	public static String DependencyView_TABLE_COLUMN_PROJECT;
	public static String DependencyView_TABLE_COLUMN_TYPE;
	
	public static String BuildPropertyNamespaceProvider_BuildPropertyLabel;
	public static String BuildPropertyNamespaceProvider_Namespace;

	public static String BuildReportContributionProvider_PAGE_TITLE;
	public static String BuildReportContributionProvider_SUMMARY_TITLE;
	/**
	 * This key has no class prefix. It is still found by its exact name, and its place among
	 * prefixed fields has no effect on loading.
	 */
	public static String NUMBER_OF_LANG_DEF_MULTIPLE;
	/**
	 * An AntConfigurationEditor_ key kept apart from the rest of that prefix further down. Where
	 * it sits in the class body does not affect which value it receives.
	 */
	public static String AntConfigurationEditor_BUILD_FILE_REQUIRED;

	public static String ProjectAreaConnectionControl_SUMMARY_TEXT;
	public static String ProjectAreaConnectionControl_CONNECT_LINK_TEXT;

	public static String ContributorSelectionDialog_MESSAGE;
	public static String ContributorSelectionDialog_TITLE;

	public static String OpenBuildMapInBrowserHandler_NO_BUILD_MAP;

	/**
	 * This run holds PERSONAL, PREVIEW and SIMULATION variants of descriptions and label prefixes.
	 * Each variant is a separate field, so no text is shared between them unless the bundle
	 * repeats it.
	 */
	public static String EnterpriseRequestBuildDialog_REBUILD_OPTIONS_LABEL;
	public static String EnterpriseRequestBuildDialog_REBUILD_BUILD_OPTIONS;
	public static String EnterpriseRequestBuildDialog_COMBO_DEFAULT;
	public static String EnterpriseRequestBuildDialog_REPOSITORY_WORKSPACE;
	public static String EnterpriseRequestBuildDialog_ERROR_NORESOURCEPREFIX;
	public static String EnterpriseRequestBuildDialog_ERROR_NOLOADDIR;
	public static String EnterpriseRequestBuildDialog_ERROR_NOWORKSPACE;
	public static String EnterpriseRequestBuildDialog_NO_OPTIONS;
	public static String EnterpriseRequestBuildDialog_SIMULATION_ERROR_MESSAGE_NO_REBUILDS;
	public static String EnterpriseRequestBuildDialog_OPTIONS;
	public static String EnterpriseRequestBuildDialog_LABEL_PREFIX;
	public static String EnterpriseRequestBuildDialog_LABEL_LOAD;
	public static String EnterpriseRequestBuildDialog_PERSONAL_BUILD_DESCRIPTION;
	public static String EnterpriseRequestBuildDialog_PREVIEW_BUILD_DESCRIPTION;
	public static String EnterpriseRequestBuildDialog_PERSONAL_BUILD_OPTIONS;
	public static String EnterpriseRequestBuildDialog_PERSONAL_BUILD_BUTTON;
	public static String EnterpriseRequestBuildDialog_PREVIEW_BUILD_LABEL_PREFIX;
	public static String EnterpriseRequestBuildDialog_SIMULATION_BUILD_DESCRIPTION;
	public static String EnterpriseRequestBuildDialog_SIMULATION_BUILD_LABEL_PREFIX;
	public static String EnterpriseRequestBuildDialog_SIMULATION_BUILD_BINARY_CHECK_BUTTON;
	public static String EnterpriseRequestBuildDialog_SIMULATION_BUILD_BINARY_CHECK_DESCRIPTION;
	public static String EnterpriseRequestBuildDialog_PREVIEW_SIMULATION_BUILD_LABEL_PREFIX;
	/**
	 * The warning and error keys for simulation are, like all fields here, plain text; no
	 * condition for showing them is kept in this class.
	 */
	public static String EnterpriseRequestBuildDialog_SIMULATION_WARNING_MESSAGE;

	public static String RemoteFileEditorInput_CONTENT_DELETED;
	public static String RemoteFileEditorInput_UNABLE_FETCH_REMOTE_CONTENT;

	public static String OpenRemoteFileAction_Open_Action_Label;

	/**
	 * One label key for each of three tabs. A fourth tab would need its own field and bundle
	 * entry, since no tab list lives here.
	 */
	public static String BuildReportPage_SUCCESS_TAB_LABEL;
	public static String BuildReportPage_FAILED_TAB_LABEL;
	public static String BuildReportPage_UNBUILT_TAB_LABEL;

	public static String BuildReportPage_TAB_TOTAL_TOOLTIP;
	public static String BuildReportPage_DESCRIPTION;
	public static String BuildReportPage_DESCRIPTION_PERSONAL;

	public static String BuildReportPage_TABLE_COLUMN_SOURCE;
	public static String BuildReportPage_TABLE_COLUMN_OUTPUT;
	public static String BuildReportPage_TABLE_COLUMN_OUTPUT_TIMESTAMP;
	public static String BuildReportPage_TABLE_COLUMN_LANGUAGE_DEFINITION;
	public static String BuildReportPage_TABLE_COLUMN_BUILDMAP;
	public static String BuildReportPage_TABLE_COLUMN_MAX_RETURN_CODE;
	public static String BuildReportPage_TABLE_COLUMN_VERSION_ID;
	public static String BuildReportPage_TABLE_COLUMN_REASON_TO_BUILD;
	/**
	 * Tooltip keys for reason-to-build values use the suffixes MINUS_1 and 0 through 7: nine keys
	 * besides OVERVIEW. Java names cannot contain a minus sign, so the negative suffix is spelled
	 * MINUS_1. A new value needs both a new field and a bundle key.
	 */
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_OVERVIEW;
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_MINUS_1;
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_0;
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_1;
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_2;
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_3;
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_4;
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_5;
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_6;
	public static String BuildReportPage_REASON_TO_BUILD_TOOLTIP_7;
	

	public static String BuildReportPage_FAILEDTABLE_COLUMN_EXPECTED_OUTPUT;

	/**
	 * This key is spelled LANGEDEF, while OPEN_LANGDEF_JOB_TITLE below uses LANGDEF. Each key must
	 * match its own field, so the two spellings cannot be swapped in the bundle.
	 */
	public static String BuildReportPage_FETCH_LANGEDEF_JOB_TITLE;
	public static String BuildReportPage_FETCH_BUILDREPORT_JOB_TITLE;
	public static String BuildReportPage_FETCH_BUILDREPORT_NOCONTENT_ERROR;
	public static String BuildReportPage_OPEN_LANGDEF_JOB_TITLE;

	public static String BuildReportPage_Navigator_Label;

	public static String BuildReportPage_Filter_Label;

	public static String BuildReportPage_FILE_COUNT;

	public static String BuildReportPage_Subsection_TabTitle_With_Dropdown;

	public static String BuildReportPage_Action_AddToSubset;

	public static String BuildReportPage_Action_CreateSubset;

	/**
	 * A camel-case key with no class prefix. The bundle key must be written exactly like this,
	 * mixed case included.
	 */
	public static String AlwaysLoadDeprecatedWarning;


	////////////////////////////
	// AntConfigurationEditor //
	////////////////////////////
	
	public static String AntConfigurationEditor_ANT_ARGS_DESC;
	/**
	 * The Ant editor keys come in _LABEL and _DESC pairs. BUILD_TARGETS uses _DESCRIPTION instead,
	 * and the suffix is part of the key the bundle must match.
	 */
	public static String AntConfigurationEditor_ANT_ARGS_LABEL;

	public static String AntConfigurationEditor_ANT_HOME_DESC;
	public static String AntConfigurationEditor_ANT_HOME_LABEL;
	
	public static String AntConfigurationEditor_BUILD_FILE_DESC;
	public static String AntConfigurationEditor_BUILD_FILE_LABEL;
	
	public static String AntConfigurationEditor_BUILD_TARGETS_DESCRIPTION;
	public static String AntConfigurationEditor_BUILD_TARGETS_LABEL;
	
	/**
	 * A single button caption with no paired description key, unlike most keys in this run.
	 */
	public static String AntConfigurationEditor_BUTTON_CREATE_BUILD_MAPS;
	
	public static String AntConfigurationEditor_CONFIG_SECTION_DESCRIPTION;
	
	public static String AntConfigurationEditor_JAVA_HOME_DESC;
	public static String AntConfigurationEditor_JAVA_HOME_LABEL;
	
	public static String AntConfigurationEditor_PROPERTIES_DESC;
	public static String AntConfigurationEditor_PROPERTIES_LABEL;
	
	public static String AntConfigurationEditor_VM_ARGS_DESC;
	public static String AntConfigurationEditor_VM_ARGS_LABEL;
	
	public static String AntConfigurationEditor_WORKING_DIR_DESC;
	public static String AntConfigurationEditor_WORKING_DIR_LABEL;

	/////////////////////////////////////////////////////////////////
	// AbstractCompoundDependencyBuildConfigurationEditor messages //
	/////////////////////////////////////////////////////////////////
	
	public static String AbstractCompoundDependencyBuildConfigurationEditor_CLEAR_EXCLUDED_COMPONENTS_CONFIRM_TEXT;
	/**
	 * This run adds to the two keys with the same prefix near the top of the class. Several names
	 * mix camel case, such as RequestOptions_ and Visibility, with upper-case suffixes, and the
	 * bundle must follow each name exactly.
	 */
	public static String AbstractCompoundDependencyBuildConfigurationEditor_CONFIRM_PUBLISH_BUILDMAP;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_DLG_TITLE;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_EXCLUDED;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_EXCLUDED_COMPONENTS_LABEL;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_EXCLUDED_COMPONENTS_RADIO;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_INCLUDED;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_INCLUDED_COMPONENTS_RADIO;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_PICK_EXCLUDED_COMPONENTS_TITLE;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_PersonalBuildOptions_Description;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilitySectionDescription;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilitySectionTitle;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilityTable_PersonalColumn;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilityTable_PropertyColumn;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_RequestOptions_VisibilityTable_TeamColumn;
	/**
	 * CheckAll, UncheckAll, RestoreDefaults and the copy and paste menu keys are separate
	 * captions. Nothing here links them to any action.
	 */
	public static String AbstractCompoundDependencyBuildConfigurationEditor_VisibilityCheckAll;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_VisibilityMenuCopy;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_VisibilityMenuPaste;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_VisibilityMissingPermissionTooltip;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_VisibilityPasteErrorMessage;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_VisibilityPasteErrorTitle;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_VisibilityRestoreDefaults;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_VisibilityUncheckAll;
	public static String AbstractCompoundDependencyBuildConfigurationEditor_WARN_PUBLISH_BUILDMAP;	

	
	///////////////////////
	// BaseLibraryListControl related messages  //
	///////////////////////
	
	public static String BaseLibraryListControl_ADD_TITLE;
	/**
	 * The CONFIRM and CONFIRM_TITLE keys are separate, so a confirmation prompt and its title can
	 * be translated apart.
	 */
	public static String BaseLibraryListControl_CONFIRM;
	public static String BaseLibraryListControl_CONFIRM_TITLE;
	public static String BaseLibraryListControl_EDIT_TITLE;
	

	//////////////////////////
	//  BuildMapEditor  //
	//////////////////////////
	
	public static String BuildMapEditor_CONNECT_DESCRIPTION;
	/**
	 * Keys for this prefix are listed alphabetically, and that order has no effect on loading. A
	 * new key can go in any position, but placing it alphabetically keeps the run consistent.
	 */
	public static String BuildMapEditor_CONNECT_LINK;
	public static String BuildMapEditor_DEFAULT_DESCRIPTION;
	public static String BuildMapEditor_DEFAULT_LINK_PREFIX;
	public static String BuildMapEditor_DEFAULT_LINK_TOOLKIT;
	public static String BuildMapEditor_DETAILS_TAB;
	public static String BuildMapEditor_GENERAL_BUILD_DEFINITION_LABEL;
	public static String BuildMapEditor_GENERAL_BUILD_LABEL;
	public static String BuildMapEditor_GENERAL_ERROR_RETRIEVE_LINKS;
	public static String BuildMapEditor_GENERAL_LANGUAGE_DEFINITION_LABEL;
	public static String BuildMapEditor_GENERAL_LOAD_DIRECTORY_LABEL;
	public static String BuildMapEditor_GENERAL_PROMO_DEFINE_LABEL;
	public static String BuildMapEditor_GENERAL_PROMO_RESULT_LABEL;
	public static String BuildMapEditor_GENERAL_RESOURCE_PREFIX_LABEL;
	public static String BuildMapEditor_GENERAL_SECTION_TITLE;
	public static String BuildMapEditor_GENERAL_SNAPSHOT_LABEL;
	public static String BuildMapEditor_GENERAL_SOURCE_LABEL;
	public static String BuildMapEditor_GENERAL_WORKSPACE_LABEL;
	public static String BuildMapEditor_INPUTS_COMPONENT_TABLE_COLUMN;
	public static String BuildMapEditor_INPUTS_DEPENDENCY_RESOURCE_TABLE_COLUMN;
	public static String BuildMapEditor_INPUTS_LAST_MODIFIED_TABLE_COLUMN;
	public static String BuildMapEditor_INPUTS_PARSER_OUTPUT_BUILD_MAP_TABLE_COLUMN;
	/**
	 * Several column keys here have a separate _TOOLTIP key. A column label and its tooltip load
	 * on their own, so either can fall back to placeholder text without the other.
	 */
	public static String BuildMapEditor_INPUTS_PARSER_OUTPUT_BUILD_MAP_TABLE_COLUMN_TOOLTIP;
	public static String BuildMapEditor_INPUTS_PARSER_OUTPUT_ERROR_RETRIEVE_DETAILS;
	public static String BuildMapEditor_INPUTS_PARSER_OUTPUT_PRODUCE_THE_FILE;
	public static String BuildMapEditor_INPUTS_PARSER_OUTPUT_RETRIEVE_BUTTON;
	public static String BuildMapEditor_INPUTS_PARSER_OUTPUT_RETRIEVE_BUTTON_TOOLTIP;
	public static String BuildMapEditor_INPUTS_PARSER_OUTPUT_RETRIEVE_DETAILS_JOB_TITLE;
	public static String BuildMapEditor_INPUTS_PARSER_OUTPUT_SOURCE_TABLE_COLUMN;
	public static String BuildMapEditor_INPUTS_PARSER_OUTPUT_SOURCE_TABLE_COLUMN_TOOLTIP;
	public static String BuildMapEditor_INPUTS_PATH_TABLE_COLUMN;
	public static String BuildMapEditor_INPUTS_PROJECT_TABLE_COLUMN;
	public static String BuildMapEditor_INPUTS_RESOLVED_SECTION_TITLE;
	public static String BuildMapEditor_INPUTS_RESOLVED_TO_LABEL;
	public static String BuildMapEditor_INPUTS_TAB;
	public static String BuildMapEditor_INPUTS_TYPE_TABLE_COLUMN;
	public static String BuildMapEditor_INPUTS_UNRESOLVED_GENERATED_SOURCES_LABEL;
	public static String BuildMapEditor_INPUTS_UNRESOLVED_NO_CONTENT_LABEL;
	public static String BuildMapEditor_INPUTS_UNRESOLVED_SECTION_TITLE;
	public static String BuildMapEditor_LOGS_COMPACTED_TABLE_COLUMN;
	public static String BuildMapEditor_LOGS_FILE_LINK_COMPACTED_TOOLTIP;
	public static String BuildMapEditor_LOGS_FILE_LINK_TOOLTIP;
	public static String BuildMapEditor_LOGS_INFO_JOB_OPEN_HYPERLINK;
	public static String BuildMapEditor_LOGS_INFO_JOB_TITLE_MVS_MEMBER;
	public static String BuildMapEditor_LOGS_MESSAGE_DIALOG_MESSAGE;
	public static String BuildMapEditor_LOGS_MESSAGE_DIALOG_TITLE;
	public static String BuildMapEditor_LOGS_NOT_CURRENT_MAP_TOOLTIP;
	public static String BuildMapEditor_LOGS_RETRIEVE_RESOURCEDEF_JOB_TITLE;
	public static String BuildMapEditor_LOGS_RETRIEVE_TRANSLATOR_JOB_TITLE;
	public static String BuildMapEditor_LOGS_SECTION_TITLE;
	public static String BuildMapEditor_LOGS_TAB;
	public static String BuildMapEditor_LOGS_TRANSLATOR_TABLE_COLUMN;
	/**
	 * NAME, NAME_NOBUILDMAP and NAME_PROMOTED are three distinct keys, not one base text with
	 * changes applied in this class.
	 */
	public static String BuildMapEditor_NAME;
	public static String BuildMapEditor_NAME_NOBUILDMAP;
	public static String BuildMapEditor_NAME_PROMOTED;
	public static String BuildMapEditor_NOMAP_LABEL;
	public static String BuildMapEditor_OUTPUTS_DEPLOY_TYPE_TABLE_COLUMN;
	public static String BuildMapEditor_OUTPUTS_FILE_LOCATION_TABLE_COLUMN;
	public static String BuildMapEditor_OUTPUTS_RESOURCE_DEFINITION_TABLE_COLUMN;
	public static String BuildMapEditor_OUTPUTS_SECTION_TITLE;
	public static String BuildMapEditor_OUTPUTS_TAB;
	public static String BuildMapEditor_OVERVIEW_TAB;
	public static String BuildMapEditor_PARSEROUTPUTS_NO_CONTENT_LABEL;
	public static String BuildMapEditor_PARSEROUTPUTS_SECTION_TITLE;
	public static String BuildMapEditor_PROMOTION_BUILDLABEL;
	public static String BuildMapEditor_RETRIEVE_BUILDMAP_JOB_TITLE;
	/**
	 * The key is spelled RETRIEVE_LINKED_ITMES_JOB_TITLE, and the bundle entry must use that same
	 * spelling to be loaded.
	 */
	public static String BuildMapEditor_RETRIEVE_LINKED_ITMES_JOB_TITLE;
	public static String BuildMapEditor_SOURCE_BUILD_MAP_LINK;
	
		
	//////////////////////////////////////////
	// BuildReportPage related messages //
	//////////////////////////////////////////
	
	public static String BuildReportPage_DESCRIPTION_PREVIEW;

	
	//////////////////////////////////////////
	// BuildSubsetContributionProvider related messages //
	//////////////////////////////////////////
	
	public static String BuildSubsetContributionProvider_ERROR_OPENING_SUBSET_MSG;
	/**
	 * ERROR_OPENING_SUBSET_MSG and its _REASON variant are separate entries. Nothing here combines
	 * them, so any joining of the two happens where they are read.
	 */
	public static String BuildSubsetContributionProvider_ERROR_OPENING_SUBSET_MSG_REASON;
	public static String BuildSubsetContributionProvider_ERROR_OPENING_SUBSET_TITLE;
	public static String BuildSubsetContributionProvider_SUMMARY_TITLE;

	
	//////////////////////////////////////////
	// BuildSubsetFileSelectionDialog related messages //
	//////////////////////////////////////////
	
	public static String BuildSubsetFileSelectionDialog_LOAD_CONFIG_JOB;
	public static String BuildSubsetFileSelectionDialog_SELECT_BUILD_DEF;
	/**
	 * The BuildSubsetFilesDropTargetAdapter_ keys share this run with the file selection dialog
	 * keys. Comment headings do not affect which fields are loaded.
	 */
	public static String BuildSubsetFilesDropTargetAdapter_ProcessingSubsets;
	public static String BuildSubsetFilesDropTargetAdapter_ProcessingFile;
	public static String BuildSubsetFilesDropTargetAdapter_ProcessingComponent;
	public static String BuildSubsetFilesDropTargetAdapter_ProcessingWorkItems;
	public static String BuildSubsetFilesDropTargetAdapter_ProcessingLanguageDefinition;
	public static String BuildSubsetFilesDropTargetAdapter_NoBuildDef;
	public static String BuildSubsetFilesDropTargetAdapter_ErrorTitle;
	public static String BuildSubsetFilesDropTargetAdapter_ErrorMessage;

	
	//////////////////////////////////////////
	// BuildSubsetFiltersDialog related messages //
	//////////////////////////////////////////
	
	public static String BuildSubsetFiltersDialog_BUILDDEF_CHECKBOX;
	/**
	 * ERROR_OCCURRED is one fixed string. The error it refers to is not part of the field.
	 */
	public static String BuildSubsetFiltersDialog_ERROR_OCCURRED;
	public static String BuildSubsetFiltersDialog_TITLE;


	//////////////////////////////////////////////////////////////
	// BuildableSubsetBuildResultColumn and related messages   //
	/////////////////////////////////////////////////////////////
	
	public static String BuildSubsetBuildResultColumnDESCRIPTION;
	/**
	 * These three keys have no underscore between the prefix and DESCRIPTION, LABEL or SIZINGTEXT.
	 * The loader uses the full field name, so the bundle keys must be written without the
	 * underscore too.
	 */
	public static String BuildSubsetBuildResultColumnLABEL;
	public static String BuildSubsetBuildResultColumnSIZINGTEXT;

	
	/////////////////////////////////////////////////////////////////////////
	// BuildableSubsetCriteriaPage related messages   //
	////////////////////////////////////////////////////////////////////////
	
	public static String BuildableSubsetCriteriaPage_MSG_PERMISSION_TO_SAVE_DYNAMIC_CRITERIA;
	
	/////////////////////////////////////////////////////////////////////////
	// BuildableSubsetContentsPage related messages   //
	////////////////////////////////////////////////////////////////////////
	
	public static String BuildableSubsetContentsPage_COMMA_DELIMITED;
	/**
	 * COMMA_DELIMITED is text like any other field. No splitting or joining on commas takes place
	 * here.
	 */
	public static String BuildableSubsetContentsPage_SECTION_CONTENTS;
	public static String BuildableSubsetContentsPage_SECTION_CONTENTS_EXPLANATION;

	////////////////////////////////////////////////////////////////////////////
	// BuildMapOverviewPage related messages   //////////////
	//////////////////////////////////////////////////////////////////////////
	
	public static String BuildMapOverviewPage_GENERAL_PROMOTION_SOURCE_LABEL;
	/**
	 * PROMOTION_EMPTY and PROMOTION_LINK_NAME are separate entries under the same prefix, so each
	 * can be changed alone.
	 */
	public static String BuildMapOverviewPage_PROMOTION_EMPTY;
	public static String BuildMapOverviewPage_PROMOTION_LINK_NAME;

///////////////////////////////////////////////////////////////////
	// BuildMapStateDialog related messages                      //
	///////////////////////////////////////////////////////////////
	            
	public static String BuildMapStateDialog_BUILD_DELETED_SUFFIX;
	/**
	 * The error and progress texts for retrieving states are separate keys, one for each of the
	 * two phases.
	 */
	public static String BuildMapStateDialog_ERROR_RETRIEVING_STATES;
	public static String BuildMapStateDialog_FULL_INFO;
	public static String BuildMapStateDialog_PARTIAL_INFO;
	public static String BuildMapStateDialog_RETRIEVING_STATES;
	public static String BuildMapStateDialog_TITLE;
	
	///////////////////////////////////////////////////////////////////
	// BuildSubsetCriteriaPage and related messages                    //
	///////////////////////////////////////////////////////////////
	
	                                 
	public static String BuildableSubsetCriteriaPage_BUTTON_ADD;
	/**
	 * These fields use the BuildableSubsetCriteriaPage_ prefix, the same as the lone permission
	 * key a few lines above. Bundle keys follow the field names, not the headings.
	 */
	public static String BuildableSubsetCriteriaPage_BUTTON_PREVIEW;
	public static String BuildableSubsetCriteriaPage_BUTTON_REMOVE;
	public static String BuildableSubsetCriteriaPage_LABEL_CRITERIA;                                                           
	public static String BuildableSubsetCriteriaPage_SECTION_CONTENTS;                                                         
	public static String BuildableSubsetCriteriaPage_SECTION_CRITERIA_EXPLANATION;                                             
	public static String BuildableSubsetCriteriaPage_TOTAL_COUNT_LABEL;                                                        
	public static String BuildableSubsetCriteriaPage_WI_COLUMN_CHILDREN;                                                       
	public static String BuildableSubsetCriteriaPage_WI_COLUMN_CREATOR;                                                        
	/**
	 * Nine WI_COLUMN_ keys, one per column heading: CHILDREN, CREATOR, ID, IMPACTED, OWNER,
	 * PRIORITY, STATE, STATUS and SUMMARY.
	 */
	public static String BuildableSubsetCriteriaPage_WI_COLUMN_ID;                                                             
	public static String BuildableSubsetCriteriaPage_WI_COLUMN_IMPACTED;                                                       
	public static String BuildableSubsetCriteriaPage_WI_COLUMN_OWNER;                                                          
	public static String BuildableSubsetCriteriaPage_WI_COLUMN_PRIORITY;                                                       
	public static String BuildableSubsetCriteriaPage_WI_COLUMN_STATE;                                                          
	public static String BuildableSubsetCriteriaPage_WI_COLUMN_STATUS;                                                         
	public static String BuildableSubsetCriteriaPage_WI_COLUMN_SUMMARY;
	public static String BuildableSubsetCriteriaPage_WORKITEM_VIEW_FOR_SUBSET;
	
	///////////////////////////////////////////////////////////////////
	// BuildSubsetEditorCriteriaPage                              //
	///////////////////////////////////////////////////////////////
	
	public static String BuildableSubsetEditorCriteriaPage_FALSE;
	/**
	 * TRUE and FALSE are key names, not Java booleans. Each holds whatever text the bundle gives
	 * it.
	 */
	public static String BuildableSubsetEditorCriteriaPage_TRUE;
	
	//////////////////////////////////////////
	// OwnerTreeContentProvider related messages //
	//////////////////////////////////////////

	public static String OwnerTreeContentProvider_ERROR_FETCH;
	
	//////////////////////////////////////////
	// BuildUtils related messages              //
	//////////////////////////////////////////
	
	public static String BuildUtils_ERROR_LANG_DEF_NOT_FOUND;
	

	//////////////////////////////////////////
	// BuildableFilesViewer related messages              //
	//////////////////////////////////////////
	public static String BuildableFilesViewer_COLUMN_ALWAYS_BUILD;
	/**
	 * ALWAYS_BUILD has a column label, a column tooltip, and separate ALWAYS_BUILD_TOOLTIP and
	 * NOT_ALWAYS_BUILD_TOOLTIP keys. Each is its own bundle entry.
	 */
	public static String BuildableFilesViewer_COLUMN_COMPONENT;
	public static String BuildableFilesViewer_COLUMN_LANGUAGE_DEFINITION;
	public static String BuildableFilesViewer_COLUMN_PATH;
	public static String BuildableFilesViewer_COLUMN_PROJECT;
	public static String BuildableFilesViewer_COLUMN_WORK_ITEMS;
	public static String BuildableFilesViewer_LOG_UNRESOLVED_FILES_LISTING;
	public static String BuildableFilesViewer_LOG_UNRESOLVED_FILES_TITLE;
	public static String BuildableFilesViewer_NO_COMPONENT_FILE_PATH;
	public static String BuildableFilesViewer_NO_WORKSPACE;
	public static String BuildableFilesViewer_ALWAYS_BUILD_TOOLTIP;
	public static String BuildableFilesViewer_COLUMN_ALWAYS_BUILD_TOOLTIP;
	public static String BuildableFilesViewer_DELETED_FILE_PATH;
	public static String BuildableFilesViewer_NOT_ALWAYS_BUILD_TOOLTIP;
	public static String BuildableFilesViewer_UNRESOLVED_FILE_PATH;
	/**
	 * UNRESOLVED_FILE_PATH and its _WITH_PREFIX variant are separate keys. The second is not built
	 * from the first in this class.
	 */
	public static String BuildableFilesViewer_UNRESOLVED_FILE_PATH_WITH_PREFIX;
	public static String BuildableFilesViewer_WORK_ITEMS_TOOLTIP_TITLE;
	public static String BuildableFilesViewer_WORK_ITEM_TOOLTIP_LABEL;

	//////////////////////////////////////////////////////////////////////////
	// SaveEditorAction messages ///////////////////////
	//////////////////////////////////////////////////////////////////////
	
	public static String SaveEditorAction_LABEL;
	
	///////////////////////////////////////////////////////////////////////////
	// CreateSubsetFromSCDAction   ///////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	public static String CreateSubsetFromSCDAction_LABEL;
	public static String AddToSubsetFromSCDAction_LABEL;

	////////////////////////////////////////////////////////////////////////////////
	// EnterpriseMetadataPropertiesPage ///////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	public static String EnterpriseMetadataPropertiesPage_LANGUAGE_DEFN;
	/**
	 * EnterpriseMetadataPropertiesPage_ differs from the EnterpriseFileMetadataPropertiesPage_ key
	 * further down, and the two are separate entries.
	 */
	public static String EnterpriseMetadataPropertiesPage_PENDING;

	//////////////////////////////////////////////////////////////////////////////////
	// EnterpriseRequestBuildSection Messages ///////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	public static String EnterpriseRequestBuildSection_FullMinimumLoadTooltipIBMi;
	/**
	 * The IBMi and ZOS forms of the full minimum load tooltip are separate keys. Covering another
	 * platform would take another field and bundle entry.
	 */
	public static String EnterpriseRequestBuildSection_FullMinimumLoadTooltipZOS;
	public static String EnterpriseRequestBuildSection_JOBNAME_FETCHSUBSETS;

	public static String EnterpriseRequestBuildSection_TEXT_FIELD_LABEL;
	public static String EnterpriseRequestBuildSection_JOBNAME_GENERALSUBSETS;
	public static String EnterpriseRequestBuildSection_ADVANCED_PROPERTIES;
	public static String EnterpriseRequestBuildSection_APPEND_REFERENCED_LIBRARIES;
	/**
	 * The three PREPROCESSING_ keys with LABEL and TOOLTIP suffixes form label and tooltip pairs
	 * for fail-build and reuse, plus a group label. Each loads on its own.
	 */
	public static String EnterpriseRequestBuildSection_PREPROCESSING_FAIL_BUILD_LABEL;
	public static String EnterpriseRequestBuildSection_PREPROCESSING_FAIL_BUILD_TOOLTIP;
	public static String EnterpriseRequestBuildSection_PREPROCESSING_GROUP_LABEL;
	public static String EnterpriseRequestBuildSection_PREPROCESSING_REUSE_LABEL;
	public static String EnterpriseRequestBuildSection_PREPROCESSING_REUSE_TOOLTIP;
	public static String EnterpriseRequestBuildSection_ReferencedLibrariesTableLabel;


	//////////////////////////////////////////////////////////////////////////////////////
	// End of EnterpriseRequestBuildSection Messages ///////////////////////
	//////////////////////////////////////////////////////////////////////////////////////
	
	public static String AddFileToSubsetSummaryDialog_CRITERIA_LABEL;


	
	/////////////////////////////////////////////////////
	// EnterpriseRequestReBuildDialog Messages ///////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	public static String EnterpriseRequestReBuildDialog_REBUILD_TYPE_LABEL;
	/**
	 * The rebuild types BINARY, SIMPLE and HISTORY each have a _LABEL and a _DESCRIPTION key, so
	 * six entries besides REBUILD_TYPE_LABEL.
	 */
	public static String EnterpriseRequestReBuildDialog_BINARY_LABEL;
	public static String EnterpriseRequestReBuildDialog_BINARY_DESCRIPTION;
	public static String EnterpriseRequestReBuildDialog_SIMPLE_LABEL;
	public static String EnterpriseRequestReBuildDialog_SIMPLE_DESCRIPTION;
	public static String EnterpriseRequestReBuildDialog_HISTORY_LABEL;
	public static String EnterpriseRequestReBuildDialog_HISTORY_DESCRIPTION;

	//////////////////////////////////////////////////////////////////////////////////////
	// End of EnterpriseRequestReBuildDialog Messages ///////////////////////
	//////////////////////////////////////////////////////////////////////////////////////
	
	public static String JobOutputPublishingConfigurationEditor_SECTION_TITLE;
	public static String JobOutputPublishingConfigurationEditor_SECTION_DESCRIPTION;
	public static String JobOutputPublishingConfigurationEditor_SHOULDPUBLISH_BUTTON_LABEL;
	public static String JobOutputPublishingConfigurationEditor_SHOULDPUBLISH_ERROR_ONLY_BUTTON_LABEL;
	public static String JobOutputPublishingConfigurationEditor_PUBLISH_SUCCESSFUL_LOGS_AS_ZIPS_LABEL;
	/**
	 * This value is text, as every field here is. The loader never converts a value to a number,
	 * so any batch size setting is handled outside this class.
	 */
	public static String JobOutputPublishingConfigurationEditor_PUBLISH_BATCH_SIZE;

	////////////////////////////////////////////////////////////////////////////////
	// OpenLocalFile and OpenRemoteFile actions messages ///////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	public static String OpenLocalFileFromBuildMapQueryAction_ACTIONTITLE;
	/**
	 * Local and remote open actions mirror each other. Each has ERROR_TITLE, JOB_NAME, and
	 * separate error messages for single and multiple files, and each is a separate bundle entry.
	 */
	public static String OpenLocalFileFromBuildMapQueryAction_JOBLABEL;
	public static String OpenLocalFileDescAction_ERROR_TITLE;
	public static String OpenLocalFileDescAction_JOB_NAME;
	public static String OpenLocalFileDescAction_ERROR_MESSAGE_MULTIPLE;
	public static String OpenLocalFileDescAction_ERROR_MESSAGE_SINGLE;
	public static String OpenRemoteFileDescAction_ERROR_TITLE;
	public static String OpenRemoteFileDescAction_JOB_NAME;
	public static String OpenRemoteFileDescAction_ERROR_MESSAGE_MULTIPLE;
	public static String OpenRemoteFileDescAction_ERROR_MESSAGE_SINGLE;

	//////////////////////////////////////////////////////////////////////////////////////
	// End of OpenLocalFile and OpenRemoteFile actions Messages ///////////////////////
	//////////////////////////////////////////////////////////////////////////////////////

	///////////////////////////////////////////////////////////////////
	// EnterpriseBuildDefinitionSelectionDialog related messages                     //
	///////////////////////////////////////////////////////////////

	 public static String EnterpriseBuildDefinitionSelectionDialog_SHOW_ALL_BUILD_DEFINITIONS;
	 
	 public static String EnterpriseBuildDefinitionSelectionDialog_SHOW_BUILD_DEFINITIONS_IN_PROJECT_AREA;
	 /**
	  * This key has the AddToSubsetFromBuildResultAction_ prefix although it sits among build
	  * definition dialog keys; the loader uses only its name.
	  */
	 public static String AddToSubsetFromBuildResultAction_ProcessingBuildResult;
	 
	 ///////////////////////////////////////////////////////////////////
	 // AddFileToSubsetSummaryDialog and other classes related messages  /
	 ///////////////////////////////////////////////////////////////

	 public static String AddFileToSubsetSummaryDialog_NUMBER_OF_FILES_LABEL;
	 public static String AddFileToSubsetSummaryDialog_TITLE;

	
	 ///////////////////////////////////////////////////////////////////
	 // EnterpriseBuildDefinitionLabelProvider related messages               //
	 ///////////////////////////////////////////////////////////////

	 public static String EnterpriseBuildDefinitionLabelProvider_JOB_FETCH_PROCESS_AREAS;
	 

	 
	 /**
	  * A label key for a build definition shown with its project area. Any values placed into it
	  * are supplied by the reader, not by this class.
	  */
	 public static String EnterpriseBuildDefinitionLabelProvider_BUILD_DEFINITION_LABEL_WITH_PROJECT_AREA;
	 
	 
	 
	 
	 ///////////////////////////////////////////////////////////////////
	 // SubsetSearchDialog  related messages          //
	 ///////////////////////////////////////////////////////////////

	 public static String SubsetSearchDialog_TITLE;
	
	 public static String SubsetSearchDialog_MESSAGE;
	 
	
	 public static String SubsetSearchDialog_SEARCH_RULE_LABEL;
	
	 public static String SubsetSearchDialog_BUILD_QUERY_NAME;
	
	 public static String SubsetSearchDialog_BUTTON_ADD;
	 public static String SubsetSearchDialog_BUTTON_DEL;
	 public static String SubsetSearchDialog_TABLE_COLUMN_NAME;
	 /**
	  * Four search rule keys, SEARCH_RULE_0 through SEARCH_RULE_3. A fifth rule would need its own
	  * field and bundle entry.
	  */
	 public static String SubsetSearchDialog_SEARCH_RULE_0;
	 public static String SubsetSearchDialog_SEARCH_RULE_1;
	 public static String SubsetSearchDialog_SEARCH_RULE_2;
	 public static String SubsetSearchDialog_SEARCH_RULE_3;
	 public static String SubsetSearchDialog_SEARCH_SUBSETS_JOB;
	 
	 /**
	  * The four SELECT_ keys for subsets, files, work items and owners are separate entries, even
	  * though the blank lines between them make them look like single groups.
	  */
	 public static String SubsetSearchDialog_SELECT_SUBSETS;
	
	 public static String SubsetSearchDialog_SELECT_FILES;
	
	 public static String SubsetSearchDialog_SELECT_WIS;

	 public static String SubsetSearchDialog_SELECT_OWNERS;
	 
	 ////////////////////////////////////////////////////////////////////////////////
	 // ResolveLanguageDefinitionJob  //
	 //////////////////////////////////////////////////////////////////////////////////
	
	public static String ResolveLanguageDefinitionJob_JOB_LABEL;

	////////////////////////////////////////////////////////////////////////////////
	// LanguageDefinitionLabelHelper  //
	//////////////////////////////////////////////////////////////////////////////////

	public static String LanguageDefinitionLabelHelper_JOB_LABEL;

	//////////////////////////////////////////////////////////////////////////////////
	 // FileAgentJazzScmconfigurationEditor    ///////////////////////
	//////////////////////////////////////////////////////////////////////////////////
	
	public static String FileAgentJazzScmConfigurationEditor_ACCEPT_DESC;
	/**
	 * The longest run in the class. Every field from here to the blank lines below carries the
	 * FileAgentJazzScmConfigurationEditor_ prefix with this exact capitalization.
	 */
	public static String FileAgentJazzScmConfigurationEditor_SECTION_TEXT_ACCEPT;
	public static String FileAgentJazzScmConfigurationEditor_ALWAYS_LOAD_COMPONENT_CLEAR_DLG_DESC;
	public static String FileAgentJazzScmConfigurationEditor_ALWAYS_LOAD_COMPONENT_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_ALWAYS_LOAD_COMPONENT_SELECTION_DLG_DESC;
	public static String FileAgentJazzScmConfigurationEditor_ALWAYS_LOAD_COMPONENT_SELECTION_DLG_TITLE;
	public static String FileAgentJazzScmConfigurationEditor_BUILD_PROPERTY_DESC;
	public static String FileAgentJazzScmConfigurationEditor_BUILD_SUBSET_DELETED;
	public static String FileAgentJazzScmConfigurationEditor_CHANGES_DESC;
	public static String FileAgentJazzScmConfigurationEditor_CLEAR_COMPONENTRULES_BUTTON;
	public static String FileAgentJazzScmConfigurationEditor_CLEAR_LOADRULES_CONFIRM_TEXT;
	public static String FileAgentJazzScmConfigurationEditor_CLEAR_LOADRULES_CONFIRM_TITLE;
	public static String FileAgentJazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TEXT;
	public static String FileAgentJazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TITLE;
	public static String FileAgentJazzScmConfigurationEditor_CLEAR_LOAD_RULES_CONFIRM_TEXT;
	public static String FileAgentJazzScmConfigurationEditor_COMPONENT_LOAD_RULES_DESC;
	public static String FileAgentJazzScmConfigurationEditor_COMPONENT_LOAD_RULES_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_COMPONENT_LOAD_RULES_PROPERTY;
	public static String FileAgentJazzScmConfigurationEditor_CREATE_FOLDERS_FOR_COMPONENT_DESC;
	public static String FileAgentJazzScmConfigurationEditor_CREATE_FOLDERS_FOR_COMPONENT_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_CREATE_WORKSPACE_BUTTON_TITLE;
	public static String FileAgentJazzScmConfigurationEditor_DATASET_PREFIX;
	public static String FileAgentJazzScmConfigurationEditor_DATASET_PREFIX_REQUIRED;
	public static String FileAgentJazzScmConfigurationEditor_DATASET_PREFIX_USING_VARIABLE_WARNING;
	public static String FileAgentJazzScmConfigurationEditor_DESTINATION_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_ERROR_FETCHING;
	public static String FileAgentJazzScmConfigurationEditor_EXCLUDE_COMPONENTS_DESC;
	public static String FileAgentJazzScmConfigurationEditor_EXCLUDE_COMPONENTS_LABEL2;
	public static String FileAgentJazzScmConfigurationEditor_EXCLUDE_COMPONENTS_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_FETCHING_JOB_NAME;
	public static String FileAgentJazzScmConfigurationEditor_FETCH_ALL_DESC;
	public static String FileAgentJazzScmConfigurationEditor_FETCH_ALL_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_FETCH_WORKSPACE_BEFORE_BUILD_DESC;
	public static String FileAgentJazzScmConfigurationEditor_FETCH_WORKSPACE_BEFORE_BUILD_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_LOAD_DIRECTORY_REQUIRED;
	
	public static String FileAgentJazzScmConfigurationEditor_SET_ASP_BUTTON_TEXT;
	public static String FileAgentJazzScmConfigurationEditor_LOAD_RULES_DESC;
	public static String FileAgentJazzScmConfigurationEditor_LOAD_RULES_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_LOAD_RULES_LABEL2;
	public static String FileAgentJazzScmConfigurationEditor_LOG_LOADING_DESC;
	public static String FileAgentJazzScmConfigurationEditor_LOG_LOADING_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_MULTIPLE_ERRORS;
	/**
	 * _TEXT and _TEXT_MULTI are separate keys for each count. Choosing the singular or plural form
	 * is left to the code that reads them, since the loader does no pluralization.
	 */
	public static String FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT;
	public static String FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT_MULTI;
	public static String FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT;
	public static String FileAgentJazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT_MULTI;
	public static String FileAgentJazzScmConfigurationEditor_OPEN_WORKSPACE_BUTTON;
	public static String FileAgentJazzScmConfigurationEditor_OPTIONS_PROPERTY;
	public static String FileAgentJazzScmConfigurationEditor_PENDING;
	public static String FileAgentJazzScmConfigurationEditor_PICK_COMPONENT_LOAD_RULES_FILE;
	public static String FileAgentJazzScmConfigurationEditor_PICK_LOAD_COMPONENTS;
	public static String FileAgentJazzScmConfigurationEditor_PICK_LOAD_COMPONENTS_TITLE;
	public static String FileAgentJazzScmConfigurationEditor_PICK_LOAD_RULES_DIALOG_DESCRIPTION;
	public static String FileAgentJazzScmConfigurationEditor_RESOURCE_PREFIX;
	public static String FileAgentJazzScmConfigurationEditor_RESOURCE_PREFIX_DESC;
	public static String FileAgentJazzScmConfigurationEditor_REPORT_DESC;
	public static String FileAgentJazzScmConfigurationEditor_REPORT_FILE_REQUIRED;
	public static String FileAgentJazzScmConfigurationEditor_REPORT_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_REPORT_PROPERTY;
	public static String FileAgentJazzScmConfigurationEditor_REPOSITORY_DESCRIPTION;
	public static String FileAgentJazzScmConfigurationEditor_RESOURCE_PREFIX_REQUIRED;
	public static String FileAgentJazzScmConfigurationEditor_SCD_SCANNING_DIALOG_TITLE;
	public static String FileAgentJazzScmConfigurationEditor_SCD_SCANNING_DIALOG_PROMPT;
	public static String FileAgentJazzScmConfigurationEditor_SCD_SCANNING_JOB;
	public static String FileAgentJazzScmConfigurationEditor_SCD_SCANNING_ERROR;
	public static String FileAgentJazzScmConfigurationEditor_SECTION_DESC_LOAD;
	public static String FileAgentJazzScmConfigurationEditor_SECTION_TEXT_REPOSITORY;
	public static String FileAgentJazzScmConfigurationEditor_SELECT_COMPONENT_LOAD_RULES_BUTTON_TITLE;
	public static String FileAgentJazzScmConfigurationEditor_SELECT_WORKSPACE_BUTTON_TITLE;
	public static String FileAgentJazzScmConfigurationEditor_UUID_PROPERTY;
	/**
	 * VALIDATION_NOT_EMPTY and VALIDATION_NOT_NULL hold message text only. No validation happens
	 * in this class.
	 */
	public static String FileAgentJazzScmConfigurationEditor_VALIDATION_NOT_EMPTY;
	public static String FileAgentJazzScmConfigurationEditor_VALIDATION_NOT_NULL;
	public static String FileAgentJazzScmConfigurationEditor_WORKSPACE_DELETED;
	public static String FileAgentJazzScmConfigurationEditor_WORKSPACE_FLOW_WARNING;
	public static String FileAgentJazzScmConfigurationEditor_WORKSPACE_FLOW_WARNING_SHORT;
	public static String FileAgentJazzScmConfigurationEditor_WORKSPACE_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_WORKSPACE_OWNER_WARNING_MESSAGE;
	public static String FileAgentJazzScmConfigurationEditor_WORKSPACE_OWNER_WARNING_TITLE;
	public static String FileAgentJazzScmConfigurationEditor_WORKSPACE_REQUIRED;
	public static String FileAgentJazzScmConfigurationEditor_ASP_MUST_BE_SPECIFIED;
	public static String FileAgentJazzScmConfigurationEditor_ASP_NAME_NOT_VALID;
	public static String FileAgentJazzScmConfigurationEditor_ASP_NAME_TEXT_LABEL;
	public static String FileAgentJazzScmConfigurationEditor_DONT_SHOW_WARNING_AGAIN;
	public static String FileAgentJazzScmConfigurationEditor_RETRIEVE_TARGET_STREAM_ERROR;
	public static String FileAgentJazzScmConfigurationEditor_STREAM_NOT_SUPPORT_SCANNING_WARNING;

	
	/**
	 * This prefix is spelled Configuartion, and the field two lines below uses a lower-case c in
	 * Scmconfiguration. Each of these keys must match its own spelling exactly, apart from the
	 * main run above.
	 */
	public static String FileAgentJazzScmConfiguartionEditor_LOAD_DIRECTORY_DESC;

	public static String FileAgentJazzScmconfigurationEditor_DATASET_PREFIX_DESC;


	//////////////////////////////////////////////////////////////////////////////////////
	  // LibraryListControl and related classes Messages                     //
	  //////////////////////////////////////////////////////////////////////////////////////
	
	public static String LibraryListControl_ERROR_LIB_NAME_CONFORMANCE;
	/**
	 * Two keys under the LibraryListControl_ prefix, separate from the BaseLibraryListControl_
	 * keys earlier in the class.
	 */
	public static String LibraryListControl_LIBRARY;

	//////////////////////////////////////////////////////////////////////////////////////
	// LibraryListEntryDialog Messages   ///////////////////////
	//////////////////////////////////////////////////////////////////////////////////////
	    
	public static String LibraryListEntryDialog_HEADER;
	public static String LibraryListEntryDialog_LIBRARY_NAME_REQUIRED;
	 /**
	  * The extra indentation here has no effect; this is an ordinary public static field loaded
	  * like the rest.
	  */
	 public static String LibraryListEntryDialog_DUPLICATE_ENTRY;
	 
	  //////////////////////////////////////////////////////////////////////////////////////
	  // LabelHelper Messages   ///////////////////////
	  //////////////////////////////////////////////////////////////////////////////////////
	  
      public static String LabelHelper_missingLibrary;
      /**
       * LabelHelper_missingLibrary, just above, uses a lower-case camel-case suffix while this key
       * is upper case. Both suffixes must match the bundle as written.
       */
      public static String LabelHelper_EXCEPTION_OCCURRED;

	  //////////////////////////////////////////////////////////////////////////////////////
      // LibraryPrefixValidator Messages   ///////////////////////
	  /////////////////////////////////////////////////////////////////////////////////////
      
	 public static String LibraryPrefixValidator_RESOURCE_PREFIX_QUOTE_INVALID_LOCATION;
	 /**
	  * Four RESOURCE_PREFIX_ error texts. Any length limit or character rule they describe is not
	  * enforced by this class.
	  */
	 public static String LibraryPrefixValidator_RESOURCE_PREFIX_QUOTED_ILLEGAL_CHARACTERS;
	 public static String LibraryPrefixValidator_RESOURCE_PREFIX_LENGTH_ERROR;
	 public static String LibraryPrefixValidator_RESOURCE_PREFIX_NONCONFORMANCE;
    
      //////////////////////////////////////////////////////////////////////////////////////
      // MandatorySubsetBuildResultColumn Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////
      
	  public static String MandatorySubsetBuildResultColumn_LABEL;
	  /**
	   * Like the BuildSubsetBuildResultColumn keys, these have DESCRIPTION, LABEL and SIZINGTEXT
	   * suffixes, but with an underscore after the prefix, plus a TRANSITORY_LABEL key.
	   */
	  public static String MandatorySubsetBuildResultColumn_DESCRIPTION;
	  public static String MandatorySubsetBuildResultColumn_SIZINGTEXT;
	  public static String MandatorySubsetBuildResultColumn_TRANSITORY_LABEL;

      //////////////////////////////////////////////////////////////////////////////////////
      // MandatorySubsetContributionProvider Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////
      
      public static String MandatorySubsetContributionProvider_SUMMARY_TITLE;
     
      //////////////////////////////////////////////////////////////////////////////////////
      // NameByFilePicker Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////
      public static String NameByFilePicker_BROWSE;
      /**
       * The BROWSE, CLEAR, MESSAGE and TITLE keys sit beside four _MONITOR keys, BROWSEMONITOR,
       * BROWSINGMONITOR, COMPUTINGMONITOR and UPDATEMONITOR, each its own entry.
       */
      public static String NameByFilePicker_BROWSEMONITOR;
      public static String NameByFilePicker_BROWSINGMONITOR;
      public static String NameByFilePicker_CLEAR;
      public static String NameByFilePicker_COMPUTINGMONITOR;
      public static String NameByFilePicker_MESSAGE;
      public static String NameByFilePicker_TITLE;
      public static String NameByFilePicker_UPDATEMONITOR;
      
      //////////////////////////////////////////////////////////////////////////////////////
      // OutputsByNameBuildMapQueryResult Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////
      
      public static String OutputsByNameBuildMapQueryResult_RESULTLABEL;
      
      //////////////////////////////////////////////////////////////////////////////////////
      // OutputsByNameBuildMapQuery Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////
      
      public static String OutputsByNameBuildMapQuery_QUERYNAME;
      /**
       * The trailing spaces after QUERYLABEL are outside the name and do not change the key. The
       * five _COLUMN keys are separate headings.
       */
      public static String OutputsByNameBuildMapQuery_QUERYLABEL;      
      public static String OutputsByNameBuildMapQuery_SOURCEFILE_COLUMN;
      public static String OutputsByNameBuildMapQuery_OUTPUT_COLUMN;
      public static String OutputsByNameBuildMapQuery_SCM_COLUMN;
      public static String OutputsByNameBuildMapQuery_TIMESTAMP_COLUMN;
      public static String OutputsByNameBuildMapQuery_REFERENCE_COLUMN;
      public static String OutputsByNameBuildMapQuery_TASKLABEL;

      //////////////////////////////////////////////////////////////////////////////////////
      // QueryBuildMapDialog Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String QueryBuildMapDialog_DEFAULTDESC;
      /**
       * The key is spelled DEFAULTITLE, and the bundle entry must use this exact spelling to reach
       * this field.
       */
      public static String QueryBuildMapDialog_DEFAULTITLE;
      public static String QueryBuildMapDialog_MEMBERGROUP_NAME;
      public static String QueryBuildMapDialog_SEARCHMEMBER_LABEL;
      public static String QueryBuildMapDialog_SEARCHMEMBER_TOOLTIP;
      public static String QueryBuildMapDialog_SHELLTITLE;
      
      
      //////////////////////////////////////////////////////////////////////////////////////
      // QueryBuildMapsActionDelegate Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////
      
      public static String QueryBuildMapsActionDelegate_DEFAULTDESC;
      /**
       * Two prefixes share this run: QueryBuildMapsActionDelegate_ and QueryBuildMapsAction_.
       * ERRORLOG and ERRORLOGNLS, like JOBERRORLOG and JOBERRORNLS, are separate keys.
       */
      public static String QueryBuildMapsActionDelegate_DEFAULTNAME;
      public static String QueryBuildMapsActionDelegate_ERRORDIALOG;
      public static String QueryBuildMapsActionDelegate_ERRORLOG;
      public static String QueryBuildMapsActionDelegate_ERRORLOGNLS;
      public static String QueryBuildMapsAction_JOBERROR;
      public static String QueryBuildMapsAction_JOBERRORLOG;
      public static String QueryBuildMapsAction_JOBERRORNLS;
      public static String QueryBuildMapsAction_MONITOR;
      public static String QueryBuildMapsAction_QUERYJOB;
      public static String QueryBuildMapsAction_RESULTLABEL;
      
      //////////////////////////////////////////////////////////////////////////////////////
      // RequestStateRebuildDialog Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////
      
      public static String RequestStateRebuildDialog_NO_SNAPSHOT_TITLE;
      /**
       * The NO_SNAPSHOT and WORKSPACE_ERROR pairs each have a _TITLE and a _MSG key, loaded on
       * their own.
       */
      public static String RequestStateRebuildDialog_NO_SNAPSHOT_MSG;
      public static String RequestStateRebuildDialog_WORKSPACE_ERROR_TITLE;
      
      public static String RequestStateRebuildDialog_WORKSPACE_ERROR_MSG;
      public static String RequestStateRebuildDialog_REQUEST_REBUILD_HEADER;
      
      //////////////////////////////////////////////////////////////////////////////////////
      // SubsetColumnProviderBuildResultView Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////
      
      public static String SubsetColumnProviderBuildResultView_TEMPORARY_SUBSET;

      //////////////////////////////////////////////////////////////////////////////////////
      // Common button labels and dialog messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String BUILD_CLEAR_BUTTON_LABEL;
      /**
       * These keys have no class prefix. Each value lives in one static field, so every class that
       * reads it gets the same text, and changing the bundle entry changes it wherever it is read.
       */
      public static String BUILD_LOAD_BUTTON_LABEL;
      public static String BUILD_MEMBER_WIZARD_FILE_NOT_SHARED_WARNING;
      public static String BUILD_MEMBER_WIZARD_PROJECT_NOT_SHARED_WARNING;
      public static String BUILD_SELECTION_BUTTON_LABEL;
      public static String DIALOG_MSG_ERROR_PREFIX;
      public static String DIALOG_TITLE_ERROR;
      /**
       * A camel-case key without a prefix, among upper-case keys; the bundle must use the same
       * capitals.
       */
      public static String WarningDialogTitle;

      //////////////////////////////////////////////////////////////////////////////////////
      // EditorUtil Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String EditorUtil_ERROR_FILE_NOT_FOUND;
      /**
       * Three EditorUtil_ texts: two error messages and a dialog title, each a separate entry.
       */
      public static String EditorUtil_ERROR_OPEN_EDITOR_TITLE;
      public static String EditorUtil_ERROR_WORKBENCH_NOT_RUNNING;

      //////////////////////////////////////////////////////////////////////////////////////
      // EnterpriseConfigurationEditorDependency Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String EnterpriseConfigurationEditorDependency_ADDITIONAL_FLOWS_BUILD_WKS_DESC;
      /**
       * The TAB_ keys at the end of this run label three tabs: DEPENDENCY, GENERAL and REQUEST.
       * The other keys mix LABEL_, BUTTON_, ERROR_ and SECTION_ texts under the same prefix.
       */
      public static String EnterpriseConfigurationEditorDependency_ADDITIONAL_FLOWS_BUILD_WKS_LABEL;
      public static String EnterpriseConfigurationEditorDependency_BUTTON_BUILDMAPLINKS;
      public static String EnterpriseConfigurationEditorDependency_BUTTON_BUILD_SUBSET;
      public static String EnterpriseConfigurationEditorDependency_BUTTON_BUILD_WORKSPACE;
      public static String EnterpriseConfigurationEditorDependency_BUTTON_DELETEOUTPUTS;
      public static String EnterpriseConfigurationEditorDependency_BUTTON_IMPACTS_ALWAYS_BUILD_TOOLTIP;
      public static String EnterpriseConfigurationEditorDependency_BUTTON_IMPACTS_NOT_REPOSITORY_TOOLTIP;
      public static String EnterpriseConfigurationEditorDependency_BUTTON_IMPACTS_REPOSITORY_TOOLTIP;
      public static String EnterpriseConfigurationEditorDependency_BUTTON_USE_MANDATORY_SUBSET_IN_PERSONAL;
      public static String EnterpriseConfigurationEditorDependency_ERROR_HFS_OUTPUTS;
      public static String EnterpriseConfigurationEditorDependency_ERROR_MANDATORY_SUBSET_NONE;
      public static String EnterpriseConfigurationEditorDependency_ERROR_SUBSET_NONE;
      public static String EnterpriseConfigurationEditorDependency_ERROR_SUBSET_NOWORKSPACE;
      public static String EnterpriseConfigurationEditorDependency_LABEL_BUILDCHANGED;
      public static String EnterpriseConfigurationEditorDependency_LABEL_CONDITIONAL;
      public static String EnterpriseConfigurationEditorDependency_LABEL_DELETEOUTPUTS;
      public static String EnterpriseConfigurationEditorDependency_LABEL_MANDATORY_SUBSET_DECORATOR;
      public static String EnterpriseConfigurationEditorDependency_LABEL_SUBSET_COMBO;
      public static String EnterpriseConfigurationEditorDependency_LOAD_BUILD_WKS_JOB;
      public static String EnterpriseConfigurationEditorDependency_LOAD_BUILD_WKS_JOB_ERROR;
      public static String EnterpriseConfigurationEditorDependency_SECTION_ADVANCED_DESCRIPTION;
      public static String EnterpriseConfigurationEditorDependency_SECTION_BUILDTARGET_DESCRIPTION;
      public static String EnterpriseConfigurationEditorDependency_SKIP_DEPENDENCY_DATA_UPDATE_DESC;
      public static String EnterpriseConfigurationEditorDependency_SKIP_DEPENDENCY_DATA_UPDATE_LABEL;
      public static String EnterpriseConfigurationEditorDependency_TAB_DEPENDENCY;
      public static String EnterpriseConfigurationEditorDependency_TAB_GENERAL;
      public static String EnterpriseConfigurationEditorDependency_TAB_REQUEST;

      //////////////////////////////////////////////////////////////////////////////////////
      // EnterpriseConfigurationEditor Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String EnterpriseConfigurationEditor_BUILD_FILE_REQUIRED;
      /**
       * HFS_OUTPUTS_DIR_LABEL and its _NOT_REQUIRED variant are separate keys. Switching between
       * them is up to the reader.
       */
      public static String EnterpriseConfigurationEditor_BUTTON_EXISTING;
      public static String EnterpriseConfigurationEditor_BUTTON_GENERATE;
      public static String EnterpriseConfigurationEditor_BUTTON_REUSEISPF;
      public static String EnterpriseConfigurationEditor_DIALOG_CONFIRM_REMOVE_MESSAGE;
      public static String EnterpriseConfigurationEditor_DIALOG_CONFIRM_REMOVE_TITLE;
      public static String EnterpriseConfigurationEditor_ENABLE_HFS_LABEL;
      public static String EnterpriseConfigurationEditor_ENABLE_HFS_TOOLTIP;
      public static String EnterpriseConfigurationEditor_HFS_OUTPUTS_DIR_LABEL;
      public static String EnterpriseConfigurationEditor_HFS_OUTPUTS_DIR_LABEL_NOT_REQUIRED;
      public static String EnterpriseConfigurationEditor_HFS_OUTPUTS_DIR_TOOLTIP;
      public static String EnterpriseConfigurationEditor_JOBNAME_FETCHLANGDEFS;
      public static String EnterpriseConfigurationEditor_JOBNAME_RESOLVEPROJECTAREA;
      public static String EnterpriseConfigurationEditor_LABEL_ALWAYS_RUN_POST_BUILD_FILE;
      public static String EnterpriseConfigurationEditor_LABEL_BPXWDYNOPTIONS;
      public static String EnterpriseConfigurationEditor_LABEL_BUILDORDER_TABLE;
      public static String EnterpriseConfigurationEditor_LABEL_EXISTING;
      public static String EnterpriseConfigurationEditor_LABEL_NB_SUBPROCESS;
      public static String EnterpriseConfigurationEditor_LABEL_POST_BUILD_FILE;
      public static String EnterpriseConfigurationEditor_LABEL_PRE_BUILD_FILE;
      public static String EnterpriseConfigurationEditor_UPDATE_FREQUENCE_LABEL;

      //////////////////////////////////////////////////////////////////////////////////////
      // EnterpriseFileMetadataPropertiesComposite Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String EnterpriseFileMetadataPropertiesComposite_AddButton;
      /**
       * The create and edit variable dialogs each have a _Title and a _Description key in camel
       * case, separate from the upper-case key at the end of this run.
       */
      public static String EnterpriseFileMetadataPropertiesComposite_CreateVariableDescription;
      public static String EnterpriseFileMetadataPropertiesComposite_CreateVariableTitle;
      public static String EnterpriseFileMetadataPropertiesComposite_EditButton;
      public static String EnterpriseFileMetadataPropertiesComposite_EditVariableDescription;
      public static String EnterpriseFileMetadataPropertiesComposite_EditVariableTitle;
      public static String EnterpriseFileMetadataPropertiesComposite_NameColumn;
      public static String EnterpriseFileMetadataPropertiesComposite_RemoveButton;
      public static String EnterpriseFileMetadataPropertiesComposite_RestoreDefaultButton;
      public static String EnterpriseFileMetadataPropertiesComposite_ValueColumn;
      public static String EnterpriseFileMetadataPropertiesComposite_VariablesGroupDesc;
      public static String EnterpriseFileMetadataPropertiesComposite_VariablesGroupLabel;
      /**
       * This key uses the EnterpriseFileMetadataPropertiesPage_ prefix, distinct from the
       * Composite keys above and from the EnterpriseMetadataPropertiesPage_ keys earlier.
       */
      public static String EnterpriseFileMetadataPropertiesPage_DEFAULT_LANGDEF;

      //////////////////////////////////////////////////////////////////////////////////////
      // EnterpriseGatewayConfigurationEditor Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String EnterpriseGatewayConfigurationEditor_ACCTNUM_ALPHANUM;
      /**
       * Each of ACCTNUM, ENABLED, GROUPID, PROCNAME, REGIONSZ and STEPLIB has HELP_x_LABEL,
       * HELP_x_TEXT, LABEL_x_HELP and LABEL_x_TEXT keys. Each except ENABLED also has validation
       * message keys.
       */
      public static String EnterpriseGatewayConfigurationEditor_ACCTNUM_REQUIRED;
      public static String EnterpriseGatewayConfigurationEditor_GROUPID_MEMBERNAME;
      public static String EnterpriseGatewayConfigurationEditor_GROUPID_REQUIRED;
      public static String EnterpriseGatewayConfigurationEditor_HELP_ACCTNUM_LABEL;
      public static String EnterpriseGatewayConfigurationEditor_HELP_ACCTNUM_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_HELP_ENABLED_LABEL;
      public static String EnterpriseGatewayConfigurationEditor_HELP_ENABLED_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_HELP_GROUPID_LABEL;
      public static String EnterpriseGatewayConfigurationEditor_HELP_GROUPID_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_HELP_PROCNAME_LABEL;
      public static String EnterpriseGatewayConfigurationEditor_HELP_PROCNAME_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_HELP_REGIONSZ_LABEL;
      public static String EnterpriseGatewayConfigurationEditor_HELP_REGIONSZ_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_HELP_STEPLIB_LABEL;
      public static String EnterpriseGatewayConfigurationEditor_HELP_STEPLIB_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_ACCTNUM_HELP;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_ACCTNUM_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_ENABLED_HELP;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_ENABLED_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_GROUPID_HELP;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_GROUPID_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_PROCNAME_HELP;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_PROCNAME_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_REGIONSZ_HELP;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_REGIONSZ_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_STEPLIB_HELP;
      public static String EnterpriseGatewayConfigurationEditor_LABEL_STEPLIB_TEXT;
      public static String EnterpriseGatewayConfigurationEditor_PROCNAME_MEMBERNAME;
      public static String EnterpriseGatewayConfigurationEditor_PROCNAME_REQUIRED;
      public static String EnterpriseGatewayConfigurationEditor_REGIONSZ_NUM;
      public static String EnterpriseGatewayConfigurationEditor_REGIONSZ_REQUIRED;
      /**
       * This field holds only the text of a range message. No bound is kept or checked in this
       * class.
       */
      public static String EnterpriseGatewayConfigurationEditor_REGIONSZ_VALUE_RANGE;
      public static String EnterpriseGatewayConfigurationEditor_SECTION_DESCRIPTION;
      public static String EnterpriseGatewayConfigurationEditor_SECTION_TITLE;
      public static String EnterpriseGatewayConfigurationEditor_STEPLIB_DATASET;
      public static String EnterpriseGatewayConfigurationEditor_STEPLIB_DATASET_MULTIPLE;

      //////////////////////////////////////////////////////////////////////////////////////
      // Export query result Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String ExportAllScdQueryResultAction_ERROR;
      /**
       * Two prefixes share this run, ExportAllScdQueryResultAction_ and
       * ExportMetadataQueryResultDialog_, and the loader does not group them.
       */
      public static String ExportAllScdQueryResultAction_OVERWRITE_CONFIRM;
      public static String ExportAllScdQueryResultAction_TITLE;
      public static String ExportMetadataQueryResultDialog_BROWSE;
      public static String ExportMetadataQueryResultDialog_DESTINATION;
      public static String ExportMetadataQueryResultDialog_FILE_FORMAT;
      public static String ExportMetadataQueryResultDialog_PROMPT;
      public static String ExportMetadataQueryResultDialog_TITLE;

      //////////////////////////////////////////////////////////////////////////////////////
      // IBMiCompoundDependencyBuildConfigurationEditor Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String IBMiCompoundDependencyBuildConfigurationEditor_ANT_PROPERTY_FAIL_ON_ERROR_COMMAND_LABEL;
      /**
       * The SearchPath keys use camel case while the command and fail-on-error keys are upper
       * case. Each bundle entry must follow its own field.
       */
      public static String IBMiCompoundDependencyBuildConfigurationEditor_ANT_PROPERTY_FAIL_ON_ERROR_LABEL;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_COMMANDS_SECTION_TITLE;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_IBMI_POST_COMMAND_LABEL;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_IBMI_PRE_COMMAND_LABEL;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_MissingSearchPath;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_POST_BUILD_COMMAND_DESC;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_PRE_BUILD_COMMAND_DESC;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_SECTION_DESC_COMMAND;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_SECTION_DESC_FAIL_ON_ERROR;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_SECTION_TEXT_FAIL_ON_ERROR;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_SearchPathLabel;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_SearchPathSectionDescription;
      public static String IBMiCompoundDependencyBuildConfigurationEditor_SearchPathSectionTitle;

      //////////////////////////////////////////////////////////////////////////////////////
      // SystemDefinition Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String SystemDefinition_ARCHIVED_SUFFIX;

      //////////////////////////////////////////////////////////////////////////////////////
      // ViewBuildMap Messages   ///////////////////////
      /////////////////////////////////////////////////////////////////////////////////////

      public static String ViewBuildMapAction_ERROR_INVALID_SELECTION;
      /**
       * The last run of the class mixes three prefixes: ViewBuildMapAction_, ViewBuildMapDialog_
       * and ViewBuildMapFromQueryResultAction_.
       */
      public static String ViewBuildMapAction_ERROR_LOCAL_FILE_NOT_SHARED;
      public static String ViewBuildMapAction_GENERAL_ERROR;
      public static String ViewBuildMapAction_LABEL;
      public static String ViewBuildMapDialog_DESC;
      public static String ViewBuildMapDialog_TITLE;
      public static String ViewBuildMapFromQueryResultAction_OPENBUILDMAP;
      /**
       * A new key can be added anywhere in the class body as a public static non-final String with
       * no initializer. It also needs a bundle entry, or it shows the placeholder text.
       */
      public static String ViewBuildMapFromQueryResultAction_OPENBUILDMAPJOB;
	
}
