/*
 * Supplies the user-facing text for the build definition editor and its configuration editors as
 * public static String fields. When the class is first used, its static initializer asks Eclipse
 * NLS to load the properties bundle named by BUNDLE_NAME for the current locale. NLS then assigns
 * each value to the field whose name matches its key. Callers read the fields directly, since the
 * class has no lookup methods and no instance state. The only ordering rule is that class
 * initialization must finish before a field is read, and the JVM enforces that on first access.
 */
package com.ibm.team.build.internal.ui.editors.builddefinition;

import org.eclipse.osgi.util.NLS;

/**
 * Extends NLS so that it can hand itself to NLS.initializeMessages, which finds the message fields
 * by reflecting over this class. A message that is not declared here as a public static String
 * field cannot receive a value from the bundle.
 */
public class BuildDefinitionEditorMessages extends NLS {
	/**
	 * This is a base name, not a file path: NLS turns the dots into slashes and looks for a
	 * matching .properties resource, trying locale variants such as a _de_CH suffix, then _de,
	 * before the plain file. If the class is moved without updating this string and the resource,
	 * every field ends up holding NLS's missing-message text instead of real wording.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.editors.builddefinition.BuildDefinitionEditorMessages"; //$NON-NLS-1$

	static {
		// initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, BuildDefinitionEditorMessages.class);
        new BuildDefinitionEditorMessages();
    }

    /**
     * Private, so no outside code can create instances; every value lives in a static field, so an
     * instance would hold nothing of its own.
     */
    private BuildDefinitionEditorMessages() {
	}

    /**
     * AntConfigurationEditor
     */
    public static String AntConfigurationEditor_ANT_ARGS_DESC;
	/**
	 * Field names are the bundle keys. NLS matches them character for character, case included, so
	 * renaming a field without renaming its key in each locale file leaves that field holding a
	 * missing-message placeholder and causes a logged warning.
	 */
	public static String AntConfigurationEditor_ANT_ARGS_LABEL;
	public static String AntConfigurationEditor_ANT_HOME_DESC;
	public static String AntConfigurationEditor_ANT_HOME_LABEL;
	public static String AntConfigurationEditor_BUILD_FILE_DESC;
	public static String AntConfigurationEditor_BUILD_FILE_LABEL;
	/**
	 * NLS sets each field once, during class initialization. A caller therefore gets the text for
	 * the locale that was in effect at that moment, and later locale changes do not reload these
	 * values.
	 */
	public static String AntConfigurationEditor_BUILD_FILE_REQUIRED;
	public static String AntConfigurationEditor_BUILD_TARGETS_DESCRIPTION;
	public static String AntConfigurationEditor_BUILD_TARGETS_LABEL;
	/**
	 * Declaration order here need not follow the order of the properties file, because NLS looks
	 * up every key by name rather than by position.
	 */
	public static String AntConfigurationEditor_CONFIG_SECTION_DESCRIPTION;
	public static String AntConfigurationEditor_CONFIG_SECTION_TEXT;
	public static String AntConfigurationEditor_INCLUDE_TOOLKIT_BUTTON;
	public static String AntConfigurationEditor_JAVA_HOME_DESC;
	public static String AntConfigurationEditor_JAVA_HOME_LABEL;
	public static String AntConfigurationEditor_PROPERTIES_DESC;
	public static String AntConfigurationEditor_PROPERTIES_LABEL;
	public static String AntConfigurationEditor_SECTION_DESCRIPTION;
	public static String AntConfigurationEditor_SECTION_TITLE;
	public static String AntConfigurationEditor_TOOLKIT_DESCRIPTION;
	public static String AntConfigurationEditor_TOOLKIT_LABEL;
	public static String AntConfigurationEditor_VM_ARGS_DESC;
	public static String AntConfigurationEditor_VM_ARGS_LABEL;
	public static String AntConfigurationEditor_WORKING_DIR_DESC;
	public static String AntConfigurationEditor_WORKING_DIR_LABEL;

	/**
     * BuildDefinitionEditor
     */
	public static String BuildDefinitionEditor_ENGINE_WARNING_MESSAGE;
	/**
	 * The fields stay public, static and non-final because NLS assigns them by reflection after
	 * loading. NLS passes over a final field, which would then keep whatever its declaration
	 * assigned.
	 */
	public static String BuildDefinitionEditor_ENGINE_WARNING_TITLE;
	public static String BuildDefinitionEditor_ERROR;
	public static String BuildDefinitionEditor_ERROR_ADDING_PAGES;
    /**
     * The class offers no method for fetching a message by a computed key. Code must name the
     * field directly, so a typo in a field reference fails at compile time rather than at run
     * time.
     */
    public static String BuildDefinitionEditor_FETCHING_BUILD_ENGINES;
    public static String BuildDefinitionEditor_HEADER_TITLE;
    public static String BuildDefinitionEditor_ID_LABEL;
    public static String BuildDefinitionEditor_EDIT_CONFIGURATION_ACTION;

    /* General Information Page */
    public static String BuildDefinitionEditor_EXPECTED_CONTRIBUTIONS_TITLE;
    /**
     * After loading, none of these fields is null: a key that is absent from every bundle variant
     * still gets a placeholder string that names the key and the bundle.
     */
    public static String BuildDefinitionEditor_EXPECTED_CONTRIBUTIONS_DESCRIPTION;
    public static String BuildDefinitionEditor_NO_CONFIG_ELEMENTS;
    public static String BuildDefinitionEditor_ERROR_UPDATING_ENGINE;
    /**
     * These fields hold display text only. Whatever check decides when to show a message like this
     * belongs to the editor code that reads the field, not to this class.
     */
    public static String BuildDefinitionEditor_NON_EMPTY_ID;
    public static String BuildDefinitionEditor_BUILD_DEFINITION_ITEM_NAME;

    /**
     * Heading comments in this class group fields for readers only. NLS ignores them, and the
     * BuildDefinitionEditor heading appears twice without any effect on loading.
     */
    public static String BuildDefinitionEditor_FIELD_TITLE_PROCESS_AREA;
    public static String BuildDefinitionEditor_BUTTON_LABEL_CHANGE_PROCESS_AREA;
    public static String BuildDefinitionEditor_EXPECTED_CONTRIBUTION_TYPES;
    public static String BuildDefinitionEditor_AVAILABLE_CONTRIBUTION_TYPES;
    public static String BuildDefinitionEditor_REQUEST_BUILD;

