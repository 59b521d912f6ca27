/*
 * Gives the Ant build tasks their user-visible text, loaded at class initialization from a
 * properties resource bundle through Eclipse's NLS mechanism. The static block hands the bundle
 * name and this class to NLS.initializeMessages. That call matches each public static String field
 * to the bundle key with exactly the same name and assigns the localized value to the field.
 * Callers then read the fields directly, so the class must be initialized before any message is
 * used, and a field's value is only as good as its matching key.
 */
package com.ibm.team.build.internal.ant;

import org.eclipse.osgi.util.NLS;

public class AntMessages extends NLS {
	/**
	 * Base name of the bundle: NLS maps the dots to path separators and looks for a .properties
	 * file of that name, trying locale-specific variants first. The NON-NLS marker keeps Eclipse's
	 * externalization checks from flagging this literal as text to translate.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ant.AntMessages"; //$NON-NLS-1$
	
	/**
	 * Each field name is also its bundle key, so renaming a field without renaming the key in the
	 * properties file leaves that field without its text. NLS fills such a field with a
	 * placeholder message instead of the real one. The fields must stay public, static and
	 * non-final so NLS can assign them by reflection.
	 */
	public static String AbstractPublisherTask_UPDATE_LAST_CONTACT_TIME_FAILED;
	public static String AbstractTeamBuildTask_IGNORING_FAILURE;
	public static String AbstractTeamBuildTask_PATH_TO_NON_EXISTENT_FILE;
	public static String AbstractTeamBuildTask_ILLEGAL_ATTRIBUTE_VALUE;
	public static String AbstractTeamBuildTask_CANT_GET_PASSWORD_FROM_FILE;
	public static String AbstractTeamBuildTask_CANT_SPECIFY_BOTH_PASSWORD_AND_PASSWORD_FILE;
	public static String AbstractTeamBuildTask_ILLEGAL_AUTHENTICATION_ATTRIBUTES;
	public static String AbstractContentPublisherTask_PUBLISH_FILE_AS_CONTENT;
	public static String AbstractTeamBuildTask_MISSING_REQUIRED_ATTRIBUTE;
		
	/**
	 * Fields are grouped by a prefix that names the task class they belong to. New messages only
	 * need a field here plus a key of the same name in the bundle; no other registration is
	 * required.
	 */
	public static String BuildResultPublisherTask_UPDATE_DELETEALLOWED;
	public static String BuildResultPublisherTask_UPDATE_TAGS;
	public static String BuildResultPublisherTask_UPDATE_LABEL;

	public static String CompleteBuildActivityTask_COMPLETE_ACTIVITY;

	public static String CompleteBuildTask_COMPLETED_BUILD_SUCCESSFULLY;
	public static String CompleteBuildTask_FAILED_TO_COMPLETE_BUILD;

	public static String GetNextBuildRequestTask_BUILD_DEFINITION_ID_PROPERTY_NOT_APPLICABLE;
	public static String GetNextBuildRequestTask_NO_REQUEST_FOUND;
	public static String GetNextBuildRequestTask_RETRIEVED_BUILD_REQUEST;

	public static String JdtCompileLogPublisherTask_PUBLISHING_COMPILE_LOG;
	public static String JdtCompileLogPublisherTask_COMPILE_CONTRIBUTIONS_PUBLISHED;

	public static String JUnitLogPublisherTask_PUBLISHING_JUNIT_LOG;
	public static String JUnitLogPublisherTask_JUNIT_CONTRIBUTIONS_PUBLISHED;
	public static String JUnitLogPublisherTask_NON_FATAL_PUBLISHER_ERRORS;

	public static String LinkPublisherTask_PUBLISH_LINK_CONTRIBUTION;

	public static String PluginOrganizerTask_SOURCE_DIRECTORY_REQUIRED;
	public static String PluginOrganizerTask_TARGET_DIRECTORY_REQUIRED;
	public static String PluginOrganizerTask_SOURCE_DIRECTORY_MISSING;
	public static String PluginOrganizerTask_SOURCE_DIRECTORY_NOT_A_DIRECTORY;

