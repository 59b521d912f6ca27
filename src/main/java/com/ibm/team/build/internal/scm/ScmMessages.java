/*
 * Declares message keys as public static String fields that NLS fills from the properties bundle
 * named by BUNDLE_NAME when the class is first loaded. Each field name must match a key in that
 * bundle; a field with no key receives placeholder text reporting the missing message instead of
 * the real text. Callers format the loaded texts with NLS.bind.
 */
package com.ibm.team.build.internal.scm;

import org.eclipse.osgi.util.NLS;

public class ScmMessages extends NLS {
    /**
     * Resolved as a properties file path, ScmMessages.properties in this package.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.scm.ScmMessages"; //$NON-NLS-1$

	/**
	 * Fields are not final because initializeMessages assigns them reflectively.
	 */
	public static String BuildWorkspaceDescriptor_ITEM_NOT_A_WORKSPACE;
	public static String BuildWorkspaceDescriptor_USER_LACKS_READ_ACCESS;
	public static String BuildWorkspaceDescriptor_UUID_INVALID;
	public static String BuildWorkspaceDescriptor_WORKSPACE_WITH_NAME_NOT_FOUND;
	public static String BuildWorkspaceDescriptor_WORKSPACE_WITH_UUID_NOT_FOUND;

	public static String SourceControlUtility_FLOW_WORKSPACE_AUTH_MISSING;
	public static String SourceControlUtility_LOAD_RULE_FOR_UNLOADED_COMPONENT;
	public static String SourceControlUtility_LOAD_RULE_FOR_NAMED_UNLOADED_COMPONENT;
	public static String SourceControlUtility_LOAD_STALE_DATA;
	public static String SourceControlUtility_DIRECTORY_DOES_NOT_EXIST;
	public static String SourceControlUtility_INVALID_SANDBOX;
	public static String SourceControlUtility_ERROR_CANNOT_FIND_FILE;
	public static String SourceControlUtility_SNAPSHOT_CREATED_BY_BUILD;
	public static String SourceControlUtility_STALE_DATA;
	public static String SourceControlUtility_MULTIPLE_COMPONENT_ACCEPT_FLOWS;
	public static String SourceControlUtility_INVALID_ROOT_PATH;
	public static String SourceControlUtility_WORKSPACE_FLOW_HAD_PREVIOUS_AUTH_FAILURE;
	public static String SourceControlUtility_CANNOT_ACCEPT_INTO_STREAM;
	public static String WORKSPACE_NOT_FOUND;
	
	/**
	 * Used by ComponentLoadRules while parsing its property string; the _COMPONENT and _FILE texts
	 * are bound with the bad UUID text and the whole setting.
	 */
	public static String ComponentLoadRules_MALFORMED_PROPERTY;
	public static String ComponentLoadRules_MALFORMED_PROPERTY_COMPONENT;
	public static String ComponentLoadRules_MALFORMED_PROPERTY_2;
	public static String ComponentLoadRules_MALFORMED_PROPERTY_3;
	public static String ComponentLoadRules_MALFORMED_PROPERTY_FILE;

	/**
	 * RepositoryManager binds these with the repository URI; USING_PROXY also takes the proxy host
	 * and port.
	 */
	public static String RepositoryManager_AUTH_INFO_MISSING;
	public static String RepositoryManager_AUTH_PREVIOUSLY_FAILED;
	public static String RepositoryManager_AUTHENTICATION_FAILED;
	public static String RepositoryManager_CERTIFICATE_FILE_MUST_EXIST;
	public static String RepositoryManager_NOT_USING_PROXY;
	public static String RepositoryManager_USING_PROXY;
	
	public static String ChangeLogReport_ADDED_CHANGE_SETS_HEADING;
	public static String ChangeLogReport_ADDED_COMPONENTS_HEADING;
	public static String ChangeLogReport_REMOVED_CHANGE_SETS_HEADING;
	public static String ChangeLogReport_REMOVED_COMPONENTS_HEADING;
	public static String ChangeLogReport_CHANGE_SET_CONTRIBUTOR_FORMAT;
	public static String ChangeLogReport_CHANGE_SET_OUTPUT_DATE_FORMATTING;
	public static String ChangeLogReport_CHANGE_SET_OUTPUT_SPACING;
	public static String ChangeLogReport_DATE_FORMAT;
	
	static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, ScmMessages.class);
        new ScmMessages();
    }

    /**
     * Private, so only the static block creates an instance.
     */
    private ScmMessages() {
    }

}