    /**
     * GeneralInfo
     */
    public static String BuildDefinitionEditor_GENERAL_INFORMATION_TITLE;
    /**
     * Title, description and label are separate keys. A translator has to supply each one, and NLS
     * does not derive any of them from another.
     */
    public static String BuildDefinitionEditor_GENERAL_INFORMATION_DESCRIPTION;
    public static String BuildDefinitionEditor_DESCRIPTION_LABEL;

    /**
     * Pruning Policy
     */
    public static String BuildDefinitionEditor_PRUNING_POLICY_TITLE;
    /**
     * For the pruning fields, as for every key here, a key missing from a specific locale file
     * falls back to the next less specific variant and finally to the base file.
     */
    public static String BuildDefinitionEditor_PRUNING_POLICY_DESCRIPTION;
    public static String BuildDefinitionEditor_PRUNE_BUILD_RESULTS_CHECKBOX_LABEL;
    /**
     * The labels for successful and failed builds are independent keys. A locale file may
     * translate one and leave the other to fall back to the base file.
     */
    public static String BuildDefinitionEditor_SUCCESSFUL_BUILDS_LABEL;
    public static String BuildDefinitionEditor_FAILED_BUILDS_LABEL;

    /**
     * Custom Properties
     */
    public static String BuildDefinitionEditor_PROPERTIES_TITLE;

    /**
     * Validation Errors
     */
    public static String BuildDefinitionEditor_MUST_BE_POSITIVE_INTEGER;

    /**
     * BuildDefinitionEditor
     */
    public static String BuildDefinitionEditor_IGNORE_WARNINGS;
    /**
     * The tooltip is a key of its own rather than a suffix on the label, so it can be translated
     * or left out separately.
     */
    public static String BuildDefinitionEditor_IGNORE_WARNINGS_TOOLTIP;

    /**
     * Schedule
     */
    public static String BuildDefinitionEditor_SECTION_DESCRIPTION_SCHEDULE;
    /**
     * If a properties file lists the same key twice, the later line wins, as with
     * java.util.Properties loading, and that value is the one this field receives.
     */
    public static String BuildDefinitionEditor_SECTION_TITLE_SCHEDULE;

	/**
	 * These three fields sit outside any heading group. Where they are declared has no bearing on
	 * which key fills them.
	 */
	public static String BuildDefinitionEditor_WARNING_NO_SUPPORTING_BUILD_ENGINES;
	public static String BuildDefinitionEditor_CONTAINING_FOLDER_LABEL;
	public static String BuildDefinitionEditor_RETRIEVING_ANCESTOR_FOLDERS;

	/**
     * BuildScheduleControl
     */
    public static String BuildScheduleControl_ADD_ENTRY_BUTTON;
    /**
     * Add and remove texts for schedule entries are separate keys, so the two buttons can carry
     * unrelated wording in any locale.
     */
    public static String BuildScheduleControl_REMOVE_ENTRY_BUTTON;

    public static String BuildScheduleControl_LABEL_SCHEDULE_PROPERTIES;
    public static String BuildScheduleControl_LABEL_BUILD_DAYS;
    /**
     * Full weekday names and the short forms further down are separate keys. A locale file must
     * supply both, because NLS does not derive one from the other or take day names from the Java
     * runtime.
     */
    public static String BuildScheduleControl_BUILD_DAY_MONDAY;
    public static String BuildScheduleControl_BUILD_DAY_TUESDAY;
    public static String BuildScheduleControl_BUILD_DAY_WEDNESDAY;
    public static String BuildScheduleControl_BUILD_DAY_THURSDAY;
    public static String BuildScheduleControl_BUILD_DAY_FRIDAY;
    public static String BuildScheduleControl_BUILD_DAY_SATURDAY;
    public static String BuildScheduleControl_BUILD_DAY_SUNDAY;
    /**
     * The short day names come only from the bundle. A translation missing here falls back to the
     * base file's short form, not to the full name above.
     */
    public static String BuildScheduleControl_BUILD_DAY_MON;
    public static String BuildScheduleControl_BUILD_DAY_TUE;
    public static String BuildScheduleControl_BUILD_DAY_WED;
    public static String BuildScheduleControl_BUILD_DAY_THU;
    public static String BuildScheduleControl_BUILD_DAY_FRI;
    public static String BuildScheduleControl_BUILD_DAY_SAT;
    public static String BuildScheduleControl_BUILD_DAY_SUN;
    public static String BuildScheduleControl_LABEL_BUILD_TIME;
    public static String BuildScheduleControl_LABEL_USE_TEAM_SCHEDULER;
    public static String BuildScheduleControl_LABEL_AT;
    public static String BuildScheduleControl_LABEL_SELECT_ALL;
    public static String BuildScheduleControl_LABEL_DESELECT_ALL;
    /**
     * Having two keys here, rather than one pattern, leaves the choice between a single-minute
     * wording and a wording for many minutes to whoever reads these fields.
     */
    public static String BuildScheduleControl_BUILD_INTERVAL_EVERY_MINUTE;
    public static String BuildScheduleControl_BUILD_INTERVAL_EVERY_X_MINUTES;
    public static String BuildScheduleControl_BUILD_INTERVAL_INVALID;
    public static String BuildScheduleControl_LABEL_CONTINUOUS_INTERVAL;

    /**
     * The error texts for schedule validation are plain strings. The conditions that trigger each
     * one are decided by the schedule control code that reads them.
     */
    public static String BuildScheduleControl_ERROR_NO_SCHEDULES;
    public static String BuildScheduleControl_ERROR_INVALID_NUMBER;
    public static String BuildScheduleControl_ERROR_NO_DAYS_SELECTED;
    public static String BuildScheduleControl_ERROR_MULTIPLE_INVALID_SCHEDULES;
    public static String BuildScheduleControl_ERROR_MULTIPLE_CONTINUOUS_INTERVAL_SCHEDULES;

    /**
     * Format strings
     */
    public static String BuildScheduleControl_LIST_OF_TWO_DAYS;
    /**
     * NLS stores each list pattern as raw text, and any placeholder in it is filled only where a
     * caller formats it, for example with NLS.bind. Changing how many arguments a pattern expects
     * means changing every caller that formats it, in step.
     */
    public static String BuildScheduleControl_LIST_OF_THREE_DAYS;
    public static String BuildScheduleControl_LIST_OF_FOUR_DAYS;
    public static String BuildScheduleControl_LIST_OF_FIVE_DAYS;
    public static String BuildScheduleControl_LIST_OF_SIX_DAYS;
    public static String BuildScheduleControl_EVERY_DAY;
    /**
     * Even a format string that combines a time and a zone is loaded verbatim. NLS does no
     * formatting when it assigns fields.
     */
    public static String BuildScheduleControl_TIME_AND_SHORT_ZONE;

