/*
 * Holds the localized message strings for this package as public static String fields, which the
 * Eclipse OSGi NLS class fills from a resource bundle. When the class is first loaded, its static
 * initializer hands the bundle base name and this class to NLS.initializeMessages. That call
 * assigns each field the value of the bundle key whose name matches the field name exactly. Code
 * elsewhere reads the fields directly, so every field is populated before its first use.
 */
package com.ibm.team.connector.scm.client;

import org.eclipse.osgi.util.NLS;

/**
 * The "nls" token silences warnings about string literals not being externalized, such as the
 * bundle name below; "restriction" silences restricted-API access warnings in this class.
 */
@SuppressWarnings({"nls", "restriction"})
public class Messages extends NLS {
	// The base name resolves to a messages properties file in this package, plus any locale
	// variants. Changing this string breaks the lookup for every field at once.
	private static final String BUNDLE_NAME = "com.ibm.team.connector.scm.client.messages"; //$NON-NLS-1$

	// Each field name below is also its bundle key, so renaming a field without renaming the key
	// leaves that field without its intended text. NLS fills fields that have no key with a
	// missing-message placeholder rather than leaving them null.
	public static String ERROR_NOT_A_CONTROLLABLE_FOLDER0;
	public static String ERROR_PROCESS_AREA_NOT_FOUND_WITH_URI_STRING0;
	public static String JzProvider_ERR_CANT_FIND_VERSION_IN_BL_WITH_VH_PATH_AND_BL_PATH;
	public static String JzProvider_ERROR_RESOURCE_DOES_NOT_EXIST;
	public static String JzProvider_ERROR_CANT_CHECK_LICENSE_TO_IMPORT;
	public static String JzProvider_ERROR_CANT_CHECK_LICENSE_TO_SYNC;
	public static String JzProvider_ERROR_COULD_NOT_GET_LOCAL_HOSTNAME;
	public static String JzProvider_ERROR_INSTALL_PATH_PROP_MUST_BE_NON_NULL_WITH_PROPNAME;
	public static String JzProvider_ERROR_NO_CONNECTION_FOUND_FOR_URI;
	public static String JzProvider_ERROR_NOT_FOUND_WITH_LOC_STRING;
	public static String JzProvider_ERROR_REQUIRED_VERSION_NOT_FOUND;
	public static String JzProvider_ERROR_SYNC_USER_NOT_LICENSED_TO_SYNC;
	public static String JzProvider_ERROR_USER_NOT_LICENSED_TO_IMPORT;
	public static String JzProvider_ERROR_VS_MISSING_ENCODING;
	public static String JzProvider_ERROR_VS_MISSING_ENCODING_IN_SRC;
	public static String JzProvider_FOUND_C_SYNC_STREAMS_OUT_OF_J_SCM_STREAMS;
	public static String JzProvider_IGNORED_EXCEPTION;
	public static String JzProvider_IGNORED_EXCEPTION_WITH_EXTRA_DESCRIPTION;
	public static String JzProvider_msgAndExplanationAndUserAction;
	public static String JzProvider_WARN_FALLING_BACK_FOR_RESTORE_RESOURCES;
	
	public static String JzRepoBaselineControlledFolder_ERROR_GET_BCF_COMPONENT_FAILED;
	public static String JzRepoBaselineControlledFolder_ERROR_GET_BCF_ROOT_DIR_FAILED;
	public static String JzRepoBaselineControlledFolder_ERROR_GET_WORKSPACE_FROM_BCF_LOC_FAILED;
	
	public static String JzRepoComponent_ERROR_COULD_NOT_GET_COMPONENT_GIVEN_LOC;
	public static String JzRepoComponent_ERROR_NO_BL_FOR_COMP;
	
	public static String JzRepoConfiguration_MSG_CLOSED_CHANGE_SET_WITH_COUNT;
	public static String JzRepoConfiguration_MSG_COMPLETED_CHANGE_SET;
	
	public static String JzRepoControllableFolder_ERROR_CHILD_NOT_FOUND_WITH_NAME;
	public static String JzRepoControllableFolder_ERROR_NO_CHILD_AT_LOCATION;
	public static String JzRepoControllableFolder_ERROR_NO_CROSS_COMPONENT_MOVES;
	public static String JzRepoControllableFolder_ERROR_PATHNAME_NOT_FOUND;
	public static String JzRepoControllableFolder_ERROR_UNRESOLVED_PATHNAME;
	
