/*
 * Holds the localized message texts for the Ant tasks in this package as public static String
 * fields, which Eclipse NLS fills in once when the class is initialized. The static block passes
 * the bundle base name and this class to NLS.initializeMessages. That call reads the matching
 * properties file and uses reflection to assign each value to the field whose name equals its key.
 * Callers just read a field: the first access to any static field starts class initialization, so
 * the texts are loaded before that read completes, with no setup call needed.
 */
package com.ibm.team.build.internal.ant;

import org.eclipse.osgi.util.NLS;

/**
 * Every message slot is a public static non-final String field, which is the form NLS assigns to
 * by reflection; making one final or non-public would keep NLS from setting it.
 */
public class AntMessages extends NLS {
	/**
	 * Base name of the bundle, found on the classpath as
	 * com/ibm/team/build/internal/ant/AntMessages.properties, with locale variants such as an _de
	 * suffix preferred when present. It must stay in step with the package and file name, or every
	 * field falls back to a missing-message placeholder instead of its text.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ant.AntMessages"; //$NON-NLS-1$
	/**
	 * Each field's name is its key in the properties file, matched exactly including case.
	 * Renaming a field without renaming its key, or the reverse, leaves that field holding a
	 * missing-message placeholder rather than null.
	 */
	public static String _WRITE_BUILD_PROPERTY;
	public static String _ITEM_WITH_ID_NOT_FOUND;
	public static String _COMPONENT_NAME_AND_MAP_SET;

	/**
	 * Blank lines and name prefixes group the keys only for reading. NLS matches by field name
	 * alone, so the order and grouping of these declarations have no effect on what each field
	 * receives.
	 */
	public static String AbstractContentPublisherTask_PUBLISH_FILE_AS_CONTENT;
	public static String AbstractPublisherTask_UPDATE_LAST_CONTACT_TIME_FAILED;

	public static String AbstractTeamBuildTask_CANT_GET_PASSWORD_FROM_FILE;
	public static String AbstractTeamBuildTask_CANT_SPECIFY_BOTH_PASSWORD_AND_PASSWORD_FILE;
	public static String AbstractTeamBuildTask_IGNORING_FAILURE;
	public static String AbstractTeamBuildTask_ILLEGAL_ATTRIBUTE_VALUE;
	public static String AbstractTeamBuildTask_MISSING_REQUIRED_ATTRIBUTE;
	public static String AbstractTeamBuildTask_PATH_TO_NON_EXISTENT_FILE;
	public static String AbstractTeamBuildTask_NOT_VALID_FILE_PATH;
	public static String AbstractTeamBuildTask_ILLEGAL_AUTHENTICATION_ATTRIBUTES;
	public static String AbstractTeamBuildTask_ERROR_LOGGING_IN;

	public static String BuildResultPublisherTask_UPDATE_LABEL;
	public static String BuildResultPublisherTask_UPDATE_DELETEALLOWED;
	public static String BuildResultPublisherTask_UPDATE_TAGS;

	public static String CompleteBuildActivityTask_COMPLETE_ACTIVITY;

	public static String CompleteBuildTask_COMPLETED_BUILD_SUCCESSFULLY;
	public static String CompleteBuildTask_FAILED_TO_COMPLETE_BUILD;

	public static String GenerateChangeLogTask_BEFORE_NO_SNAPSHOT;
	public static String GenerateChangeLogTask_CURRENT_NO_SNAPSHOT;
	public static String GenerateChangeLogTask_IMPLICIT_NO_BUILD_RESULT;
	public static String GenerateChangeLogTask_NAME_AMBIGUOUS;
	public static String GenerateChangeLogTask_NAME_NO_ITEM;
	public static String GenerateChangeLogTask_RESULT_NO_SNAPSHOT;
	public static String GenerateChangeLogTask_SHOW_FILE_CHANGES_NOT_ENABLED;
	public static String GenerateChangeLogTask_TOO_MANY_ATTRIBUTES;
	public static String GenerateChangeLogTask_UUID_NO_ITEM;
	public static String GenerateChangeLogTask_UUID_WRONG_TYPE;