    /**
     * ScheduleConfigurationEditor
     */
    public static String ScheduleConfigurationEditor_FETCH_JOB_NAME;
    /**
     * The job name, the local-time suffix and the two time formats are independent keys. The way
     * they are combined is set by the code that reads them.
     */
    public static String ScheduleConfigurationEditor_FORMAT_LOCAL_TIME_SUFFIX;
    public static String ScheduleConfigurationEditor_FORMAT_TIME_EVERY_DAY;
    public static String ScheduleConfigurationEditor_FORMAT_TIME_SPECIFIC_DAYS;

    /**
     * CommandLineConfigurationEditor
     */
    public static String CommandLineConfigurationEditor_ARGUMENTS_DESCRIPTION;
    /**
     * The command-line editor's label and description pairs follow the same key-per-field rule. A
     * missing description does not borrow its label's text.
     */
    public static String CommandLineConfigurationEditor_ARGUMENTS_LABEL;
    public static String CommandLineConfigurationEditor_COMMAND_DESC;
    public static String CommandLineConfigurationEditor_COMMAND_LABEL;
    public static String CommandLineConfigurationEditor_COMMAND_REQUIRED;
    public static String CommandLineConfigurationEditor_ENVIRONMENT_VARIABLES_DESC;
    /**
     * The four environment-variable button texts are separate keys. Adding a fifth choice needs
     * both a new field here and a new key in each properties file.
     */
    public static String CommandLineConfigurationEditor_ENVIRONMENT_VARIABLES_NONE_BUTTON;
    public static String CommandLineConfigurationEditor_ENVIRONMENT_VARIABLES_ADD_BUTTON;
    public static String CommandLineConfigurationEditor_ENVIRONMENT_VARIABLES_OVERRIDE_BUTTON;
    public static String CommandLineConfigurationEditor_ENVIRONMENT_VARIABLES_REPLACE_BUTTON;
    public static String CommandLineConfigurationEditor_ENVIRONMENT_VARIABLES_LABEL;
    /**
     * The prefix description is its own key, apart from the general environment-variable
     * description above it.
     */
    public static String CommandLineConfigurationEditor_ENVIRONMENT_VARIABLES_PREFIX_DESC;
    public static String CommandLineConfigurationEditor_PROPERTIES_DESC;
    public static String CommandLineConfigurationEditor_PROPERTIES_LABEL;
    public static String CommandLineConfigurationEditor_SECTION_DESC;
    public static String CommandLineConfigurationEditor_SECTION_TITLE;
    public static String CommandLineConfigurationEditor_WORKING_DIR_DESC;
    public static String CommandLineConfigurationEditor_WORKING_DIR_LABEL;

    /**
     * ConfigurationEditingControl
     */
    public static String ConfigurationEditingControl_DESCRIPTION;
    /**
     * The move-down and move-up texts are separate keys, so a locale can reorder or reword them
     * independently.
     */
    public static String ConfigurationEditingControl_MOVE_DOWN;
    public static String ConfigurationEditingControl_MOVE_UP;

    /**
     * GeneralConfigurationEditor
     */
    public static String GeneralConfigurationEditor_CREATE_ENGINE;
    /**
     * The create, add and remove engine texts belong to one group by prefix only. Each is loaded
     * and can fall back on its own.
     */
    public static String GeneralConfigurationEditor_ADD_ENGINES;
    public static String GeneralConfigurationEditor_REMOVE_ENGINE;
    public static String GeneralConfigurationEditor_NO_ENGINES_WARNING_MESSAGE;
    public static String GeneralConfigurationEditor_ALL_ENGINES_ADDED_WARNING_MESSAGE;
    public static String GeneralConfigurationEditor_NO_ENGINES_WARNING_TITLE;
    public static String GeneralConfigurationEditor_SUPPORTING_ENGINES_DESC;
    public static String GeneralConfigurationEditor_SUPPORTING_ENGINES_TITLE;
    /**
     * Mixed-case names such as this one are keys like any other. Because NLS matches case exactly,
     * the properties file must use the same capitalization or the field gets the missing-message
     * text.
     */
    public static String GeneralConfigurationEditor_BrinoNixEngineExpected;
    public static String GeneralConfigurationEditor_BuildAgentEngineExpected;
    public static String GeneralConfigurationEditor_HudsonEngineExpected;
    public static String GeneralConfigurationEditor_JazzBuildEngineExpected;
    public static String GeneralConfigurationEditor_UNCATEGORIZED_DECORATOR_WARNING_MESSAGE;