	public static String JzRepoControllableResource_ERROR_CANT_CREATE_CONTENT_WITH_LOCATION;
	public static String JzRepoControllableResource_MSG_BCF_NOT_FOUND;
	
	public static String JzRepoFileItem_ERROR_WHILE_DOWNLOADING_WITH_NAME;
	public static String JzRepoFileItem_WARNING_DUPLICATE_CONTENT_WRITTEN;
	
	public static String JzRepoResource_ERROR_COULD_NOT_CREATE_JAZZ_LOCATION_FROM_URI_WITH_URISTRING;
	public static String JzRepoResource_ERROR_CREATE_LINK_FAILED_WITH_LOC_STRING;
	public static String JzRepoResource_ERROR_GET_CONFIG_FAILED_WITH_LOCSTRING;
	public static String JzRepoResource_ERROR_GET_ITEM_HANDLE_FAILED_WITH_URI;
	public static String JzRepoResource_ERROR_GET_WS_FROM_LOC_FAILED_WITH_LOC_STRING;
	public static String JzRepoResource_ERROR_ITEM_ALREADY_HAS_CLONE_WITH_ITEM_ID;
	public static String JzRepoResource_MSG_CREATED_A_LINK;
	public static String JzRepoResource_MSG_CREATED_N_LINKS;
	public static String JzRepoResource_URI_ALREADY_HAS_CLONE_WITH_URI;
	
	public static String JzRepoRootVersion_ERROR_FIND_ANY_STATE_OF_VERSIONABLE_FAILED_WITH_VH_LOCSTRING;
	
	public static String JzRepoStream_ERROR_CANT_GET_STREAM_CONN_WITH_UUID;
	public static String JzRepoStream_ERROR_AMBIGUOUS_STREAM_NAME;
	public static String JzRepoStream_ERROR_STREAM_NOT_FOUND_WITH_LOCSTRING;
	
	public static String JzRepoVersion_ERROR_CANT_FETCH_VERSIONABLE_STATE;
	public static String JzRepoVersion_ERROR_PERMISSION_DENIED;
	// The dollar sign is legal in a Java identifier. The bundle key must contain it too, so this
	// field binds only to a key spelled exactly as the field name.
	public static String JzRepoVersion_ERROR_PERMISSION_DENIED$explanation;
	// This field pairs with the two above it, since all three share the same prefix; each still
	// binds to its own key.
	public static String JzRepoVersion_ERROR_PERMISSION_DENIED$useraction;
	public static String JzRepoVersion_ERROR_UNSUPPORTED_JAZZ_SYMLINK_ENCOUNTERED;
	
	public static String JzRepoVersionHistory_ERROR_COULDNT_LOOKUP_DEFAULT_COMPONENT;
	public static String JzRepoVersionHistory_ERROR_VERSION_NOT_FOUND_IN_CONFIG;
	public static String JzRepoVersionHistory_ERROR_VH_HAS_NO_COMPONENT;

	public static String JzRepoWorkItem_ERROR_SAVE_ITEM_FAILED_WITH_DETAILS;
	public static String JzRepoWorkItem_INFO_DESCRIPTION_TRUNCATED;
	public static String JzRepoWorkItem_WARN_CANT_CONS_URI;
	public static String JzRepoWorkItem_WARN_CANT_CREATE_BUILDRESULT_WORKITEM_LINK;
	public static String JzRepoWorkItem_WARN_DESCRIPTION_TRUNCATED;
	public static String JzRepoWorkItem_ERROR_TEMPLATE_IN_WRONG_PROJECT_AREA;
	
	public static String JzRepoWorkspace_ERROR_AMBIG_COMP_NAME_WITH_NAME;
	public static String JzRepoWorkspace_ERROR_COMP_NOT_FOUND_WITH_LOCSTRING;
	public static String JzRepoWorkspace_ERROR_GET_CONN_FAILED_WITH_UUID;
	public static String JzRepoWorkspace_WARNING_CLOSING_ACTIVE_CS;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	// The private constructor prevents instantiation, so callers can only read the static fields,
	// which are loaded once per class loader.
	private Messages() {
	}

}