	public static String GetNextBuildRequestTask_BUILD_DEFINITION_ID_PROPERTY_NOT_APPLICABLE;
	public static String GetNextBuildRequestTask_NO_REQUEST_FOUND;
	public static String GetNextBuildRequestTask_RETRIEVED_BUILD_REQUEST;

	public static String JdtCompileLogPublisherTask_COMPILE_CONTRIBUTIONS_PUBLISHED;
	public static String JdtCompileLogPublisherTask_PUBLISHING_COMPILE_LOG;

	public static String JUnitLogPublisherTask_JUNIT_CONTRIBUTIONS_PUBLISHED;
	public static String JUnitLogPublisherTask_NON_FATAL_PUBLISHER_ERRORS;
	public static String JUnitLogPublisherTask_PUBLISHING_JUNIT_LOG;

	public static String LinkPublisherTask_PUBLISH_LINK_CONTRIBUTION;


	public static String PluginOrganizerTask_SOURCE_DIRECTORY_MISSING;
	public static String PluginOrganizerTask_SOURCE_DIRECTORY_REQUIRED;
	public static String PluginOrganizerTask_SOURCE_DIRECTORY_NOT_A_DIRECTORY;
	public static String PluginOrganizerTask_TARGET_DIRECTORY_REQUIRED;

	public static String RequestBuildTask_SUCCESSFULLY_REQUEST_BUILD;
	public static String RequestBuildTask_UNABLE_TO_REQUEST_BUILD;

	public static String SnapshotPublisherTask_CONTRIBUTION_LABEL;
	public static String SnapshotPublisherTask_SNAPSHOT_UUID_NOT_FOUND;
	public static String SnapshotPublisherTask_UPDATING_TO_SNAPSHOT_UUID;

	public static String StartBuildActivityTask_START_BUILD_ACTIVITY;

	public static String StartBuildTask_BUILD_DEFINITION_AND_ENGINE_ID_PROPERTIES_NOT_APPLICABLE;
	public static String StartBuildTask_LISTENER_REQUIRED_FOR_AUTO_COMPLETE;
	public static String StartBuildTask_START_BUILD_FOR_EXISTING_REQUEST;
	public static String StartBuildTask_START_BUILD_FOR_NEW_REQUEST;

	public static String TeamAcceptTask_ACCEPTED_CHANGE_SETS;
	public static String TeamAcceptTask_ACCEPT_CHANGES_INTO_WORKSPACE;
	public static String TeamAcceptTask_BUILD_RESULT_NOT_FOUND;
	public static String TeamAcceptTask_DISCARDED_CHANGE_SETS;
	public static String TeamAcceptTask_MULTIPLE_SNAPSHOTS_NOT_ALLOWED;
	public static String TeamAcceptTask_NEW_COMPONENTS;
	public static String TeamAcceptTask_DROPPED_COMPONENTS;
	public static String TeamAcceptTask_CREATED_SNAPSHOT;
	public static String TeamAcceptTask_CHANGE_SETS_SERIALIZED;
	public static String TeamAcceptTask_NOT_VALID_BUILD_RESULT_ID;
	public static String TeamAcceptTask_SNAPSHOT_CONTRIBUTION_LABEL;
	public static String TeamAcceptTask_SNAPSHOT_NAME_MUST_BE_SET;
	public static String TeamAcceptTask_WRONG_ITEM_TYPE_BUILD_RESULT;

	public static String TeamBuildListener_AUTO_COMPLETE_BUILD;
	public static String TeamBuildListener_COMBINED_TASK_TIME;
	public static String TeamBuildListener_FAILED_TO_AUTO_COMPLETE_BUILD;
	public static String TeamBuildListener_SEPARATE_TASK_TIME;
	public static String TeamBuildListener_TASK_DURATION;
	public static String TeamBuildListener_TOTAL_TOOLKIT_TIME;