    /**
     * JazzScmConfigurationEditor
     */
    public static String JazzScmConfigurationEditor_ACCEPT_DESC;
    /**
     * The JazzScmConfigurationEditor group is the largest. Any key added to its properties entries
     * without a field declared here is not reachable through this class.
     */
    public static String JazzScmConfigurationEditor_CHANGES_DESC;
    public static String JazzScmConfigurationEditor_INCLUDE_IN_WORKITEMS_DESC;
    public static String JazzScmConfigurationEditor_CLEAR_LOAD_RULES_BUTTON;
    public static String JazzScmConfigurationEditor_CLEAR_LOAD_RULES_CONFIRM_TEXT;
    public static String JazzScmConfigurationEditor_CLEAR_LOAD_RULES_CONFIRM_TITLE;
    public static String JazzScmConfigurationEditor_DELETE_DESTINATION_DESC;
    public static String JazzScmConfigurationEditor_CREATE_FOLDERS_FOR_COMPONENTS_DESC;
    /**
     * Fields whose names end in _PROPERTY are loaded like every other message, so their values
     * come from the bundle and can differ between locale files.
     */
    public static String JazzScmConfigurationEditor_CREATE_FOLDERS_FOR_COMPONENTS_PROPERTY;
    public static String JazzScmConfigurationEditor_DESCRIPTION;
    public static String JazzScmConfigurationEditor_DESTINATION_LABEL;
    public static String JazzScmConfigurationEditor_DONT_SHOW_WARNING_AGAIN;
    public static String JazzScmConfigurationEditor_ERROR_FETCHING;
    public static String JazzScmConfigurationEditor_FETCHING_JOB_NAME;
    public static String JazzScmConfigurationEditor_LOAD_DIRECTORY_REQUIRED;
    public static String JazzScmConfigurationEditor_OPEN_WORKSPACE_BUTTON;
    /**
     * As with the other _PROPERTY fields, this value can be changed by a translation. Code that
     * needs a value fixed across locales cannot count on it.
     */
    public static String JazzScmConfigurationEditor_OPTIONS_PROPERTY;
    public static String JazzScmConfigurationEditor_ACCEPT_PROPERTY;
    public static String JazzScmConfigurationEditor_PENDING;
    public static String JazzScmConfigurationEditor_SECTION_DESC_ACCEPT;
    public static String JazzScmConfigurationEditor_SECTION_DESC_LOAD;
    public static String JazzScmConfigurationEditor_SECTION_TEXT_ACCEPT;
    public static String JazzScmConfigurationEditor_SECTION_TEXT_LOAD;
    public static String JazzScmConfigurationEditor_SECTION_TEXT_REPOSITORY;
    public static String JazzScmConfigurationEditor_SELECT_WORKSPACE_BUTTON_TITLE;
    public static String JazzScmConfigurationEditor_CREATE_WORKSPACE_BUTTON_TITLE;
    /**
     * This field too is filled from the bundle by name, with the same fallback from specific
     * locale files to the base file.
     */
    public static String JazzScmConfigurationEditor_UUID_PROPERTY;
    public static String JazzScmConfigurationEditor_WORKSPACE_DELETED;
    public static String JazzScmConfigurationEditor_NO_READ_ACCESS_TO_WORKSPACE;
    public static String JazzScmConfigurationEditor_WORKSPACE_LABEL;
    public static String JazzScmConfigurationEditor_WORKSPACE_OWNER_WARNING_MESSAGE;
    public static String JazzScmConfigurationEditor_WORKSPACE_OWNER_WARNING_TITLE;
    public static String JazzScmConfigurationEditor_WORKSPACE_REQUIRED;
    public static String JazzScmConfigurationEditor_LOAD_RULES_DESC;
    public static String JazzScmConfigurationEditor_LOAD_RULE_FILE_DESC;
    public static String JazzScmConfigurationEditor_LOAD_RULES_LABEL;
    public static String JazzScmConfigurationEditor_LOAD_RULE_FILE_LABEL;
    public static String JazzScmConfigurationEditor_SELECT_LOAD_RULES_BUTTON_TITLE;
    public static String JazzScmConfigurationEditor_LOAD_RULES_PROPERTY;
    public static String JazzScmConfigurationEditor_LOAD_RULE_FILE_PROPERTY;
    /**
     * The singular form and the _MULTI form are separate keys. Picking one by count is left to the
     * code that reads them, because NLS performs no plural selection.
     */
    public static String JazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT;
    public static String JazzScmConfigurationEditor_NUMBER_OF_LOADRULE_FILES_TEXT_MULTI;
    public static String JazzScmConfigurationEditor_PICK_LOAD_RULES_DIALOG_DESCRIPTION;
    public static String JazzScmConfigurationEditor_PICK_LOAD_RULE_FILE_DIALOG_DESCRIPTION;
    public static String JazzScmConfigurationEditor_LOAD_COMPONENTS_DESC;
    public static String JazzScmConfigurationEditor_LOAD_COMPONENTS_LABEL;
    public static String JazzScmConfigurationEditor_SELECT_LOAD_COMPONENTS_BUTTON_TITLE;
    public static String JazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_BUTTON;
    public static String JazzScmConfigurationEditor_LOAD_COMPONENTS_PROPERTY;
    public static String JazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT;
    public static String JazzScmConfigurationEditor_NUMBER_OF_LOAD_COMPONENTS_TEXT_MULTI;
    public static String JazzScmConfigurationEditor_PICK_LOAD_COMPONENTS;
    public static String JazzScmConfigurationEditor_PICK_LOAD_COMPONENTS_TITLE;
    public static String JazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TEXT;
    public static String JazzScmConfigurationEditor_CLEAR_LOAD_COMPONENTS_CONFIRM_TITLE;
    /**
     * This is another singular and _MULTI pair that follows the same rule: two keys, and the
     * caller chooses between them.
     */
    public static String JazzScmConfigurationEditor_EXCLUDED_COMPONENTS_REFERENCED;
    public static String JazzScmConfigurationEditor_EXCLUDED_COMPONENTS_REFERENCED_MULTI;
    public static String JazzScmConfigurationEditor_CONFIRM_STREAM_SELECTION_DIALOG_TITLE;
    public static String JazzScmConfigurationEditor_CONFIRM_STREAM_SELECTION_DIALOG_DESCRIPTION;
    public static String JazzScmConfigurationEditor_SAME_WORKSPACE_WARNING_TITLE;
    public static String JazzScmConfigurationEditor_SAME_WORKSPACE_WARNING_MESSAGE;
    public static String JazzScmConfigurationEditor_SAME_WORKSPACE_ACROSS_MULTIPLE_DEFINITIONS;
    /**
     * Warning texts for the build workspace checks are loaded once at class initialization.
     * Editing a properties file has no effect until the class is loaded again.
     */
    public static String JazzScmConfigurationEditor_WARNING_WORKSPACE_IS_STREAM;
    public static String JazzScmConfigurationEditor_WARNING_MISSING_COMPONENT_IN_COMPONENTS_TO_EXCLUDE;
    public static String JazzScmConfigurationEditor_WARNING_PRIVATE_COMPONENTS;
    public static String JazzScmConfigurationEditor_VALIDATE_BUILD_WORKSPACE_JOB_NAME;
    public static String JazzScmConfigurationEditor_VERIFY_COMPONENTS_TO_EXCLUDE_JOB_NAME;
    public static String JazzScmConfigurationEditor_ERROR_ACCEPT_AND_STREAM_SELECTED;
    public static String JazzScmConfigurationEditor_LOAD_POLICY_LABEL;
    public static String JazzScmConfigurationEditor_LOAD_POLICY_DESC;
    public static String JazzScmConfigurationEditor_SPECIFY_COMPONENTS_TO_LOAD_DESC;
    public static String JazzScmConfigurationEditor_COMPONENTS_TO_LOAD_LABEL;
    public static String JazzScmConfigurationEditor_LOAD_ALL_COMPONENTS_DESC;
    public static String JazzScmConfigurationEditor_EXCLUDE_SOME_COMPONENTS_DESC;
    public static String JazzScmConfigurationEditor_USE_LOAD_RULES_DESC;
    public static String JazzScmConfigurationEditor_SWITCH_TO_NEW_FORMAT_DESC;
    public static String JazzScmConfigurationEditor_SWITCH_TO_NEW_FORMAT_DETAILED_DESC;
    /**
     * The three load-rule error texts are independent. A locale file can override any subset of
     * them, and the rest fall back to less specific files.
     */
    public static String JazzScmConfigurationEditor_ERROR_SPECIFY_LOAD_RULE_FILE;
    public static String JazzScmConfigurationEditor_ERROR_MULTIPLE_LOAD_RULE_FILE;
    public static String JazzScmConfigurationEditor_ERROR_LOAD_RULES_NOT_XML;
    public static String JazzScmConfigurationEditor_WARNING_SAVE_CHANGES_TITLE;
    public static String JazzScmConfigurationEditor_WARNING_SAVE_CHANGES;
    public static String JazzScmConfigurationEditor_DESTINATION_DESC;
    public static String JazzScmConfigurationEditor_LOAD_METHOD_SECTION_DESC;
    public static String JazzScmConfigurationEditor_LOAD_METHOD_DESC;
    /**
     * Each load method has its own label and description key, so the three choices can be worded
     * separately per locale.
     */
    public static String JazzScmConfigurationEditor_FULL_LOAD_LABEL;
    public static String JazzScmConfigurationEditor_FULL_LOAD_DESC;
    public static String JazzScmConfigurationEditor_INCREMENTAL_LOAD_LABEL;
    public static String JazzScmConfigurationEditor_INCREMENTAL_LOAD_DESC;
    public static String JazzScmConfigurationEditor_OPTIMIZED_INCREMENTAL_LOAD_LABEL;
    public static String JazzScmConfigurationEditor_OPTIMIZED_INCREMENTAL_LOAD_DESC;

