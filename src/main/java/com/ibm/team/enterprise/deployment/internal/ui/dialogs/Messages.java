/*
 * Holds the localized UI strings for the package-viewing and deployment-definition selection
 * dialogs as static fields. Eclipse NLS fills these fields once from a properties bundle when the
 * class is first loaded.
 */
package com.ibm.team.enterprise.deployment.internal.ui.dialogs;

import org.eclipse.osgi.util.NLS;

/**
 * Provides accessor methods to the messages for this plug-in.
 */
public class Messages extends NLS
{
    /**
     * Base name of the properties bundle. It combines this package's path with "messages", so the
     * messages file lives beside this class.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.deployment.internal.ui.dialogs.messages"; //$NON-NLS-1$
    
    /**
     * NLS assigns each public static field the value whose key equals the field's exact name, so
     * renaming a field also means renaming its key in the properties file.
     */
    public static String ViewPackageDialog_MEMBER_COLUMN;
    public static String ViewPackageDialog_PREVIOUSLY_DEPLOYED_COLUMN;
    public static String ViewPackageDialog_NO_LABEL;
    public static String ViewPackageDialog_YES_LABEL;
    public static String ViewPackageDialog_CREATE_OR_UPDATE;
    public static String ViewPackageDialog_DELETE;
    public static String ViewPackageDialog_DIALOG_DESCRIPTION_ROLLBACK;
    public static String ViewPackageDialog_DIALOG_DESCRIPTION;
    public static String ViewPackageDialog_UPDATING_TABLE_JOB_NAME;
    public static String ViewPackageDialog_QUERYING_DATA_JOB_NAME;
    public static String ViewPackageDialog_OBJECT_COLUMN;
    public static String ViewPackageDialog_CHANGE_TYPE_COLUMN;
    public static String ViewPackageDialog_LIBRARY_COLUMN;
    public static String ViewPackageDialog_PDS_COLUMN;
    public static String ViewPackageDialog_PACKAGE_COLUMN;
    public static String ViewPackageDialog_OBJECT_TYPE_COLUMN;
    public static String ViewPackageDialog_LOADED_COLUMN;
    public static String ViewPackageDialog_TIMESTAMP_LABEL;
    public static String ViewPackageDialog_PACKAGE_LABEL;
    public static String ViewPackageDialog_LOCATION_LABEL;
    public static String ViewPackageDialog_PENDING_MSG;
    public static String ViewPackageDialog_TITLE;
    public static String ViewPackageDialog_GETTING_PACKAGE_INFORMATION_JOB_NAME;
    public static String ViewPackageDialog_PACKAGE_DETAILS_SECTION_NAME;
    public static String SelectDeploymentDefinitionDialog_TITLE;
    public static String SelectDeploymentDefinitionDialog_MESSAGE;
    
    /**
     * Runs once when the class loads, before any field is read, so callers get populated strings
     * without an explicit setup call.
     */
    static
    {
        // initialize resource bundles
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * All state is static and callers read the fields directly, so no instance is needed.
     */
    private Messages()
    {
        // Do not instantiate
    }
}
