/*
 * Holds the localized user-interface strings for a set of build dialogs as public static String
 * fields that the Eclipse NLS mechanism fills in. When the class is first initialized, the static
 * block passes the bundle name and this class to NLS.initializeMessages. That call reads the
 * matching properties file for the current locale and assigns each value to the field whose name
 * equals its key. Callers then read the fields directly, since there is no lookup method. The only
 * order needed is class initialization before first use, which the JVM guarantees. The fields form
 * shared global state and are not final, because NLS writes them reflectively.
 */
package com.ibm.team.build.internal.ui.dialogs;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS gives access to its static loader and to NLS.bind for formatting, while the
 * messages themselves live only in the fields below.
 */
public class BuildUIDialogMessages extends NLS {
	/**
	 * Base name of the properties bundle, resolved like a qualified class name, so the file sits
	 * beside this class as BuildUIDialogMessages.properties, with locale-suffixed variants chosen
	 * by NLS. It must be changed together with the package or class name if either moves.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.dialogs.BuildUIDialogMessages";

	/**
	 * Each field name is also its properties key, matched exactly including case. Renaming a field
	 * without renaming its key leaves the field holding NLS's missing-message text rather than the
	 * intended string.
	 */
	public static String AbstractEditItemsDialog_DESCRIPTION;

	public static String AbstractEditItemsDialog_SEARCH_BY_ID_LABEL;

	public static String AbstractEditItemsDialog_DESELECT_ALL_LABEL;

	public static String AbstractEditItemsDialog_NO_DESCRIPTION;

	public static String AbstractEditItemsDialog_SELECT_ALL_LABEL;

	/**
	 * Any {0}-style placeholder in a value stays literal in the field until the caller formats it,
	 * typically with NLS.bind. The field itself is never formatted.
	 */
	public static String BuildResultAttachmentFileDialog_ADD_FILE_MESSAGE;
	public static String BuildResultAttachmentFileDialog_ADD_LINK_MESSAGE;

	public static String BuildResultAttachmentFileDialog_COMPONENT_NAME_LABEL;

	public static String BuildResultAttachmentFileDialog_FILE_NAME_LABEL;

	public static String BuildResultAttachmentFileDialog_LINK_URL_LABEL;

	public static String BuildResultAttachmentFileDialog_MALFORMED_URL;

	public static String BuildResultAttachmentFileDialog_FILE_NOT_EXIST;

	public static String BuildResultAttachmentFileDialog_BROWSE_BUTTON_LABEL;

	public static String BuildResultAttachmentFileDialog_FILE_TITLE;

	public static String BuildResultAttachmentFileDialog_LINK_TITLE;

	public static String BuildResultAttachmentFileDialog_ADD_FILE_SELECTION_DIALOG_TITLE;

	/**
	 * Blank lines and grouping between declarations are only for reading and have no effect on
	 * which key fills which field.
	 */
	public static String BuildResultAttachmentFileDialog_CONTENT_TYPE_LABEL;
	public static String BuildResultAttachmentFileDialog_CHARACTER_ENCODING_LABEL;

	public static String BuildResultAttachmentFileDialog_CONTENT_TYPE_TOOLTIP;
	public static String BuildResultAttachmentFileDialog_CHARACTER_ENCODING_TOOLTIP;

	public static String BuildResultAttachmentFileDialog_ADVANCED_OPTIONS;

	public static String BuildResultAttachmentFileDialog_CHARACTER_SET_NOT_SUPPORTED_ERROR_MESSAGE;

	public static String BuildPropertyDialog_EDIT_BUTTON_LABEL;

	public static String BuildPropertyDIalog_HIDDEN_BUTTON_LABEL;

	public static String BuildPropertyDialog_FETCHING_VALUE;
	
	public static String BuildPropertyDialog_INVALID_VALUE;

	public static String BuildPropertyDialog_VALUE_TOO_LONG;

	public static String BuildPropertyKindSelectionDialog_DESCRIPTION;
	
	public static String CreateReleaseDialog_BUILD_TAG;
	