    /**
     * JdtPublishingConfigurationEditor
     */
    public static String JdtPublishingConfigurationEditor_LOG_DESCRIPTION;
    /**
     * The JDT and JUnit publishing groups below mirror each other with four keys each, but NLS
     * treats every field independently.
     */
    public static String JdtPublishingConfigurationEditor_LOG_LABEL;
    public static String JdtPublishingConfigurationEditor_SECTION_DESCRIPTION;
    public static String JdtPublishingConfigurationEditor_SECTION_TITLE;

    /**
     * JUnitPublishingConfigurationEditor
     */
    public static String JUnitPublishingConfigurationEditor_LOG_DESCRIPTION;
    public static String JUnitPublishingConfigurationEditor_LOG_LABEL;
    public static String JUnitPublishingConfigurationEditor_SECTION_DESCRIPTION;
    public static String JUnitPublishingConfigurationEditor_SECTION_TITLE;

    /**
     * MavenConfigurationEditor
     */
    public static String MavenConfigurationEditor_ERROR_GOAL_REQUIRED;
    /**
     * The Maven editor's required-field errors sit beside its labels. Like everything here, they
     * are plain text with no validation logic attached.
     */
    public static String MavenConfigurationEditor_ERROR_MAVEN_HOME_REQUIRED;
    public static String MavenConfigurationEditor_ERROR_PROJECT_REQUIRED;
    public static String MavenConfigurationEditor_GOALS_DESCRIPTION;
    public static String MavenConfigurationEditor_GOALS_LABEL;
    public static String MavenConfigurationEditor_JAVA_HOME_DESCRIPTION;
    public static String MavenConfigurationEditor_JAVA_HOME_LABEL;
    public static String MavenConfigurationEditor_MAVEN_BUILD_SECTION;
    public static String MavenConfigurationEditor_MAVEN_BUILD_SECTION_DESCRIPTION;
    public static String MavenConfigurationEditor_MAVEN_CONFIG_SECTION;
    public static String MavenConfigurationEditor_MAVEN_CONFIG_SECTION_DESCRIPTION;
    public static String MavenConfigurationEditor_MAVEN_HOME_DESCRIPTION;
    public static String MavenConfigurationEditor_MAVEN_HOME_LABEL;
    public static String MavenConfigurationEditor_PROJECT_DESCRIPTION;
    public static String MavenConfigurationEditor_PROJECT_LABEL;
    public static String MavenConfigurationEditor_PROPERTIES_FILE;
    public static String MavenConfigurationEditor_PROPERTIES_FILE_DESC;
    public static String MavenConfigurationEditor_VM_ARGS;
    public static String MavenConfigurationEditor_VM_ARGS_DESCRIPTION;

    /**
     * PropertiesConfigurationEditor
     */
    public static String PropertiesConfigurationEditor_PROPERTY_REQUIRED;

    /**
     * PropertyTableLabelProvider
     */
    public static String PropertyTableLabelProvider_FETCH_PENDING_LABEL;

    /**
     * EditConfigurationDialog
     */
	public static String EditConfigurationDialog_DESCRIPTION;
    /**
     * Each pre-build, post-build and other dialog text has a paired "no" variant as a separate
     * key, and a translator must supply both forms.
     */
    public static String EditConfigurationDialog_NO_OTHER;
    public static String EditConfigurationDialog_NO_POST_BUILD;
    public static String EditConfigurationDialog_NO_PRE_BUILD;
    public static String EditConfigurationDialog_OTHER;
    public static String EditConfigurationDialog_POST_BUILD;
    public static String EditConfigurationDialog_PRE_BUILD;
	public static String EditConfigurationDialog_TITLE;

    /**
     * PropertyTableLabelProvider
     */
    public static String PropertyTableLabelProvider_PROPERTY_LABEL_READ_ONLY;
    /**
     * This continues the PropertyTableLabelProvider group started above. Splitting one prefix
     * across two places does not matter to NLS, and Java rejects a duplicate field name, so each
     * key can appear only once here.
     */
    public static String PropertyTableLabelProvider_PROPERTY_LABEL_REQUIRED;
    public static String PropertyTableLabelProvider_PROPERTY_LABEL_REQUIRED_READ_ONLY;

