/*
 * Holds the plug-in's user-interface text as public static String fields, which the Eclipse NLS
 * loader fills from a properties bundle when the class is first initialized. The static block
 * passes the bundle base name and this class to NLS.initializeMessages. That call matches each
 * properties key to the field of the same name and assigns the localized value by reflection.
 * Callers read the fields directly, and any text carrying {0}-style placeholders has to go through
 * NLS.bind wherever it is used. Nothing reassigns the fields after loading, so every caller shares
 * them as fixed values.
 */
package com.ibm.team.enterprise.deployment.internal.ui.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Messages class for externalized Strings.
 */
@SuppressWarnings("all")
public class Messages extends NLS {
	/**
	 * Package-qualified base name of the bundle. NLS resolves it to messages.properties in this
	 * package. When the current locale matches, NLS prefers a variant such as
	 * messages_fr_FR.properties or messages_fr.properties, and it falls back to the base file for
	 * any key a variant lacks. Moving the properties file, or renaming the package, means changing
	 * this string; otherwise no field below finds its key.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.internal.ui.nls.messages"; //$NON-NLS-1$
	/**
	 * Each field name must equal a properties key exactly, case included, because NLS matches by
	 * name and not by position. Renaming a field without renaming its key leaves the field
	 * unresolved, and the mismatch is only reported when the class loads, not at compile time.
	 * Fields must stay public, static and non-final so the loader can assign them. A field that no
	 * key matches receives a missing-message text in place of a translation.
	 */
	public static String AbstractAutomationConfigurationEditor_SECTION_PLATFORM;
	public static String AbstractAutomationConfigurationEditor_SECTION_PUBLISH;
	public static String AddEditRestoreMappingDialog_VALIDATE_TOLIBRARY;
	public static String AddEditRestoreMappingDialog_VALIDATE_TOPDS;
	/**
	 * Unprefixed, all-upper-case names such as this one are loaded exactly like the prefixed ones.
	 * Only the exact spelling matters, so the prefix or its absence is purely a naming choice.
	 * Changing a name from one style to the other still requires the same change to the key in
	 * every properties file.
	 */
	public static String APPLICATION_NAME_COLUMN_TEXT;
	public static String APPLICATION_NAME_LABEL;
	/**
	 * The textual order of these fields has no effect on loading, since each one is looked up by
	 * name. A new entry can go anywhere, but placing it by name with its neighbours keeps the list
	 * easy to search against the properties file.
	 */
	public static String BuildDomain_REQUEST_BUILD_ACTION_LABEL;
	public static String BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILD_ACTIVITY;
	public static String BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILD_QUEUE;
	public static String BuildDomainActionHelper_ACTION_LABEL_SHOW_BUILDS_FOR_ENGINE;
	public static String BuildDomainActionHelper_JOB_LABEL_OPEN_LATEST_BUILD;
	public static String BuildDomainActionHelper_NEW_BUILD_ENGINE;
	public static String BuildDomainActionHelper_NO_BUILDS_FOUND;
	public static String BuildDomainActionHelper_NO_BUILDS_TITLE;
	public static String BuildDomainActionHelper_NO_DEFINITION_FOUND;
	public static String BuildDomainActionHelper_OPEN_BUILD_DEFINITION;
	public static String BuildDomainActionHelper_OPEN_BUILD_ENGINE;
	public static String BuildDomainActionHelper_OPEN_LATEST_BUILD;
	public static String BuildDomainActionHelper_QUERY_NAME_BUILD_QUEUE;
	public static String BuildDomainActionHelper_QUERY_NAME_MULTIPLE;
	public static String BuildDomainActionHelper_SHOW_BUILDS;
	public static String BuildDomainActionHelper_TAG_QUERY_ACTION_NAME;
	public static String BuildDomainActionHelper_TAG_QUERY_NAME_MULTIPLE_DEFINITIONS;
	public static String BuildDomainActionHelper_TAG_QUERY_NAME_ONE_DEFINITION;
	/**
	 * Separate keys for each state, such as busy and idle just below, let translators word every
	 * state as a whole phrase. Building the label from fragments would fail in languages that
	 * order words differently.
	 */
	public static String BuildDomainContentProvider_ALL_BUILDS_ON_ENGINE;
	public static String BuildDomainContentProvider_BUILD_DOMAIN_NODE;
	public static String BuildDomainContentProvider_BUILD_ENGINE_BUSY;
	public static String BuildDomainContentProvider_BUILD_ENGINE_IDLE;
	public static String BuildDomainContentProvider_BUILD_ENGINE_NODE_LABEL;
	public static String BuildDomainContentProvider_BUILD_QUEUE_NODE_LABEL;
	public static String BuildDomainContentProvider_BUILDS_RUNNING_ON_ENGINE;
	public static String BuildDomainContentProvider_REFRESH_NODE_JOB_NAME;
	public static String BuildDomainItemChangeListener_JOB_LABEL;
	public static String BuildDomainQueryNode_PROJECT_AREA_ORIGIN_NOT_SET_TO_REPOSITORY;
	public static String BuildEngineQueryNode_INACTIVE;
	public static String BuildEngineQueryNode_WARNING;
	public static String BuildEnginesNode_BUILD_ENGINE_ACTIVITY_NODE_LABEL;
	public static String ConnectedProjectAreaRegistryHelper_UNKNOWN_PROJECT_AREA_NAME;
	public static String CopyLoadConfigComposite_WARNING_MESSAGE;
	public static String DEPLOY_SELECTED_PACKAGE_ALREADY_DEPLOYED;
	public static String DeployedObjects_SUMMARY_TITLE;
	/**
	 * The pairs that differ only by a NO_APPNAME suffix are distinct keys. The wording without an
	 * application name is translated as its own string, not produced by inserting an empty value
	 * into the other text. Adding a further variant therefore means a new field here plus a new
	 * key.
	 */
	public static String DeployedObjectsContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS;
	public static String DeployedObjectsContributionProvider_SUMMARY_TEXT_MULTIPLE_CONTRIBUTIONS_NO_APPNAME;
	public static String DeployedObjectsContributionProvider_SUMMARY_TEXT_NO_CONTRIBUTION;
	public static String DeployedObjectsContributionProvider_SUMMARY_TEXT_ONE_CONTRIBUTION;
	public static String DeployedObjectsContributionProvider_SUMMARY_TEXT_ONE_CONTRIBUTION_NO_APPNAME;
	public static String DeployedObjectsContributionProvider_SUMMARY_TITLE;
	public static String DeployedObjectsContributionProvider_TAB_SUMMARY_TITLE;
	public static String DeployedObjectsPage_APPLICATION_DESCRIPTION;
	public static String DeployedObjectsPage_APPLICATION_NAME;
	public static String DeployedObjectsPage_HOSTNAME;
	public static String DeployedObjectsPage_PACKAGE_DIR;
	public static String DeployedObjectsPage_PACKAGE_LABEL;
	public static String DeployedObjectsPage_SUMMARY_TITLE;
	public static String DeployedObjectsPage_SUMMARY_WORK_ITEM;
	public static String DeployedObjectsPage_TIMESTAMP;
	public static String DeployedObjectsPage_VERSION;
	public static String DeployedObjectsSection_SUMMARY_TITLE;
	public static String DeployedObjectsSummaryPage_SUMMARY_WORK_ITEM_NOT_CREATED;
	public static String DeployedObjectsTable_CREATED;
	public static String DeployedObjectsTable_DELETED;
	public static String DeployedObjectsTable_DOUBLECLICK_MSG;
	public static String DeployedObjectsTable_MISSING;
	public static String DeployedObjectsTable_NO_OBJECTS_DEPLOYED;
	public static String DeployedObjectsTable_UPDATED;
	public static String DEPLOYMENT_OPTIONS_SECTION_TITLE;
	/**
	 * Keys whose names differ only by IBMi or zOS are independent entries, so each one can be
	 * translated on its own. A key present in the base messages.properties but absent from a
	 * locale file still resolves through the fallback. Only the base file therefore has to carry
	 * every key.
	 */
	public static String DeploymentConfigurationEditor_BUTTON_ALLOW_MULTI_DEPLOY_WITHOUT_ROLLBACK;
	public static String DeploymentConfigurationEditor_BUTTON_COPY;
	public static String DeploymentConfigurationEditor_BUTTON_DEPLOY_IBMI_RESTORE_PF_DEFAULT;
	public static String DeploymentConfigurationEditor_BUTTON_DEPLOY_IBMI_RESTORE_PF_MIGRATE;
	public static String DeploymentConfigurationEditor_BUTTON_DEPLOY_IBMI_RESTORE_PF_USRCMD;
	public static String DeploymentConfigurationEditor_BUTTON_DEPLOYPACKAGE;
	public static String DeploymentConfigurationEditor_BUTTON_FTP;
	public static String DeploymentConfigurationEditor_BUTTON_MULTI_ROLLBACK;
	public static String DeploymentConfigurationEditor_BUTTON_SAVE_PF_FOR_ROLLBACK;
	public static String DeploymentConfigurationEditor_ERROR_NOPACKAGEROOT;
	public static String DeploymentConfigurationEditor_RESTORE_MAPPING_TABLE_HIDDEN_LABEL;
	public static String DeploymentConfigurationEditor_SECTION_DEPLOY_DESCRIPTION_IBMi;
	public static String DeploymentConfigurationEditor_SECTION_DEPLOY_DESCRIPTION_zOS;
	public static String DeploymentConfigurationEditor_SECTION_DEPLOY_IBMI_PF;
	public static String DeploymentConfigurationEditor_SECTION_DEPLOY_IBMI_PF_DESCRIPTION;
	public static String DeploymentConfigurationEditor_SECTION_DEPLOYMENT;
	public static String DeploymentConfigurationEditor_SECTION_LOAD;
	public static String DeploymentConfigurationEditor_SECTION_LOAD_DESCRIPTION;
	public static String DeploymentConfigurationEditor_SECTION_PUBLISH_DESCRIPTION;
	public static String DeploymentConfigurationEditor_TEXT_DEPLOY_IBMI_RESTORE_PF_METHOD;
	public static String DeploymentConfigurationEditor_TEXT_DEPLOY_POSTCOMMAND;
	public static String DeploymentConfigurationEditor_TEXT_DEPLOY_PRECOMMAND;
	public static String DeploymentConfigurationEditor_TEXT_DEPLOYEDPACKAGE_ROOTDIR;
	public static String DeploymentConfigurationEditor_TEXT_HOSTNAME;
	public static String DeploymentConfigurationEditor_TEXT_INITIALSCRIPT;
	public static String DeploymentConfigurationEditor_TEXT_LOAD_POSTCOMMAND;
	public static String DeploymentConfigurationEditor_TEXT_LOAD_PRECOMMAND;
	public static String DeploymentConfigurationEditor_TEXT_LOCALPACKAGE_ROOTDIR;
	public static String DeploymentConfigurationEditor_TEXT_OVERRIDEMAPPINGPATH;
	public static String DeploymentConfigurationEditor_TEXT_PASSWORDFILE;
	public static String DeploymentConfigurationEditor_TEXT_ROLLBACK_MAXIMUM;
	public static String DeploymentConfigurationEditor_TEXT_ROLLBACK_POSTCOMMAND;
	public static String DeploymentConfigurationEditor_TEXT_ROLLBACK_PRECOMMAND;
	public static String DeploymentConfigurationEditor_TEXT_TEMPORARY_PDS_PREFIX;
	public static String DeploymentConfigurationEditor_TEXT_USERID;
	public static String DeploymentDefinitionActionHelper_DEPLOY;
	public static String DeploymentDefinitionActionHelper_LOAD;
	public static String DeploymentDefinitionActionHelper_LOAD_AND_DEPLOY;
	public static String DeploymentDefinitionActionHelper_OPEN;
	public static String DeploymentDefinitionActionHelper_OPEN_LATEST_BUILD;
	public static String DeploymentDefinitionActionHelper_ROLLBACK;
	public static String DeploymentDefinitionActionHelper_SHOW_RESULTS;
	public static String DeploymentDefinitionActionHelper_TAG_QUERY;
	public static String DeploymentLoadOptionSection_CONNECTDIRECT_OPTION;
	public static String DeploymentLoadOptionSection_COPY_OPTION;
	public static String DeploymentLoadOptionSection_FTP_OPTION;
	public static String DeploymentLoadOptionSection_LOADTYPE_LABEL;
	/**
	 * Validation texts like these may include {0}-style markers for the offending value. If one
	 * does, it only shows the value when formatted with NLS.bind. Reading such a field directly
	 * displays the marker literally, so check the properties text before deciding how a new caller
	 * should use it.
	 */
	public static String DeploymentNonSequentialConfigurationEditor_ASP_MUST_BE_SPECIFIED;
	public static String DeploymentNonSequentialConfigurationEditor_ASP_NAME_NOT_VALID;
	public static String DeploymentNonSequentialConfigurationEditor_ASP_NAME_TEXT_LABEL;
	public static String DeploymentNonSequentialConfigurationEditor_BUTTON_CONCURRENTSAFE;
	public static String DeploymentNonSequentialConfigurationEditor_CONNECTDIRECT_LOAD_METHOD_LABEL;
	public static String DeploymentNonSequentialConfigurationEditor_COPY_LOAD_METHOD_LABEL;
	public static String DeploymentNonSequentialConfigurationEditor_DEPLOY_PF_USRCMD_NOT_VALID;
	public static String DeploymentNonSequentialConfigurationEditor_FTP_LOAD_METHOD_LABEL;
	public static String DeploymentNonSequentialConfigurationEditor_PACKAGE_DEFINITION_DELETED_ERROR;
	public static String DeploymentNonSequentialConfigurationEditor_SAVE_FILE_LIBRARY_NAME_NOT_VALID;
	public static String DeploymentNonSequentialConfigurationEditor_SET_ASP_BUTTON_TEXT;
	public static String DeploymentNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR;
	public static String DeploymentNonSequentialConfigurationEditor_TEXT_HFSROOT_DIR_TOOLTIP;
	/**
	 * The REQUEST and OPTIONS keys here are plain strings like the rest. Every field is a single
	 * value fixed at class initialization, and switching the locale while the program runs does
	 * not reload them.
	 */
	public static String DeploymentRequestBuildDialog_NO_OPTIONS;
	public static String DeploymentRequestBuildDialog_OPTIONS;
	public static String DeploymentRequestBuildSection_DEPLOY_OPTION;
	public static String DeploymentRequestBuildSection_DEPLOYTYPE_LABEL;
	public static String DeploymentRequestBuildSection_ERROR_NO_PACKAGE_SELECTED;
	public static String DeploymentRequestBuildSection_ERROR_PERSONAL_DEPLOY_TOCONTAINER_LIBRARY;
	public static String DeploymentRequestBuildSection_ERROR_PERSONAL_DEPLOY_TOCONTAINER_PDS;
	public static String DeploymentRequestBuildSection_GETTING_PACKAGE_INFORMATION_JOB_ERROR;
	public static String DeploymentRequestBuildSection_GETTING_PACKAGE_INFORMATION_JOB_NAME;
	public static String DeploymentRequestBuildSection_LOAD_OPTION;
	public static String DeploymentRequestBuildSection_LOADANDDEPLOY_OPTION;
	public static String DeploymentRequestBuildSection_OPEN_PACKAGE_DIALOG_TITLE;
	public static String DeploymentRequestBuildSection_PACKAGE_LABEL;
	public static String DeploymentRequestBuildSection_PERSONAL_DEPLOY_CHECKBOX;
	public static String DeploymentRequestBuildSection_ROLLBACK_OPTION;
	public static String DeploymentRequestBuildSection_SUMMARYITEM_BUTTON;
	public static String DeploymentRequestBuildSection_SUMMARYITEM_ERROR;
	public static String DeploymentRequestBuildSection_SUMMARYITEM_LABEL;
	public static String DeploymentRequestBuildSection_UNINSTALL_OPTION;
	public static String DeploymentRequestBuildSection_UPDATING_PACKAGE_INFO_TABLE_JOB_NAME;
	public static String DeploymentRequestBuildSection_VIEW_PACKAGE_BUTTON_TEXT;
	/**
	 * Each label field holds only display text; none of these values is parsed or compared by the
	 * loader. Editing a translation in a properties file therefore never changes how the fields
	 * are bound, only what they show.
	 */
	public static String DEPLOYMENTS_NODE_LABEL;
	public static String DeployPackageSchedulePropertyEditor_NO_PACKAGE_DEFINITION_SPECIFIED_ERROR_MSG;
	public static String DeployPackageSchedulePropertyEditor_NO_PACKAGE_DEFINITION_SPECIFIED_ERROR_TITLE;
	public static String DESCRIPTION_LABEL;
	public static String DIRECTORY_COLUMN_TEXT;
	public static String EnterpriseConfigurationEditorDependency_TAB_DEPLOY;
	public static String EnterpriseConfigurationEditorDependency_TAB_LOAD;
	public static String EnterpriseConfigurationEditorDependency_TAB_PUBLISH;
	public static String FILENAME_COLUMN_TEXT;
	/**
	 * One message per missing input (host name, password, user ID) keeps each error specific.
	 * Merging them into a single key would need a placeholder and an NLS.bind call at every place
	 * that reports the error.
	 */
	public static String FTP_HOSTNAME_MISSING_ERROR_MESSAGE;
	public static String FTP_PASSWORD_MISSING_ERROR_MESSAGE;
	public static String FTP_USERID_MISSING_ERROR_MESSAGE;
	public static String FTPLoadConfigComposite_USE_PACKAGE_BUILD_AGENT_AUTH_BUTTON_TEXT;
	public static String HOST_COLUMN_TEXT;
	public static String HOST_LABEL;
	/**
	 * Names that mix a topic word with ERROR_MESSAGE follow the same binding rule as every other
	 * field. Whether a value counts as an error, a label or a column heading is decided only by
	 * whichever caller reads it, never by anything in this class.
	 */
	public static String IBMI_PACKAGING_SAVEFILE_LIBRARY;
	public static String IBMI_SAVEFILE_ERROR_MESSAGE;
	public static String InvalidDatasetFormat_ERROR;
	public static String LAST_DEPLOY_TIME_COLUMN_TEXT;
	public static String LAST_MODIFIED_TIME_COLUMN_TEXT;
	public static String LASTPACKAGED_COLUMN_TEXT;
	public static String LIBRARY_COLUMN_TEXT;
	public static String LoadPackage_SUMMARY_TEXT_LOADED_PACKAGE;
	public static String LoadPackage_SUMMARY_TITLE;
	public static String LoadPackageContributionProvider_TAB_SUMMARY_TITLE;
	public static String LUW_PACKAGING_RUNTIME_ROOT_DIR;
	public static String LUW_RUNTIME_ROOT_ERROR_MESSAGE;
	public static String NEW_DEPLOYMENT_DEFINITION_ACTION_LABEL;
	public static String OBJECT_NAME_COLUMN_TEXT;
	public static String OBJECT_SUBTYPE_COLUMN_TEXT;
	public static String OBJECT_TYPE_COLUMN_TEXT;
	public static String OPEN_SUMMARY_WORK_ITEM;
	public static String ORIGINAL_PACKAGE_ROOT_DIR;
	public static String PACKAGE_DEFINITION_ERROR_MESSAGE;
	public static String PACKAGE_DEFINITION_FETCHING_PACKAGES_JOB_NAME;
	public static String PACKAGE_DEFINITION_LABEL;
	public static String PACKAGE_DEFINITION_PENDING_MESSAGE;
	public static String PACKAGE_DEFINITION_SECTION_TEXT;
	public static String PACKAGE_DEFINITION_SELECT_BUTTON;
	public static String PACKAGE_NAME_COLUMN_TEXT;
	public static String PACKAGE_TIMESTAMP_LABEL;
	public static String PDS_COLUMN_TEXT;
	public static String PDS_MEMBER_COLUMN_TEXT;
	public static String PUBLISH_CUMULATIVE_DEPLOY;
	public static String PUBLISH_DELTA_DEPLOY;
	public static String PUBLISH_ROLLBACK_MANIFEST;
	public static String REMOTE_PACKAGE_ROOT_DIR;
	public static String REMOTE_PACKAGE_ROOT_ERROR_MESSAGE;
	/**
	 * Button labels may contain an ampersand before a letter to mark a keyboard mnemonic. That
	 * character is part of the stored value and reaches whatever widget receives the text
	 * unchanged.
	 */
	public static String RestoreMappingComposite_ADD_BUTTON_LABEL;
	public static String RestoreMappingComposite_EDIT_BUTTON_LABEL;
	public static String RestoreMappingComposite_FROM_CONTAINER_COLUMN_TEXT;
	public static String RestoreMappingComposite_FROM_LIBRARY;
	public static String RestoreMappingComposite_FROM_PDS;
	public static String RestoreMappingComposite_REMOVE_BUTTON_LABEL;
	public static String RestoreMappingComposite_TO_CONTAINER_COLUMN_TEXT;
	public static String RestoreMappingComposite_TO_LIBRARY;
	public static String RestoreMappingComposite_TO_PDS;
	/**
	 * A validation message for a numeric limit is only text. The range it describes is not
	 * enforced here, so changing the wording does not change any check.
	 */
	public static String ROLLBACK_MAXIMUM_INVALID;
	public static String ROLLBACK_SELECTED_PACKAGE_NOT_DEPLOYED;
	public static String RollbackObjects_SUMMARY_TITLE;
	public static String RollbackObjectsContributionProvider_SUMMARY_TITLE;
	public static String RollbackObjectsContributionProvider_TAB_SUMMARY_TITLE;
	public static String SCHEDULING_AND_WORKITEM_DIALOG_WARNING;
	public static String SCHEDULING_AND_WORKITEM_WARNING;
	public static String SelectDeploymentDefinitionDialog_MESSAGE;
	public static String SelectDeploymentDefinitionDialog_TITLE;
	public static String ShowBuildsWithTagAction_ACTION_NAME_ALL_BUILDS;
	public static String TARGET_PDS_COLUMN_TEXT;
	public static String TYPE_OF_CHANGE_COLUMN_TEXT;
	public static String VERSION_COLUMN_TEXT;
	public static String VERSION_LABEL;
	/**
	 * The dialog texts below, including the separate YES and NO labels, are distinct keys. Each
	 * language can therefore choose its own words instead of reusing a shared constant.
	 */
	public static String ViewPackageDialog_CHANGE_TYPE_COLUMN;
	public static String ViewPackageDialog_CREATE_OR_UPDATE;
	public static String ViewPackageDialog_DELETE;
	public static String ViewPackageDialog_DIALOG_DESCRIPTION;
	public static String ViewPackageDialog_DIALOG_DESCRIPTION_ROLLBACK;
	public static String ViewPackageDialog_GETTING_PACKAGE_INFORMATION_JOB_NAME;
	public static String ViewPackageDialog_LIBRARY_COLUMN;
	public static String ViewPackageDialog_LOADED_COLUMN;
	public static String ViewPackageDialog_LOCATION_LABEL;
	public static String ViewPackageDialog_MEMBER_COLUMN;
	public static String ViewPackageDialog_NO_LABEL;
	public static String ViewPackageDialog_OBJECT_COLUMN;
	public static String ViewPackageDialog_OBJECT_TYPE_COLUMN;
	public static String ViewPackageDialog_PACKAGE_COLUMN;
	public static String ViewPackageDialog_PACKAGE_DETAILS_SECTION_NAME;
	public static String ViewPackageDialog_PACKAGE_LABEL;
	public static String ViewPackageDialog_PDS_COLUMN;
	public static String ViewPackageDialog_PENDING_MSG;
	public static String ViewPackageDialog_PREVIOUSLY_DEPLOYED_COLUMN;
	public static String ViewPackageDialog_QUERYING_DATA_JOB_NAME;
	public static String ViewPackageDialog_TIMESTAMP_LABEL;
	public static String ViewPackageDialog_TITLE;
	public static String ViewPackageDialog_TITLE_UNAVAILABLE;
	public static String ViewPackageDialog_UPDATING_TABLE_JOB_NAME;
	public static String ViewPackageDialog_YES_LABEL;
	/**
	 * Column headings with the COLUMN_TEXT suffix are read like any other field. A heading whose
	 * key is missing from the bundle shows the missing-message text in that column rather than
	 * leaving it blank.
	 */
	public static String WORK_ITEM_NUMBER_COLUMN_TEXT;
	public static String ZOS_DEPLOY_SCRIPT;
	public static String ZOS_DEPLOY_SCRIPT_NONMANDATORY;
	public static String ZOS_SCRIPT_ERROR_MESSAGE;
	/**
	 * The static block after this last field runs once, during the class initialization that the
	 * first read of any field triggers. Every field therefore holds its loaded value before a
	 * caller can see it. These declarations have no initializers and come before the block, so
	 * nothing overwrites what NLS assigns. Adding an initializer to a field would be pointless,
	 * because the loader replaces it.
	 */
	public static String ZosDeployScriptMissing_WARNING_MESSAGE;
	
	static {
		// initialize resource bundle
		initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The empty private constructor stops instantiation. All text is reached through the static
	 * fields, and NLS.initializeMessages needs only the Class object passed in the static block,
	 * never an instance.
	 */
	private Messages() {
	}
}
