/*
 * Holds the localized message strings for the LUW deployment tasks as public static fields, which
 * are filled once from the messages bundle when the class loads; callers pass them to NLS.bind to
 * substitute a file path or a similar argument.
 */
package com.ibm.team.luw.deployment.taskdefs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the properties bundle; each key in it matches one of the field names below.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.luw.deployment.taskdefs.messages"; //$NON-NLS-1$

    /**
     * Field names are prefixed with the task that owns the text, although LUWUninstallTask also
     * reuses the LUWRollbackTask read, write and delete errors.
     */
    public static String CheckLUWDeploymentPropertiesTask_DO_NOT_HAVE_READ_ACCESS_TO_RUNTIME_ROOT_DIR_ERROR_MSG;

    public static String CheckLUWDeploymentPropertiesTask_DO_NOT_HAVE_WRITE_ACCESS_TO_RUNTIME_ROOT_DIR_ERROR_MSG;

    public static String CheckLUWDeploymentPropertiesTask_RUNTIME_ROOT_DIR_IS_NOT_A_DIRECTORY_ERROR_MSG;

    public static String LUWRollbackTask_CHECKING_FILE_LOG_MSG;

    public static String LUWRollbackTask_COULD_NOT_READ_FILE_ERROR_MSG;

    public static String LUWRollbackTask_COULD_NOT_WRITE_FILE_ERROR_MSG;

    public static String LUWRollbackTask_DELETING_FILE_LOG_MSG;

    public static String LUWRollbackTask_FAILED_TO_DELETE_FILE_ERROR_MSG;

    public static String LUWRollbackTask_ROLLBACK_MANIFEST_DOES_NOT_EXIST_ERROR_MSG;

    public static String LUWUninstallTask_CHECKING_FILE_LOG_MSG;

    public static String LUWUninstallTask_CUMULATIVE_DEPLOY_MANIFEST_FILE_DOES_NOT_EXIST_ERROR_MSG;

    public static String LUWUninstallTask_DELETING_FILE_LOG_MSG;

    public static String LUWUninstallTask_UNZIPPING_FILE_LOG_MSG;

    public static String ValidateLUWPermissionsAndDeleteFilesTask_CHECKING_FILE_LOG_MSG;

    public static String ValidateLUWPermissionsAndDeleteFilesTask_COULD_NOT_READ_FILE_AT_LOCATION_ERROR_MSG;

    public static String ValidateLUWPermissionsAndDeleteFilesTask_COULD_NOT_WRITE_FILE_AT_LOCATION_ERROR_MSG;

    public static String ValidateLUWPermissionsAndDeleteFilesTask_DELETING_FILE_LOG_MSG;

    public static String ValidateLUWPermissionsAndDeleteFilesTask_DELTA_DEPLOY_FILE_NOT_CREATED_ERROR_MSG;

    public static String ValidateLUWPermissionsAndDeleteFilesTask_EXCEPTION_PROCESSING_DELTA_DEPLOY_MANIFEST_ERROR_MSG;

    public static String ValidateLUWPermissionsAndDeleteFilesTask_FAILED_TO_DELETE_FILE_ROLLBACK_REQUIRED_ERROR_MSG;
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is never instantiated; only its static fields are used.
     */
    private Messages() {
    }
}