    /**
     * MicrosoftBuildConfigurationEditor
     */
    public static String MicrosoftBuildConfigurationEditor_SECTION_TITLE;
	/**
	 * Fields with MSTest and NUnit prefixes sit under the MicrosoftBuild heading. The prefix and
	 * the heading are naming conventions only, and loading matches just the full field name.
	 */
	public static String MSTestConfigurationEditor_UNIT_TEST_SECTION_TITLE;
	public static String MSTestConfigurationEditor_UNIT_TEST_SECTION_DESC;
	public static String NUnitConfigurationEditor_UNIT_TEST_SECTION_TITLE;
	public static String NUnitConfigurationEditor_UNIT_TEST_SECTION_DESC;
    public static String MicrosoftBuildConfigurationEditor_SECTION_DESC;
    public static String MicrosoftBuildConfigurationEditor_VS_PATH_LABEL;
    public static String MicrosoftBuildConfigurationEditor_VS_PATH_DESC;
    public static String MicrosoftBuildConfigurationEditor_PROPERTIES_DESC;
    public static String MicrosoftBuildConfigurationEditor_PROPERTIES_LABEL;
    public static String MicrosoftBuildConfigurationEditor_BUILD_CMD_LABEL;
    public static String MicrosoftBuildConfigurationEditor_BUILD_CMD_DESC;
    public static String MicrosoftBuildConfigurationEditor_BUILD_FILE_REQUIRED;
    public static String MicrosoftBuildConfigurationEditor_MIGRATION_WARNING;
    public static String MicrosoftBuildConfigurationEditor_BUILD_CONFIG_REQUIRED;
    public static String MicrosoftBuildConfigurationEditor_BUILD_TYPE_REQUIRED;
	/**
	 * The MSTest file, path, directory and argument texts each come from their own key, with no
	 * shared value between label and description.
	 */
	public static String MSTestConfigurationEditor_RUN_MSTEST_FILE_LABEL;
	public static String MSTestConfigurationEditor_RUN_MSTEST_FILE_DESC;
	public static String MSTestConfigurationEditor_RUN_MSTEST_DLL_FILE_LABEL;
	public static String MSTestConfigurationEditor_RUN_MSTEST_DLL_FILE_DESC;
	public static String MSTestConfigurationEditor_MSTEST_PATH_LABEL;
	public static String MSTestConfigurationEditor_MSTEST_PATH_DESC;
	public static String MSTestConfigurationEditor_WORKING_DIR_LABEL;
	public static String MSTestConfigurationEditor_WORKING_DIR_DESC;
	public static String MSTestConfigurationEditor_MSTEST_ADDITIONAL_ARG_LABEL;
	public static String MSTestConfigurationEditor_MSTEST_ADDITIONAL_ARG_DESC;
	public static String MSTestConfigurationEditor_MSTEST_RESULT_FILE_LABEL;
	public static String MSTestConfigurationEditor_RUN_MSTEST_MULTIPLE_FILES_WARNING;
	public static String MSTestConfigurationEditor_RUN_MSTEST_NO_FILES_WARNING;
	public static String MSTestConfigurationEditor_MSTEST_RESULT_FILE_DESC;
	/**
	 * The NUnit texts parallel the MSTest ones but are distinct keys, so wording for one test
	 * runner never spills into the other.
	 */
	public static String NUnitConfigurationEditor_RUN_NUNIT_FILE_LABEL;
	public static String NUnitConfigurationEditor_RUN_NUNIT_FILE_DESC;
	public static String NUnitConfigurationEditor_NUNIT_FILE_REQUIRED;
	public static String NUnitConfigurationEditor_NUNIT_PATH_LABEL;
	public static String NUnitConfigurationEditor_NUNIT_PATH_DESC;
	public static String NUnitConfigurationEditor_WORKING_DIR_LABEL;
	public static String NUnitConfigurationEditor_WORKING_DIR_DESC;
	public static String NUnitConfigurationEditor_NUNIT_ADDITIONAL_ARG_LABEL;
	public static String NUnitConfigurationEditor_NUNIT_ADDITIONAL_ARG_DESC;
	public static String NUnitConfigurationEditor_NUNIT_RESULT_FILE_LABEL;
	public static String NUnitConfigurationEditor_NUNIT_RESULT_FILE_DESC;
    /**
     * The two build-command choices sit at the end of the Microsoft group. Their position has no
     * effect on which key fills them.
     */
    public static String MicrosoftBuildConfigurationEditor_BUILD_CMD_DEVENV;
    public static String MicrosoftBuildConfigurationEditor_BUILD_CMD_MSBUILD;

    /**
     * AutoDeliverConfigurationEditor
     */
    public static String AutoDeliverConfigurationEditor_DELIVER_TRIGGER_SECTION_TEXT;
    /**
     * The AutoDeliverConfigurationEditor group starts here. Its section, button and property texts
     * all load by exact field name, like the rest of the class.
     */
    public static String AutoDeliverConfigurationEditor_DELIVER_TRIGGER_SECTION_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_ENABLE_AUTO_DELIVER_BUTTON_DESCRIPTION;

    public static String AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_BUTTON_GROUP_LABEL;
    public static String AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_ALWAYS_BUTTON_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_NO_ERRORS_BUTTON_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_NO_WARNINGS_BUTTON_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_ABORT_ON_INCOMPLETE_ACTIVITY_BUTTON_DESCRIPTION;

    /**
     * This _BUILD_PROPERTY field is bundle text, and its value can differ in a locale file that
     * defines the same key.
     */
    public static String AutoDeliverConfigurationEditor_AUTO_DELIVER_TRIGGER_POLICY_BUILD_PROPERTY;

    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_SECTION_TEXT;
    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_SECTION_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_LABEL;
    public static String AutoDeliverConfigurationEditor_SELECT_DELIVER_TARGET_BUTTON_TITLE;
    /**
     * As with the other property-named fields, what a caller reads here depends on which
     * properties variant supplied the key.
     */
    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_UUID_BUILD_PROPERTY;
    public static String AutoDeliverConfigurationEditor_PENDING_LABEL;
    public static String AutoDeliverConfigurationEditor_FETCHING_DELIVER_TARGET_JOB_NAME;
    public static String AutoDeliverConfigurationEditor_ERROR_FETCHING_DELIVER_TARGET;
    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_DELETED;
    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_NO_READ_ACCESS;
    public static String AutoDeliverConfigurationEditor_CONFIRM_DELIVER_TARGET_SELECTION_DIALOG_TITLE;
    public static String AutoDeliverConfigurationEditor_CONFIRM_DELIVER_TARGET_SELECTION_DIALOG_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_REQUIRED;
    public static String AutoDeliverConfigurationEditor_WARNING_DELIVER_TARGET_IS_A_WORKSPACE;
    /**
     * Job-name texts are ordinary messages. Using them for background jobs is up to the code that
     * reads them, and this class has no job logic.
     */
    public static String AutoDeliverConfigurationEditor_FIND_DEFINITION_WITH_SAME_DELIVER_TARGET_JOB_NAME;
    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_USED_ALREADY_WARNING_TITLE;
    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_USED_ALREADY_WARNING_MESSAGE;
    public static String AutoDeliverConfigurationEditor_DELIVER_TARGET_USED_ALREADY_WARNING_HEADER;

