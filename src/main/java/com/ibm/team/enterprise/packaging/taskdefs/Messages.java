/*
 * Message holder built on Eclipse NLS: when the class loads, its static initializer calls
 * NLS.initializeMessages, which fills each public static String field from the bundle entry whose
 * key matches the field name. Tasks read the fields directly, and use NLS.bind for messages with
 * placeholders, as ConvertShipListToUcdTask does for the missing property manifest warning. A
 * renamed field must have a bundle key renamed to match.
 */
package com.ibm.team.enterprise.packaging.taskdefs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * This is a resource base name, so the texts come from messages properties files under the
     * com/ibm/team/enterprise/packaging/taskdefs path.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.packaging.taskdefs.messages"; //$NON-NLS-1$

	public static String CalculatePackageDirectoryTask_APP_VERSION_DIR_DOES_NOT_EXIST_LOG_MSG;
	public static String CalculatePackageDirectoryTask_APP_VERSION_DIR_PATH_LOG_MSG;
	public static String CalculatePackageDirectoryTask_CALCULATED_PACKAGE_DIR_LOG_MSG;
	public static String CalculatePackageDirectoryTask_EXCUTING_TASK_DEBUG_MSG;
	public static String CalculatePackageDirectoryTask_NO_COMPLETE_PACKAGE_DIR_FOUND_IN_APP_VERSION_LOG_MSG;
	
	public static String CheckPackagePropertiesTask_OPTIONAL_SHIP_LIST_IS_EMPTY_ERROR_MSG;
	public static String CheckPackagePropertiesTask_NO_ACCESS_TO_SHIP_LIST_FILE_ERROR_MSG;
	public static String CheckPackagePropertiesTask_PACKAGE_ROOT_IS_NOT_A_DIR_ERROR_MSG;
	public static String CheckPackagePropertiesTask_NO_READ_ACCESS_TO_PACKAGE_ROOT_DIR_ERROR_MSG;
	public static String CheckPackagePropertiesTask_NO_WRITE_ACCESS_TO_PACKAGE_ROOT_DIR_ERROR_MSG;
	public static String CheckPackagePropertiesTask_RESTORE_MAPPING_FILE_DOES_NOT_EXIST_ERROR_MSG;
	public static String CheckPackagePropertiesTask_SHIP_LIST_IS_NOT_A_FILE_ERROR_MSG;
	public static String CheckPackagePropertiesTask_RESTORE_MAPPING_FILE_VALIDATION_ERROR_MSG;	
	public static String CheckPackagePropertiesTask_SHIP_LIST_FILE_IS_EMPTY_ERROR_MSG;
	public static String CheckPackagePropertiesTask_SHIP_LIST_DOES_NOT_EXIST_ERROR_MSG;
	public static String CheckPackagePropertiesTask_OPTIONAl_SHIP_LIST_DOES_NOT_EXIST_ERROR_MSG;
	public static String CheckPackagePropertiesTask_DO_NOT_HAVE_READ_ACCESS_TO_OPT_SHIP_LIST_ERROR_MSG;
	public static String CheckPackagePropertiesTask_OPTIONAL_SHIP_LIST_IS_NOT_A_FILE_ERROR_MSG;
	
	public static String ConvertShipListTask_ERROR;
	public static String ConvertShipListToUcdTask_MissingFileName;
	/**
	 * Bound with a single argument, the trimmed property manifest file name, and logged as a
	 * warning without failing the build.
	 */
	public static String ConvertShipListToUcdTask_PROPERTY_MANIFEST_NOT_FOUND_IGNORED_WARNING_MSG;
	public static String CopyAndSetGeneratedFilePropertiesTask_ERROR;
	
	public static String RecordPackagedObjectsTask_HOST;
	public static String RecordPackagedObjectsTask_PACKAGE_CONTENTS;
	public static String RecordPackagedObjectsTask_PACKAGE_DIRECTORY;
	public static String RecordPackagedObjectsTask_TIMESTAMP;
	
	public static String RequestPackagingBuildTask_WORK_ITEM_NOT_FOUND_ERROR_MESSAGE;
	public static String RequestPackagingBuildTask_INVALID_PACKAGING_PROPERTY;
	public static String RequestPackagingBuildTask_CONFLICTING_TASK_ATTRIBUTES;
	public static String RequestPackagingBuildTask_MUST_SPECIFY_ATTRIBUTE_A_OR_B;
	public static String RequestPackagingBuildTask_INVALID_ATTRIBUTE_WITH_VALUE;
	
	static{
		// This runs once, on first use of the class, so every field is filled before any task
		// reads it.
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instances; only the static fields are meant to be used.
	 */
	private Messages(){}
}