	public static String CreateReleaseDialog_BUILD_TAG_TOOLTIP;

	public static String CreateReleaseDialog_DESCRIPTION;
	
	public static String CreateReleaseDialog_PRIVATE;

	public static String CreateReleaseDialog_RELEASE_NAME;

	public static String CreateReleaseDialog_RELEASE_NAME_TOOLTIP;

	public static String CreateReleaseDialog_TITLE;
	
	public static String EditBuildDefinitionsDialog_DESCRIPTION;

	public static String EditBuildDefinitionsDialog_SHOW_ALL_LABEL;

	public static String EditBuildDefinitionsDialog_SHOW_PROJECT_AREA_LABEL;

	public static String EditBuildDefinitionsDialog_TITLE;

	public static String EditBuildEnginesDialog_DESCRIPTION;

	public static String EditBuildEnginesDialog_SHOW_ALL_LABEL;

	public static String EditBuildEnginesDialog_SHOW_PROJECT_AREA_LABEL;

	public static String EditBuildEnginesDialog_TITLE;

	/**
	 * Names from here through PENDING_LABEL carry no dialog prefix, but they load the same way,
	 * since the prefix is only part of the key text.
	 */
	public static String PROPERTY_NAME_REQUIRED;

	public static String PROPERTY_NAME_NO_SPACES;

	public static String PROPERTY_EXISTS;

	public static String PROPERTY_HEADER;

	public static String PROPERTY_HEADER_REQUIRED;

	public static String PROPERTY_NAME;

	public static String PROPERTY_VALUE;

	public static String DESCRIPTION_LABEL;

	public static String REQUEST_BUILD_HEADER;

	public static String REQUEST_BUILD_JOB_TITLE;

	public static String REQUEST_BUILD_SUBMIT;

	public static String BUILD_DEFINITION_LABEL;

	public static String PENDING_LABEL;

	/**
	 * Several RequestBuildDialog strings sit apart from the rest of their group, and that
	 * placement does not matter to NLS, which matches by name and not by position.
	 */
	public static String RequestBuildDialog_AFTER_REQUEST_LABEL;

	public static String RequestBuildDialog_BROWSE;
	
	public static String RequestBuildDialog_BROWSE_WORKSPACE;
	
	public static String RequestBuildDialog_BROWSE_COMPONENT_LOAD_RULES;

	public static String RequestBuildDialog_BUILD_ALREADY_IN_PROGRESS;

	public static String RequestBuildDialog_BUILD_PROPERTIES_LABEL;
	
	public static String RequestBuildDialog_BUILD_OPTIONS_LABEL;

	public static String RequestBuildDialog_REBUILD_PROPERTIES_LABEL;
	
	public static String RequestBuildDialog_REBUILD_OPTIONS_LABEL;

	public static String RequestBuildDialog_DIALOG_TITLE_REQUEST_BUILD;

	public static String RequestBuildDialog_DIALOG_TITLE_REQUEST_REBUILD;
	
	public static String RequestBuildDialog_DO_NOTHING;

	public static String RequestBuildDialog_ENGINES_NOT_PROCESSING;

	public static String RequestBuildDialog_ERROR_DIALOG_TITLE;

	public static String RequestBuildDialog_JOB_LABEL_INITIALIZING;

	public static String RequestBuildDialog_LOAD_RULES_DIALOG_MESSAGE;
	
	public static String RequestBuildDialog_NO_DEFINITION_SELECTED;
	
	public static String RequestBuildDialog_NO_ENGINES_SUPPORT_REQUESTS;
	
	public static String RequestBuildDialog_NO_OPTIONS;

	public static String RequestBuildDialog_NO_SUPPORTING_ENGINES;
	
	public static String RequestBuildDialog_PERSONAL_BUILD_BUTTON;
	
	public static String RequestBuildDialog_PERSONAL_BUILD_DESCRIPTION;

	public static String RequestBuildDialog_REPOSITORY_WORKSPACE;

	public static String RequestBuildDialog_COMPONENT_LOAD_RULES;

	public static String RequestBuildDialog_REQUEST_ALREADY_IN_QUEUE;

