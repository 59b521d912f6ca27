/*
 * Holds the localized message strings for the LUW packaging tasks; the static block fills each
 * public static String field from the bundle named below when the class first loads, and tasks
 * pass them to BuildException, log or NLS.bind.
 */
package com.ibm.team.luw.packaging.taskdefs;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized messages of the LUW packaging tasks
 */
public class Messages extends NLS {

	/**
	 * NLS matches each key in this bundle to the field of the same name, so a field and its key
	 * must be renamed together.
	 */
	private static final String BUNDLE_NAME = "com.ibm.team.luw.packaging.taskdefs.messages"; //$NON-NLS-1$

	// CheckLUWContainerMappingsTask
	public static String CheckLUWContainerMappingsTask_FAILED_TO_COPY_RESTORE_MAPPING_FILE_ERROR_MSG;

	// CheckLUWPackagePropertiesTask
	public static String CheckLUWPackagePropertiesTask_BUILD_ROOT_DIRECTORY_IS_EMPTY_ERROR_MSG;
	public static String CheckLUWPackagePropertiesTask_BUILD_ROOT_DOES_NOT_EXIST_ERROR_MSG;
	public static String CheckLUWPackagePropertiesTask_BUILD_ROOT_NOT_A_DIRECTORY_ERROR_MSG;
	public static String CheckLUWPackagePropertiesTask_NO_ACCESS_BUILD_ROOT_DIRECTORY_ERROR_MSG;

	// ConvertManifestToLUWAntFileSetTask
	public static String ConvertManifestToLUWAntFileSetTask_UNABLE_TO_CONVERT_MANIFEST_TO_ZIP_FILE_SET_ERROR_MSG;
	
	//GenerateLUWManifestTask
	public static String GenerateLUWManifestTask_INCORRECT_EXCLUDE_FILE_FORMAT_ERROR_MSG;
	/**
	 * Thrown by execute when a shiplist container's type is not "directory".
	 */
	public static String GenerateLUWManifestTask_INCORRECT_SHIP_LIST_FORMAT_LUW_CONTAINER_MUST_BE_DIRECTORY_ERROR_MSG;
	/**
	 * Thrown when includes minus excludes leave no files in the build root.
	 */
	public static String GenerateLUWManifestTask_NOTHING_TO_PACKAGE_ERROR_MSG;
	/**
	 * Bound with the full path and only logged, not thrown, when a path does not exist.
	 */
	public static String GenerateLUWManifestTask_FILE_NOT_FOUND_ERROR_MSG;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
