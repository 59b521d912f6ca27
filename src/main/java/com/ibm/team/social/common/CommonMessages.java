/*
 * Holds localized user-facing message strings as static fields, which are filled from a resource
 * bundle when the class is first loaded.
 */
package com.ibm.team.social.common;

import org.eclipse.osgi.util.NLS;

public class CommonMessages extends NLS {

    /**
     * Base name of the properties bundle; NLS resolves it to common.properties in this package,
     * plus any locale variants, and fills each field from the key of the same name.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.social.common.common"; //$NON-NLS-1$

    public static String CannotUseIntegratedSecurity;

    public static String FolderUploadNotAllowed;

    public static String Forbidden;

    public static String UnexpectedError;

    public static String UnknownHost;

    public static String JavaExceptionOccurred;

    public static String JobWrapperFailed;

    public static String CouldntFindResource;

    public static String KiloBytes;

    public static String ConnectionFailed;

    public static String MoreDetails;

    public static String NotFound;

    public static String ProxyAuthRequired;

    public static String Unauthorized;

    public static String CanceledByUser;
    
    public static String OpenNoApplication;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, CommonMessages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private CommonMessages() {
    }
}