	public static String RequestBuildDialog_REQUEST_BUILD_TITLE;
	
	public static String BUILD_ITEM_DELETED_ERROR_DIALOG_TITLE;

	public static String RequestBuildDialog_SHOULD_SHOW_PERSONAL_BUILDS_QUESTION_MESSAGE;
	
	public static String RequestBuildDialog_SHOW_BUILD_QUEUE;

	public static String RequestBuildDialog_SHOW_BUILDS_OF_REQUESTED_TYPE;

	public static String RequestBuildDialog_OPENING_BUILDS_VIEW_DIALOG_TITLE;
	
	/**
	 * The ScmOptionsSection entries share this bundle even though their prefix names a section
	 * rather than a dialog. As with every field here, only the exact name links a field to its
	 * entry.
	 */
	public static String ScmOptionsSection_ERROR_MESSAGE_NO_BUILD_WORKSPACE;
    
    public static String ScmOptionsSection_WARNING_MESSAGE_BUILD_WORKSPACE_IS_STREAM;
    
    public static String ScmOptionsSection_CHECK_PERSONAL_BUILD_WORKSPACE_JOB_NAME;
    
    public static String ScmOptionsSection_PRIVATE_COMPONENTS_IN_PERSONAL_WORKSPACE;
    
    public static String ScmOptionsSection_WARNING_MESSAGE_UNCHECKED_IN_CHANGES_EXIST_IN_BUILD_WORKSPACE;
    
    public static String ScmOptionsSection_WARNING_MESSAGE_PRIVATE_BUILD_WORKSPACE;
    
    public static String SELECTED_BUILD_ITEM_DELETED;

	public static String RequestBuildDialog_SELECT_DEFINITION_MESSAGE;
	
	public static String RequestBuildDialog_SELECT_DEFINITION_TITLE;

	public static String RequestBuildDialog_BUILD_ENGINE_LABEL;

	public static String RequestBuildDialog_BUILD_ENGINE_BROWSE;

	public static String RequestBuildDialog_FETCHING_ENGINES_JOB_NAME;

	public static String RequestBuildDialog_SELECT_ENGINE_DIALOG_TITLE;
	
	public static String RequestBuildDialog_SELECT_ENGINE_DIALOG_DESCRIPTION;

	public static String RequestBuildDialog_ANY_SUPPORTING_ENGINE_TEXT;
	
	/**
	 * The paired _LABEL and _DESC names are separate keys, each needing its own line in the
	 * properties file. A missing one affects only that field.
	 */
	public static String MicrosoftSolutionInputDataDialog_ADD_NEW_SOLUTION;

	public static String MicrosoftSolutionInputDataDialog_WORKING_DIR_LABEL;

	public static String MicrosoftSolutionInputDataDialog_WORKING_DIR_DESC;

	public static String MicrosoftSolutionInputDataDialog_SOLUTION_LABEL;

	public static String MicrosoftSolutionInputDataDialog_SOLUTION_DESC;

	public static String MicrosoftSolutionInputDataDialog_CONFIG_LABEL;

	public static String MicrosoftSolutionInputDataDialog_CONFIG_DESC;

	public static String MicrosoftSolutionInputDataDialog_BUILD_TYPE_LABEL;

	public static String MicrosoftSolutionInputDataDialog_BUILD_TYPE_DESC;

	public static String MicrosoftSolutionInputDataDialog_SOLUTION_FILE_REQUIRED;

	public static String MicrosoftSolutionInputDataDialog_BUILD_OUTPUT_LABEL;

	public static String MicrosoftSolutionInputDataDialog_BUILD_OUTPUT_DESC;

	public static String MicrosoftSolutionInputDataDialog_BUILD_ADDITIONAL_ARG_LABEL;

	public static String MicrosoftSolutionInputDataDialog_BUILD_ADDITIONAL_ARG_DESC;

	/**
	 * Adding a string means declaring another public static String here and adding the same key to
	 * the properties file. A key with no matching field is read but assigned nowhere.
	 */
	public static String AddBuildEnginesDialog_DESCRIPTION;