    public static String AutoDeliverConfigurationEditor_COMPONENTS_TO_DELIVER_SECTION_TEXT;
    public static String AutoDeliverConfigurationEditor_COMPONENTS_TO_DELIVER_SECTION_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_DELIVER_ALL_COMPONENTS_BUTTON_DESCRIPTION;
    /**
     * Another field named as a build property. It is loaded from the bundle like any label, so
     * translation files can change it.
     */
    public static String AutoDeliverConfigurationEditor_DELIVER_ALL_COMPONENTS_BUILD_PROPERTY;
    public static String AutoDeliverConfigurationEditor_COMPONENTS_TO_DELIVER_INTRO_LABEL;
    public static String AutoDeliverConfigurationEditor_SELECT_COMPONENTS_TO_DELIVER_BUTTON_TITLE;
    public static String AutoDeliverConfigurationEditor_CLEAR_COMPONENTS_TO_DELIVER_BUTTON_TITLE;
    public static String AutoDeliverConfigurationEditor_COMPONENTS_TO_DELIVER_BUILD_PROPERTY;
    public static String AutoDeliverConfigurationEditor_CLEAR_COMPONENTS_TO_DELIVER_CONFIRM_TITLE;
    public static String AutoDeliverConfigurationEditor_CLEAR_COMPONENTS_TO_DELIVER_CONFIRM_TEXT;
    public static String AutoDeliverConfigurationEditor_PICK_COMPONENTS_TO_DELIVER_TITLE;
    public static String AutoDeliverConfigurationEditor_PICK_COMPONENTS_TO_DELIVER_DESC;
    /**
     * The _MULTI form is declared before the singular form here. Declaration order has no effect,
     * since each is matched to its own key.
     */
    public static String AutoDeliverConfigurationEditor_NUMBER_OF_COMPONENTS_TO_DELIVER_TEXT_MULTI;
    public static String AutoDeliverConfigurationEditor_NUMBER_OF_COMPONENTS_TO_DELIVER_TEXT;
    public static String AutoDeliverConfigurationEditor_VERIFY_COMPONENTS_EXIST_IN_WORKSPACE_JOB_NAME;

    /**
     * A JazzScmConfigurationEditor key declared among the auto-deliver fields. Its position in the
     * class has no bearing on which bundle key fills it.
     */
    public static String JazzScmConfigurationEditor_VERIFY_LOAD_RULES_JOB_NAME;

    public static String AutoDeliverConfigurationEditor_WARNING_COMPONENTS_TO_DELIVER_IS_EMPTY;
    /**
     * The field name must be matched letter for letter by the key in every properties file.
     * Changing the spelling on only one side breaks the link.
     */
    public static String AutoDeliverConfigurationEditor_WARNING_COMPONENTS_TO_DELIVER_HAS_NON_EXISTANT_COMPONENTS;
    public static String AutoDeliverConfigurationEditor_WARNING_ALL_COMPONENTS_LABEL;
    public static String AutoDeliverConfigurationEditor_WARNING_NO_BUILD_WORKSPACE_SELECTED;
    public static String AutoDeliverConfigurationEditor_WARNING_COMPONENTS_ALSO_IN_COMPONENTS_TO_EXCLUDE;
    public static String AutoDeliverConfigurationEditor_ADD_NEW_COMPONENTS_BUTTON_DESCRIPTION;
    /**
     * The add-new and remove-existing texts each pair a button description with a property-named
     * field, and all four are separate keys.
     */
    public static String AutoDeliverConfigurationEditor_ADD_NEW_COMPONENTS_BUILD_PROPERTY;
    public static String AutoDeliverConfigurationEditor_REMOVE_COMPONENTS_IN_DELIVER_TARGET_BUTTON_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_REMOVE_COMPONENTS_IN_DELIVER_TARGET_BUILD_PROPERTY;
    public static String AutoDeliverConfigurationEditor_FETCHING_BUILD_WORKSPACE_JOB_NAME;

    /**
     * The snapshot owner section has its own text, description, group label, two choice labels and
     * a property-named field, and each one loads independently.
     */
    public static String AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_SECTION_TEXT;
    public static String AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_SECTION_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_BUTTON_GROUP_LABEL;
    public static String AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_DO_NOT_CHANGE_BUTTON_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_DO_CHANGE_BUTTON_DESCRIPTION;
    public static String AutoDeliverConfigurationEditor_SNAPSHOT_OWNER_BUILD_PROPERTY;

    /**
     * PackageDefinitionEditor
     */
    public static String PackageDefinitionEditor_HEADER_TITLE;

    /**
     * DeploymentDefinitionEditor
     */
    public static String DeploymentDefinitionEditor_HEADER_TITLE;

    /**
     * This field is declared without a heading comment. NLS needs none, because headings never
     * affect loading.
     */
    public static String PromotionDefinitionEditor_HEADER_TITLE;

    /**
     * UDeployConfigurationEditor
     */
    public static String UDeployConfigurationEditor_ENABLED_LABEL;
    /**
     * The UDeployConfigurationEditor group starts here. Its enabled label and enabled text are
     * distinct keys, like the label and text pairs further down.
     */
    public static String UDeployConfigurationEditor_ENABLED_TEXT;

    public static String UDeployConfigurationEditor_TRIGGER_SECTION_TITLE;
    public static String UDeployConfigurationEditor_TRIGGER_SECTION_DESC;
    /**
     * The key in each properties file must use this exact spelling, TIGGER included. A key spelled
     * differently leaves this field with the missing-message text.
     */
    public static String UDeployConfigurationEditor_TIGGER_POLICY_LABEL;
    public static String UDeployConfigurationEditor_TRIGGER_POLICY_ALWAYS_LABEL;
    public static String UDeployConfigurationEditor_TRIGGER_POLICY_NO_ERRORS_LABEL;
    public static String UDeployConfigurationEditor_TRIGGER_POLICY_NO_WARNINGS_LABEL;
    public static String UDeployConfigurationEditor_ABORT_ON_INCOMPLETE_ACTIVITY_ENABLED_LABEL;
    public static String UDeployConfigurationEditor_ABORT_ON_INCOMPLETE_ACTIVITY_ENABLED_TEXT;
    public static String UDeployConfigurationEditor_PERSONAL_BUILDS_ENABLED_LABEL;
    public static String UDeployConfigurationEditor_PERSONAL_BUILDS_ENABLED_TEXT;

