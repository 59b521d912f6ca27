/*
 * Holds the toolkit's localized message texts as public static String fields, which
 * NLS.initializeMessages fills from the properties bundle named by BUNDLE_NAME when the class is
 * first loaded. Each field gets the value of the bundle key with the same name, so callers such as
 * the delete tasks read the fields directly, with no lookup call. The class only carries data and
 * is never instantiated.
 */
package com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the bundle, resolved on the classpath as a messages properties file in this
     * package (plus locale variants); it must match the real file location or the fields are not
     * filled from it.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.ibmi.systemdefinition.toolkit.nls.messages";//$NON-NLS-1$

    /**
     * The message fields are deliberately not final, because NLS assigns them by reflection;
     * renaming a field also requires renaming its key in the properties file.
     */
    public static String CREATE_RES_DEF;

    public static String CREATE_RES_DEFS_DESCRIPTION;

    public static String CREATE_SEARCH_PATH;

    public static String CREATE_SEARCH_PATHS_DESCRIPTION;

    public static String CREATE_TRANSLATOR;

    public static String DELETE_SEARCH_PATH;

    public static String DELETE_SEARCH_PATH_PREVIEW;

    public static String DELETING_ALL_RES_DEFS;

    public static String DELETING_ALL_RES_DEFS_PREVIEW;

    public static String DELETING_REQ_RES_DEFS;

    public static String DELETING_REQ_RES_DEFS_PREVIEW;

    public static String DELETING_ALL_SEARCH_PATHS;

    public static String DELETING_ALL_SEARCH_PATHS_PREVIEW;

    public static String DELETING_REQ_SEARCH_PATHS;

    public static String DELETING_REQ_SEARCH_PATHS_PREVIEW;

    public static String INVALID_USAGE_TYPE;

    public static String NOT_IBMI_PROJECT;

    public static String PROJECT_FILE_NOT_FOUND;

    public static String PROJECT_FILE_NOT_READABLE;

    public static String RES_DEF_FOUND;

    public static String RES_DEF_FOUND_FOR_OBJECT_LIB;

    public static String RES_DEF_FOUND_FOR_SEARCH_PATH;

    public static String RES_DEF_FOUND_FOR_SOURCE_LIB;

    public static String RES_DEF_NOT_FOUND_FOR_OBJECT_LIB;

    public static String RES_DEF_NOT_FOUND_FOR_SEARCH_PATH;

    public static String RES_DEF_NOT_FOUND_FOR_SOURCE_LIB;

    public static String SAME_RES_DEF_FOUND;

    public static String SAME_RES_DEF_FOUND_IN_THIS_PROJECT_AREA;

    public static String SAME_SEARCH_PATH_FOUND;

    public static String SAME_SEARCH_PATH_FOUND_IN_THIS_PROJECT_AREA;

    public static String SAME_TRANSLATOR_FOUND;

    public static String SAME_TRANSLATOR_FOUND_IN_THIS_PROJECT_AREA;

    public static String SEARCH_PATH_FOUND;

    public static String TRANSLATOR_FOUND;

    public static String UPDATING_EXISTING_SEARCH_PATH;

    public static String TOOLKIT_INIT_FAILED;

    public static String TOOLKIT_TERM_FAILED;

    public static String UTIL_PROJECT_FILE_NOT_ISERIES_PROJECT;

    public static String UTIL_PROJECT_NOT_SHARED;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * A private constructor stops instances from being created, since all state is static.
     */
    private Messages() {
    }
}
