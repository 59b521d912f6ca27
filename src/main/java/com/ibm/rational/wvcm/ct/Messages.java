/*
 * Exposes the texts of this package's messages bundle as public static String fields. When the
 * class is first loaded, its static initializer has Eclipse NLS read the bundle and assign each
 * field the text stored under the key spelled exactly like the field's name. Callers then read the
 * fields directly.
 */
package com.ibm.rational.wvcm.ct;

import org.eclipse.osgi.util.NLS;

/**
 * Extending NLS is what lets initializeMessages fill these fields; the class keeps no other state.
 */
public class Messages extends NLS {

    /**
     * Base name of a properties file in this package; NLS tries locale-specific variants of it
     * before the base file.
     */
    private static final String BUNDLE_NAME = "com.ibm.rational.wvcm.ct.messages"; //$NON-NLS-1$

    /**
     * Fields must stay public, static and non-final so NLS can assign them by reflection; a field
     * whose key is missing from the bundle gets a placeholder text reporting the missing message
     * instead of staying null.
     */
    public static String CCaseLib_CHBL_LABEL_CONFLICT_ERROR;

    public static String CCaseLib_COULD_NOT_GET_COMPONENT_ROOT;

    public static String CCaseLib_COULD_NOT_GET_COMPONENT_SELECTOR_ERROR;

    public static String CCaseLib_CQ_RECORD_NAME;

    public static String CCaseLib_CS_FILE_NOT_FOUND_ERROR;

    public static String CCaseLib_CTWVCM_BASELINE_NAME;

    public static String CCaseLib_DELIVER_FAILED_ERROR;

    public static String CCaseLib_ERROR_CANNOT_GET_PWD_FOR_CQ_USER;

    public static String CCaseLib_ERROR_CCLT;

    public static String CCaseLib_ERROR_COULD_NOT_FIND_BASELINE_IN_STREAM;

    public static String CCaseLib_ERROR_INVALID_ATTRIBUTE;

    public static String CCaseLib_ERROR_INVALID_ATTRIBUTE_VALUE;

    public static String CCaseLib_ERROR_INVALID_CHANGE_SET_COMMENT_FORMAT;

    public static String CCaseLib_ERROR_MKCOMP_FAILED_INVALID_NAME;

    public static String CCaseLib_ERROR_READING_PROPERTIES_FILE;

    public static String CCaseLib_ERROR_REBASE_IN_PROGRESS;

    public static String CCaseLib_ERROR_STREAM_RESERVED;

    public static String CCaseLib_ERROR_UNRECOGNIZED_SUBVOB_COMP_NAME;

    public static String CCaseLib_FIND_UCM_OBJ_LOCATIONS_BAD_OBJECT_KIND_ERROR;

    public static String CCaseLib_IGNORED_ERROR;

    public static String CCaseLib_IGNORED_EXCEPTION_CREATE_ACTIVITY_FOR_CHECKOUT;

    public static String CCaseLib_IGNORED_EXCEPTION_GET_MVFS_ROOT;

    public static String CCaseLib_IGNORED_EXCEPTION_LIST_VOB;

    public static String CCaseLib_IGNORED_EXCEPTION_MATCH_NOT_FOUND_MSG;

    public static String CCaseLib_IGNORED_EXCEPTION_WAIT_FOR_STORAGE_REMOVAL;

    public static String CCaseLib_INVALID_ADMIN_VOB_TAG_ERROR;

    public static String CCaseLib_INVALID_CQ_DBSET;

    public static String CCaseLib_INVALID_CQ_PASSWORD_PROPERTY;

    public static String CCaseLib_INVALID_CQ_USERDB;

    public static String CCaseLib_INVALID_CQ_USERNAME;

    public static String CCaseLib_INVALID_PREDEFINED_LABEL_TYPE_ERROR;

    public static String CCaseLib_INVALID_PVOB_TAG_ERROR;

    public static String CCaseLib_LOCK_FAILED_ERROR;

    public static String CCaseLib_MISSING_CQ_PWD_FILE;

    public static String CCaseLib_MISSING_CQ_QUERY_ERROR;

    public static String CCaseLib_NO_READ_PERMISSION_CQ_PWD_FILE;

    public static String CCaseLib_NO_VOBS_FOUND;

    public static String CCaseLib_PATH_MUST_BE_IN_A_COMPONENT_ERROR;

    public static String CCaseLib_POSSIBLE_RMELEM;

    public static String CCaseLib_UNABLE_TO_DETERMINE_VOB;

    public static String CCaseLib_UNEXPECTED_LOGIN_NAME;

    public static String CCaseLib_WARNING_IGNORE_CLEARTOOL_ERROR;

    public static String CCaseLib_WARNING_REBASE_TO_NON_INITIAL;

    public static String CTProvider_ERROR_TYPE_SELECTOR_NOT_FOUND;

    public static String CTUcmView_ERROR_INVALID_UCM_COMPONENT;

    public static String CommandProvider_UNABLE_TO_EXECUTE_CLEARTOOL_UNIX;

    public static String CommandProvider_UNABLE_TO_EXECUTE_CLEARTOOL_WINDOWS;

    public static String CommandResult_MSG_CHECK_VALUE_OF_PROVIDER_PROPERTY;

    public static String CommandResult_MSG_CQ_PASSWORD_FILE;

    /**
     * Renaming this or any other field without renaming its key in the bundle leaves it holding
     * the missing-message placeholder.
     */
    public static String ERR_TOO_MANY_VOB_TAGS_WITH_COUNT;

    /**
     * Adding a text means adding both a field here and a key of the same name to the bundle.
     */
    public static String ObjSelUtils_COULD_NOT_FIND_STORAGE_ERROR;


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
