/*
 * Holds localized messages for the HFS file packaging task, covering empty packages, the outputs
 * directory property and its checks, container attributes, the newer-than-timestamp notice, and
 * missing exclude, ship list or other files.
 */
package com.ibm.team.enterprise.packaging.hfs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS
{
    /** Name of resource bundle. */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.packaging.hfs.messages"; //$NON-NLS-1$
    
    public static String PackageHFSFilesTask_NOTHING_TO_PACKAGE_INFO_MSG;
    public static String PackageHFSFilesTask_MISSING_HFS_OUTPUTS_DIR_PROPERTY;
    public static String PackageHFSFilesTask_HFS_OUTPUTS_DIR_DOES_NOT_EXIST;
    public static String PackageHFSFilesTask_HFS_OUTPUTS_DIR_NOT_A_DIR;
    public static String PackageHFSFilesTask_CONTAINER_MISSING_ATTRIBUTE;
    public static String PackageHFSFilesTask_PACKAGING_OBJECTS_NEWER_THAN_TIMESTAMP_INFO_MSG;
    public static String PackageHFSFilesTask_EXCLUDE_FILE_DOES_NOT_EXIST_ERROR_MSG;

    public static String PackageHFSFilesTask_SHIP_LIST_FILE_DOES_NOT_EXIST_ERROR_MSG;
    public static String PackageHFSFilesTask_FILE_NOT_FOUND;

    /**
     * Runs once at class load, so the fields hold their bundle texts before any task reads them.
     */
    static 
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor keeps this class to static access only.
     */
    private Messages() 
    {
    }
}