    public static String UDeployConfigurationEditor_SERVER_SECTION_TITLE;
    public static String UDeployConfigurationEditor_SERVER_SECTION_DESC;
    public static String UDeployConfigurationEditor_SERVER_URI_LABEL;
    public static String UDeployConfigurationEditor_SERVER_URI_DESC;
    /**
     * The required-field texts for the server, user and password settings are display strings
     * only, and nothing in this class checks any value.
     */
    public static String UDeployConfigurationEditor_SERVER_URI_REQUIRED;
    public static String UDeployConfigurationEditor_USER_LABEL;
    public static String UDeployConfigurationEditor_USER_DESC;
    public static String UDeployConfigurationEditor_USER_REQUIRED;
    public static String UDeployConfigurationEditor_PASSWORD_LABEL;
    public static String UDeployConfigurationEditor_PASSWORD_DESC;
    public static String UDeployConfigurationEditor_PASSWORD_REQUIRED;
    /**
     * The password-file texts form their own label, description and required triple, separate from
     * the plain password triple above.
     */
    public static String UDeployConfigurationEditor_PASSWORD_FILE_LABEL;
    public static String UDeployConfigurationEditor_PASSWORD_FILE_DESC;
    public static String UDeployConfigurationEditor_PASSWORD_FILE_REQUIRED;

    public static String UDeployConfigurationEditor_TEST_CONNECTION_SECTION_TITLE;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_SECTION_DESC;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_BUTTON;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_REQUESTED;
    /**
     * The connection-test texts cover the request, the job, a password-file dialog and several
     * outcome messages. Which one is shown is decided by the code that reads them.
     */
    public static String UDeployConfigurationEditor_TEST_CONNECTION_JOB_NAME;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_DIALOG_TITLE;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_DIALOG_CONFIRM;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_NOT_FOUND;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_INVALID;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_PASSWORD_FILE_ERROR;
    /**
     * The outcome messages for protocol errors, unauthorized access, success and failure are
     * separate keys, so each can be reworded without affecting the others.
     */
    public static String UDeployConfigurationEditor_TEST_CONNECTION_PROTOCOL_EXCEPTION;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_UNAUTHORIZED;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_SUCCEEDED;
    public static String UDeployConfigurationEditor_TEST_CONNECTION_FAILED;

    public static String UDeployConfigurationEditor_PUBLISH_SECTION_TITLE;
    public static String UDeployConfigurationEditor_PUBLISH_SECTION_DESC;
    /**
     * The publish section's component and version entries each have label, description and
     * required keys, giving three independent strings per setting.
     */
    public static String UDeployConfigurationEditor_COMPONENT_LABEL;
    public static String UDeployConfigurationEditor_COMPONENT_DESC;
    public static String UDeployConfigurationEditor_COMPONENT_REQUIRED;
    public static String UDeployConfigurationEditor_VERSION_LABEL;
    public static String UDeployConfigurationEditor_VERSION_DESC;
    public static String UDeployConfigurationEditor_VERSION_REQUIRED;
    public static String UDeployConfigurationEditor_BASE_DIRECTORY_LABEL;
    public static String UDeployConfigurationEditor_BASE_DIRECTORY_DESC;
    public static String UDeployConfigurationEditor_INCLUDE_FILES_LABEL;
    public static String UDeployConfigurationEditor_INCLUDE_FILES_DESC;
    public static String UDeployConfigurationEditor_EXCLUDE_FILES_LABEL;
    public static String UDeployConfigurationEditor_EXCLUDE_FILES_DESC;
    public static String UDeployConfigurationEditor_PROPERTIES_LABEL;
    public static String UDeployConfigurationEditor_PROPERTIES_DESC;
    public static String UDeployConfigurationEditor_LINKS_LABEL;
    public static String UDeployConfigurationEditor_LINKS_DESC;
    /**
     * The default link label is ordinary bundle text. Any use of it as a default value is the
     * reading code's choice, not something NLS applies.
     */
    public static String UDeployConfigurationEditor_LINKS_DEFAULT_VALUE_BUILD_RESULT_LABEL;

    /**
     * The process section's application, environment and process entries follow the same label,
     * description and required pattern as the publish section.
     */
    public static String UDeployConfigurationEditor_PROCESS_SECTION_TITLE;
    public static String UDeployConfigurationEditor_PROCESS_SECTION_DESC;
    public static String UDeployConfigurationEditor_PROCESS_ENABLED_LABEL;
    public static String UDeployConfigurationEditor_PROCESS_ENABLED_TEXT;
    public static String UDeployConfigurationEditor_APPLICATION_LABEL;
    public static String UDeployConfigurationEditor_APPLICATION_DESC;
    public static String UDeployConfigurationEditor_APPLICATION_REQUIRED;
    public static String UDeployConfigurationEditor_ENVIRONMENT_LABEL;
    public static String UDeployConfigurationEditor_ENVIRONMENT_DESC;
    public static String UDeployConfigurationEditor_ENVIRONMENT_REQUIRED;
    public static String UDeployConfigurationEditor_PROCESS_LABEL;
    public static String UDeployConfigurationEditor_PROCESS_DESC;
    public static String UDeployConfigurationEditor_PROCESS_REQUIRED;

    /**
     * VSTestConfigurationEditor
     */
    public static String VSTestConfigurationEditor_WORKING_DIR_LABEL;
    public static String VSTestConfigurationEditor_WORKING_DIR_DESC;
    /**
     * Mixed-case names such as VSTest are matched exactly, so the properties keys must keep the
     * same capitalization.
     */
    public static String VSTestConfigurationEditor_VSTest_ADDITIONAL_ARG_LABEL;
    public static String VSTestConfigurationEditor_VSTest_ADDITIONAL_ARG_DESC;
    public static String VSTestConfigurationEditor_RUN_VSTest_FILE_LABEL;
    public static String VSTestConfigurationEditor_RUN_VSTest_FILE_DESC;
    public static String VSTestConfigurationEditor_VSTest_RESULTS_DIRECTORY_LABEL;
    public static String VSTestConfigurationEditor_VSTest_RESULTS_DIRECTORY_DESC;
    public static String VSTestConfigurationEditor_VSTest_PATH_LABEL;
    public static String VSTestConfigurationEditor_VSTest_PATH_DESC;
    /**
     * The last fields load the same way as all the others. Adding a message anywhere in the class
     * needs only a new field here and a matching key in the base properties file.
     */
    public static String VSTestConfigurationEditor_UNIT_TEST_SECTION_TITLE;
    public static String VSTestConfigurationEditor_UNIT_TEST_SECTION_DESC;

}