	public static String RequestBuildTask_SUCCESSFULLY_REQUEST_BUILD;
	public static String RequestBuildTask_UNABLE_TO_REQUEST_BUILD;

	public static String StartBuildActivityTask_START_BUILD_ACTIVITY;

	public static String StartBuildTask_START_BUILD_FOR_NEW_REQUEST;
	public static String StartBuildTask_START_BUILD_FOR_EXISTING_REQUEST;
	public static String StartBuildTask_LISTENER_REQUIRED_FOR_AUTO_COMPLETE;
	public static String StartBuildTask_BUILD_DEFINITION_AND_ENGINE_ID_PROPERTIES_NOT_APPLICABLE;
	
	public static String TeamAcceptTask_ACCEPTED_CHANGE_SETS;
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
	
	public static String GenerateChangeLogTask_BEFORE_NO_SNAPSHOT;
	public static String GenerateChangeLogTask_CURRENT_NO_SNAPSHOT;
	public static String GenerateChangeLogTask_IMPLICIT_NO_BUILD_RESULT;
	public static String GenerateChangeLogTask_NAME_AMBIGUOUS;
	public static String GenerateChangeLogTask_NAME_NO_ITEM;
	public static String GenerateChangeLogTask_RESULT_NO_SNAPSHOT;
	public static String GenerateChangeLogTask_TOO_MANY_ATTRIBUTES;
	public static String GenerateChangeLogTask_UUID_NO_ITEM;
	public static String GenerateChangeLogTask_UUID_WRONG_TYPE;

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
	/**
	 * As with every field here, the text comes only from the bundle, so any wording, such as the
	 * allowed range of a value, has to be changed in the properties file, not in this class.
	 */
	public static String TeamFetchTask_INVALID_MAX_SCM_CONTENT_THREADS_VALUE;
	public static String TeamFetchTask_MORE_THAN_ONE_INVALID_COMPONENT_TO_EXCLUDE_NAME;
	public static String TeamFetchTask_ONLY_ONE_INVALID_COMPONENT_TO_EXCLUDE_NAME;
	public static String TeamFetchTask_MORE_THAN_ONE_INVALID_COMPONENT_TO_EXCLUDE_UUID;
	public static String TeamFetchTask_ILLEGAL_TO_SPECIFY_COMPONENT_NAMES_TO_EXCLUDE_AND_COMPONENT_UUIDS_TO_EXCLUDE;
	public static String TeamFetchTask_ONLY_ONE_INVALID_COMPONENT_TO_EXCLUDE_UUID;

	public static String TeamLastModificationTask_CALCULATING_LAST_MODIFIED;

	public static String WaitForTeamBuildTask_BEGIN_WAIT;
	public static String WaitForTeamBuildTask_FINISH_WAIT;
	public static String WaitForTeamBuildTask_MAX_WAIT_TIME_EXCEEDED;
	public static String WaitForTeamBuildTask_INTERVAL_LESS_THAN_TIMEOUT;
	public static String WaitForTeamBuildTask_ONLY_RESULT_OR_REQUEST_UUID_ALLOWED;
	public static String WaitForTeamBuildTask_MUST_BE_GREATER_THAN_ZERO;

	public static String WorkItemPublisherTask_UPDATED_WORK_ITEMS;
	public static String WorkItemPublisherTask_WORK_ITEMS_NOT_FOUND;
	public static String WorkItemPublisherTask_PUBLISHING_WORKITEM_INFO_FILE;
	
	/**
	 * These fields start with an underscore and carry no task prefix. Their bundle keys must start
	 * with the same underscore, because the keys are matched to the field names character for
	 * character.
	 */
	public static String _ITEM_WITH_ID_NOT_FOUND;
	public static String _COMPONENT_NAME_AND_MAP_SET;
	public static String _WRITE_BUILD_PROPERTY;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, AntMessages.class);
		new AntMessages();
	}

	/**
	 * The private constructor means no other class can create an instance. All use of this class
	 * goes through its static fields.
	 */
	private AntMessages() {
	}
}
