/*
 * Holds localized message texts as static string fields, which NLS fills from a properties bundle
 * when the class is first loaded, so callers read the fields directly.
 */
package com.ibm.team.enterprise.ibmi.internal.langdef.ui.jobs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
    /**
     * Base name of the properties bundle; each key in it is matched by name to a public static
     * String field below.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.ibmi.internal.langdef.ui.jobs.messages"; //$NON-NLS-1$
    
    // LangDefJobContext
    public static String LangDefJobContext_NOT_LOGGED_IN;
    /**
     * These fields are assigned at class load; a field with no matching key gets a placeholder
     * text instead of staying null.
     */
    public static String LangDefJobContext_LOGIN_FAILURE;
    public static String LangDefJobContext_AUTHENTICATION_FAILURE;
    public static String LangDefJobContext_CONNECTION_ERROR;
    public static String LangDefJobContext_LOGIN_CANCELED;
    public static String LangDefJobContext_COULD_NOT_CONNECT;
    public static String LangDefJobContext_UNKNOWN_HOST;
    public static String LangDefJobContext_STALE_DATA;
    public static String LangDefJobContext_STALE_DATA_X;
    public static String LangDefJobContext_ITEM_NOT_FOUND;
    public static String LangDefJobContext_MULTIPLE_ERRORS;
    public static String LangDefJobContext_COULD_NOT_FIND_DELETED_ITEM;
    public static String LangDefJobContext_ERROR_DURING_JOB;
    public static String LangDefJobContext_JOB_FAILED;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }
    
    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {}
}