	public static String AddBuildEnginesDialog_SHOW_ALL_LABEL;

	public static String AddBuildEnginesDialog_SHOW_PROJECT_AREA_LABEL;

	public static String AddBuildEnginesDialog_TITLE;

	public static String AddBuildEnginesDialog_MATCHING_ENGINES_LABEL;
	
	public static String AddBuildEnginesDialog_MATCHING_ENGINES_LABEL_MAX_LIMIT;

	public static String AddBuildDefinitionsDialog_DESCRIPTION;

	public static String AddBuildDefinitionsDialog_SHOW_ALL_LABEL;

	public static String AddBuildDefinitionsDialog_SHOW_PROJECT_AREA_LABEL;

	public static String AddBuildDefinitionsDialog_MATCHING_DEFINITIONS_LABEL;
	
	public static String AddBuildDefinitionsDialog_MATCHING_DEFINITIONS_LABEL_MAX_LIMIT;

	public static String AddBuildDefinitionsDialog_TITLE;
	
	/**
	 * The TITLE_EXISTING_FOLDER and TITLE_NEW_FOLDER pair shows that one dialog may need a
	 * different string per mode. The choice between them is made by the caller, not here.
	 */
	public static String BuildFolderPropertiesDialog_TITLE_EXISTING_FOLDER;
	
	public static String BuildFolderPropertiesDialog_TITLE_NEW_FOLDER;

	public static String BuildFolderPropertiesDialog_FETCHING_FOLDER_JOB_NAME;
	
	public static String BuildFolderPropertiesDialog_FETCHING_FOLDER_ERROR_MESSAGE;
	
	public static String BuildFolderPropertiesDialog_FOLDER_NAME_LABEL;
	
	public static String BuildFolderPropertiesDialog_PROCESS_AREA_LABEL;
	
	public static String BuildFolderPropertiesDialog_PROCESS_AREA_TOOLTIP;
	
	public static String BuildFolderPropertiesDialog_BROWSE_BUTTON_LABEL;
	
	public static String BuildFolderPropertiesDialog_SAVE_EXISTING_BUILD_FOLDER_JOB_NAME;

	public static String BuildFolderPropertiesDialog_SAVE_NEW_BUILD_FOLDER_JOB_NAME;

	public static String BuildFolderPropertiesDialog_NAME_DECORATOR_EMPTY_NAME;
	
	public static String BuildFolderPropertiesDialog_NAME_DECORATOR_TOO_LONG_NAME;

	public static String BuildFolderSelectionDialog_DESTINATION_FOLDER_LABEL;

	public static String BuildFolderSelectionDialog_FETCHING_CHILDREN_JOB_NAME;

	public static String BuildFolderSelectionDialog_MOVE_BUILD_DEFINITION_TITLE;

	public static String BuildFolderSelectionDialog_MOVE_BUILD_FOLDER_TITLE;

	public static String BuildFolderSelectionDialog_MOVE_BUILD_ITEM_JOB_NAME;

	public static String BuildFolderSelectionDialog_MOVE_BUILD_ITEMS_TITLE;

	/**
	 * Declarations must stay public, static and non-final. NLS skips or cannot set fields that
	 * break this, which would leave them unfilled.
	 */
	public static String CreateBuildEngineDialog_DESCRIPTION;

	public static String CreateBuildEngineDialog_DUPLICATE;

	public static String CreateBuildEngineDialog_ENGINE_LABEL;

	public static String CreateBuildEngineDialog_TITLE;
	
	static {
		// Runs in the static initializer, so the JVM completes it on first access to the class,
		// before any caller can read a field. Callers therefore never see the null values the
		// fields hold beforehand.
		NLS.initializeMessages(BUNDLE_NAME, BuildUIDialogMessages.class);
		// Creates one instance and discards it at once. The instance holds no state because every
		// field is static.
		new BuildUIDialogMessages();
	}

	/**
	 * The private constructor keeps other code from creating instances, so the class is used only
	 * through its static fields.
	 */
	private BuildUIDialogMessages() {
	}
}