	public static String TeamFetchTask_FETCH_WORKSPACE_TO_PATH;
	public static String TeamFetchTask_ILLEGAL_TO_SPECIFY_WORKSPACE_NAME_AND_UUID;
	public static String TeamFetchTask_MULTIPLE_WORKSPACES;
	public static String TeamFetchTask_WORKSPACE_REQUIRED;
	public static String TeamFetchTask_INVALID_MAX_SCM_CONTENT_THREADS_VALUE;
	public static String TeamFetchTask_ONLY_ONE_INVALID_COMPONENT_TO_EXCLUDE_UUID;
	public static String TeamFetchTask_MORE_THAN_ONE_INVALID_COMPONENT_TO_EXCLUDE_UUID;
	public static String TeamFetchTask_ONLY_ONE_INVALID_COMPONENT_TO_EXCLUDE_NAME;
	public static String TeamFetchTask_MORE_THAN_ONE_INVALID_COMPONENT_TO_EXCLUDE_NAME;
    public static String TeamFetchTask_ILLEGAL_TO_SPECIFY_BOTH_ATTRIBUTES;
	public static String TeamFetchTask_INVALID_COMPONENT_ID_IN_LOAD_RULES_BY_UUID;
	public static String TeamFetchTask_INVALID_FILE_ITEM_ID_IN_LOAD_RULES_BY_UUID;
	public static String TeamFetchTask_INVALID_COMPONENT_LOAD_RULES_BY_UUID;
	public static String TeamFetchTask_INVALID_PARAMETER_FORMAT;
	/**
	 * The numeric suffixes make these three separate keys, so each one needs its own entry in the
	 * properties file.
	 */
	public static String TeamFetchTask_INVALID_PARAMETER_FORMAT2;
	public static String TeamFetchTask_INVALID_PARAMETER_FORMAT3;
	public static String TeamFetchTask_LOADRULE_BY_PATH_COMPONENT_NOT_FOUND;
	public static String TeamFetchTask_LOADRULE_BY_PATH_NOT_FOUND;
	public static String TeamFetchTask_LOADRULE_BY_PATH_UNUSABLE;
	public static String TeamFetchTask_LOADRULE_BY_UUID_NOT_USABLE;
	public static String TeamFetchTask_LOADRULE_NOT_FILE;
	public static String TeamFetchTask_INVALID_VALUE_FOR_LOAD_POLICY;
	public static String TeamFetchTask_INVALID_VALUE_FOR_COMPONENT_LOAD_CONFIGURATION;
	public static String TeamFetchTask_MORE_THAN_ONE_LOAD_RULE_UUID_SPECIFIED;
	public static String TeamFetchTask_MORE_THAN_ONE_LOAD_RULE_FILE_SPECIFIED;
	public static String TeamFetchTask_COMPONENT_LOAD_CONFIGURATION_NOT_SET_BUT_LOAD_POLICY_IS_SET;
	public static String TeamFetchTask_LOAD_CONFIGURATION_NOT_APPLICABLE_WITH_USE_LOAD_RULES;
	public static String TeamFetchTask_LOAD_RULES_NOT_APPLICABLE_WITH_COMPONENT_LOAD_CONFIG;
	public static String TeamFetchTask_LOAD_CONFIGURATION_IS_APPLICABLE_ONLY_WITH_LOAD_POLICY;
	public static String TeamFetchTask_LOAD_RULES_NOT_SET_BUT_LOAD_POLICY_SET;
	public static String TeamFetchTask_LOAD_RULES_NOT_APPLICABLE_WITH_CREATEFOLDERS_FOR_COMPONENTS;
	public static String TeamFetchTask_EXCLUDE_COMPONENTS_NOT_SET_BUT_COMPONENT_LOAD_CONFIG_SET;
	public static String TeamFetchTask_EXCLUDE_COMPONENTS_NOT_APPLICABLE_WTH_LOAD_ALL_COMPONENTS;
    public static String TeamFetchTask_XML_LOAD_RULES_REQUIRED;

	public static String TeamLastModificationTask_CALCULATING_LAST_MODIFIED;

	public static String WaitForTeamBuildTask_BEGIN_WAIT;
	public static String WaitForTeamBuildTask_FINISH_WAIT;
	public static String WaitForTeamBuildTask_INTERVAL_LESS_THAN_TIMEOUT;
	public static String WaitForTeamBuildTask_MAX_WAIT_TIME_EXCEEDED;
	public static String WaitForTeamBuildTask_MUST_BE_GREATER_THAN_ZERO;
	public static String WaitForTeamBuildTask_ONLY_RESULT_OR_REQUEST_UUID_ALLOWED;

	public static String WorkItemPublisherTask_PUBLISHING_WORKITEM_INFO_FILE;
	public static String WorkItemPublisherTask_UPDATED_WORK_ITEMS;
	public static String WorkItemPublisherTask_WORK_ITEMS_NOT_FOUND;

	public static String BuildResultRetrieverTask_PROPERTY_SET_TO_VALUE;

	public static String DeleteBuildResultTask_IGNORING_FAILURE;
	public static String DeleteBuildResultTask_DELETING_BUILD_RESULT_WITH_UUID;

	static { // initialize resource bundle
		// Runs once, when the class is loaded, and fills every field declared in the class. That
		// includes the fields written after this block, because NLS scans the class's fields
		// reflectively and does not follow source order.
		NLS.initializeMessages(BUNDLE_NAME, AntMessages.class);
		// The private constructor still allows this call from inside the class, and the instance
		// created here is not stored anywhere.
		new AntMessages();
	}

	//Content handling

    public static String AbstractContentRetrieverTask_COULD_NOT_FIND_CONTENT;
    /**
     * These fields come after the static block yet still receive their loaded text. A static field
     * with no initializer gets no assignment when its declaration is reached, so the value set by
     * reflection stays. Giving any field here an initializer would run after the load and
     * overwrite the loaded text with the literal. Giving one an initializer above the block would
     * instead be replaced by the load.
     */
    public static String AbstractContentRetrieverTask_CONTENT_TO_FILE_FAILED;
    public static String AbstractContentRetrieverTask_IGNORING_FAILURE;
    public static String AbstractContentRetrieverTask_FILE_WRITTEN_INFO;


    public static String AbstractRetrieverTask_ONLY_RESULT_UUID_OR_BUILD_DEFINITION_ID_ALLOWED;
    public static String AbstractRetrieverTask_NO_BUILD_RESULT;
    public static String AbstractRetrieverTask_NO_BUILD_DEFINITION;



	/**
	 * Private so that outside code reads the static fields instead of creating instances. The
	 * fields belong to the class, so any instance would share them anyway.
	 */
	private AntMessages() {
		// cannot create new instance
	}

    /**
     * Like every other field, these need matching entries in the bundle. A key that exists in the
     * properties file but has no field here is never assigned anywhere, so code cannot reach it
     * through this class.
     */
    public static String AuthUtils_AUTHENTICATION_ATTEMPTED_WITH_VALUES;
    public static String AuthUtils_AUTHENTICATION_PROBLEM_WITH_USERNAME_PASSWORD_POLICY;
    public static String AuthUtils_AUTHENTICATION_PROBLEM_WITH_CERTIFICATE_FILE_POLICY;
    public static String AuthUtils_AUTHENTICATION_PROBLEM_WITH_SMART_CARD_POLICY;
    public static String AuthUtils_AUTHENTICATION_PROBLEM_WITH_REGISTRY_POLICY;
    public static String AuthUtils_AUTHENTICATION_UNKNOWN_POLICY;
    public static String AuthUtils_AUTHENTICATION_FAILED;

    public static String BuildToolkitVersionTask_VERSION_PROPERTY_MUST_BE_SPECIFIED;

    /**
     * This field is all upper case, unlike its neighbours, and its properties key must be spelled
     * exactly the same way for the lookup to match it.
     */
    public static String BUILDTOOLKITVERSIONTASK_UNABLE_TO_FIND_VERSION_FILE_AT_PATH;
}
