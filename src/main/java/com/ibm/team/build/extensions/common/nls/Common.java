/*
 * Holds shared message texts as public static String fields that Eclipse NLS fills from the
 * properties bundle named by BUNDLE_NAME. The static initializer calls NLS.initializeMessages
 * once, when the class is first initialized. Any read of one of its fields triggers that, so a
 * field already holds its text when code reads it. Each field is matched to the bundle key of the
 * same name, case included. Renaming a field without renaming its key leaves the field without its
 * text, and NLS.bind can fill {0}-style placeholders in a loaded text.
 */
package com.ibm.team.build.extensions.common.nls;

import org.eclipse.osgi.util.NLS;

public class Common extends NLS {

    /**
     * NLS turns this base name into resource paths in this package and tries the locale-specific
     * variants of common.properties for the default locale before the plain file. A translation is
     * therefore picked up only if its file sits beside the base file and uses the same keys.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.extensions.common.nls.common"; //$NON-NLS-1$

    /**
     * NLS only assigns fields that are public, static and not final, setting them by reflection,
     * so adding final or making a field private leaves it unset. A field whose key is missing from
     * the bundle is not left null: NLS gives it a text reporting the missing key and bundle, so a
     * misspelt key shows in the output rather than as a NullPointerException.
     */
    public static String COMMON_ATTRIBUTE_BUILDID;

    public static String COMMON_ATTRIBUTE_BUILDRESULTUUID;

    public static String COMMON_ATTRIBUTE_CUSTOM;

    public static String COMMON_ATTRIBUTE_NAME;

    public static String COMMON_ATTRIBUTE_OPERATOR;

    public static String COMMON_ATTRIBUTE_PROCESSAREANAME;

    public static String COMMON_ATTRIBUTE_PROJECTAREA;

    public static String COMMON_ATTRIBUTE_PROPERTY;

    public static String COMMON_ATTRIBUTE_VALUE;

    public static String COMMON_ATTRIBUTE_WORKITEMID;

    public static String COMMON_ATTRIBUTE_WORKITEMIDS;

    /**
     * The fields follow name order by character code. COMMON_BUILDCACHELOAD_EXCPEXC sorts before
     * COMMON_BUILDCACHE_ITEM_EMPTY because, after the shared COMMON_BUILDCACHE, the letter L (code
     * 76) comes before the underscore (code 95); keeping that order shows where a new field falls.
     */
    public static String COMMON_BUILDCACHELOAD_EXCPEXC;

    public static String COMMON_BUILDCACHELOAD_EXCPINT;

    public static String COMMON_BUILDCACHELOAD_FAILED;

    public static String COMMON_BUILDCACHELOAD_NOTINIT;

    public static String COMMON_BUILDCACHELOAD_TIMEOUT;

    public static String COMMON_BUILDCACHE_ITEM_EMPTY;

    public static String COMMON_BUILDCACHE_ITEM_INVALID;

    public static String COMMON_BUILDITEMFETCH_FAILED_ITEM;

    public static String COMMON_BUILDITEMFETCH_FAILED_ITEMS;

    public static String COMMON_BUILDPROPERTY_DESC_REQUIRED;

    public static String COMMON_BUILDPROPERTY_KIND_NOTFOUND;

    public static String COMMON_BUILDPROPERTY_KIND_REQUIRED;

    public static String COMMON_BUILDPROPERTY_NAME_NOTRSRVD;

    public static String COMMON_BUILDPROPERTY_NAME_NOTVALID;

    public static String COMMON_BUILDPROPERTY_NAME_PROPERTY;

    public static String COMMON_BUILDPROPERTY_NAME_REQUIRED;

    public static String COMMON_BUILDPROPERTY_NAME_WHITESPC;

    public static String COMMON_BUILDPROPERTY_VALUE_NOTBOOLEAN;

    public static String COMMON_BUILDPROPERTY_VALUE_NOTINTEGER;

    public static String COMMON_BUILDPROPERTY_VALUE_REQUIRED;

    public static String COMMON_DUPLICATE_ID_SKIPPED;

    public static String COMMON_EXCEPTION_DECRYPT;

    public static String COMMON_EXCEPTION_FILE_AFTERSTATE;

    public static String COMMON_EXCEPTION_FILE_ENCODING;

    public static String COMMON_EXCEPTION_FILE_EXCEPTION;

    public static String COMMON_EXCEPTION_FILE_IOEXCEPTION;

    public static String COMMON_EXCEPTION_FILE_NOT_FOUND;

    public static String COMMON_EXCEPTION_FILE_NO_READ;

    public static String COMMON_EXCEPTION_FILE_UNKNOWN_CHANGETYPE;

    public static String COMMON_EXCEPTION_FTP_CONNECT;

    public static String COMMON_EXCEPTION_FTP_FETCH;

    public static String COMMON_EXCEPTION_FTP_STORE;

    public static String COMMON_EXCEPTION_GENERAL;

    public static String COMMON_EXCEPTION_IO;

    public static String COMMON_EXCEPTION_LOADCLASS;

    public static String COMMON_EXCEPTION_PLATFORM_SHUTDOWN_INACTIVE;

    public static String COMMON_EXCEPTION_PLATFORM_SHUTDOWN_INVALID;

    public static String COMMON_EXCEPTION_PLATFORM_STARTUP_ACTIVE;

    public static String COMMON_EXCEPTION_PLATFORM_STARTUP_INVALID;

    public static String COMMON_EXCEPTION_PWD_ENCRYPT;

    public static String COMMON_EXCEPTION_SAX_PARSE;

    public static String COMMON_EXCEPTION_SAX_SCHEMA;

    /**
     * COMMON_FAILED_EXCEPTION follows the whole COMMON_EXCEPTION_ group rather than sitting inside
     * it, since the order goes by the full name and FAILED sorts after EXCEPTION.
     */
    public static String COMMON_FAILED_EXCEPTION;

    public static String COMMON_FAILED_FTP_FETCH;

    public static String COMMON_FILE_NOTPROCESSED_CONTENT;

    public static String COMMON_FILE_NOTPROCESSED_DUPLICATE;

    public static String COMMON_FILE_NOTPROCESSED_EXCEPTION;

    public static String COMMON_FILE_NOTPROCESSED_FILETYPE;

    public static String COMMON_FILE_NOTPROCESSED_HIDDEN;

    public static String COMMON_FILE_NOTPROCESSED_NOCHANGE;

    public static String COMMON_FILE_NOTPROCESSED_NOPERMISSION;

    public static String COMMON_FILE_NOTPROCESSED_RESOURCEUUID;

    public static String COMMON_INVALID_ATTRIBUTE;

    public static String COMMON_INVALID_ATTRIBUTE_INTEGER;

    public static String COMMON_INVALID_BUILDPROPERTY;

    public static String COMMON_INVALID_BUILDSTATE;

    public static String COMMON_INVALID_BUILDSTATUS;

    public static String COMMON_INVALID_DURATION;

    public static String COMMON_INVALID_ENVIRONMENT;

    public static String COMMON_IOERROR_CREATE;

    public static String COMMON_IOERROR_MKDIRS;

    public static String COMMON_IOERROR_WRITE;

    public static String COMMON_NOTALLOWED_ATTRIBUTE;

    public static String COMMON_NOTALLOWED_BOTH_ATTRIBUTE;

    public static String COMMON_NOTALLOWED_COMBINATION;

    public static String COMMON_NOTFOUND_ATTR_FOR;

    public static String COMMON_NOTFOUND_BINDERELEMENT;

    public static String COMMON_NOTFOUND_BUILDDEFINITION;

    public static String COMMON_NOTFOUND_BUILDELEMENT;

    public static String COMMON_NOTFOUND_BUILDID;

    public static String COMMON_NOTFOUND_BUILDRESULTUUID;

    public static String COMMON_NOTFOUND_BUILDRESULT_ATTRIBUTE;

    public static String COMMON_NOTFOUND_CONTRIBUTOR;

    public static String COMMON_NOTFOUND_PROCESSAREA;

    public static String COMMON_NOTFOUND_PROJECTAREA;

    public static String COMMON_NOTFOUND_PROPERTYNAME;

    public static String COMMON_NOTFOUND_SNAPSHOT;

    public static String COMMON_NOTFOUND_STREAMNAME;

    public static String COMMON_NOTUNIQUE_SNAPSHOT;

    public static String COMMON_NOTUNIQUE_STREAMNAME;

    public static String COMMON_PERMISSION_BUILDRESULTUUID;

    /**
     * Keys from here through COMMON_REQUIRED_WORKSPACEUUID share the COMMON_REQUIRED_ prefix.
     * COMMON_REQUIRED_BUILDID and COMMON_NOTFOUND_BUILDID are separate keys, so each needs its own
     * entry in the bundle.
     */
    public static String COMMON_REQUIRED_ATTRIBUTE;

    public static String COMMON_REQUIRED_BUILDID;

    public static String COMMON_REQUIRED_BUILDRESULTUUID;

    public static String COMMON_REQUIRED_BUILDRESULT_ELEMENT;

    public static String COMMON_REQUIRED_CHANGESET;

    public static String COMMON_REQUIRED_DEFAULTFLOW;

    public static String COMMON_REQUIRED_DESCRIPTION;

    public static String COMMON_REQUIRED_EXPORT_FILE;

    public static String COMMON_REQUIRED_EXPORT_FOLDER;

    public static String COMMON_REQUIRED_FETCHDESTINATION;

    public static String COMMON_REQUIRED_MACRODEFS;

    public static String COMMON_REQUIRED_NAME;

    public static String COMMON_REQUIRED_OWNER;

    public static String COMMON_REQUIRED_PASSWORD;

    public static String COMMON_REQUIRED_PREFIX;

    public static String COMMON_REQUIRED_PROCESSAREANAME;

    public static String COMMON_REQUIRED_PROJECTAREA;

    public static String COMMON_REQUIRED_PROPERTY;

    public static String COMMON_REQUIRED_PROPERTYNAME;

    public static String COMMON_REQUIRED_SNAPSHOT;

    public static String COMMON_REQUIRED_SNAPSHOTAFTER;

    public static String COMMON_REQUIRED_SNAPSHOTBEFORE;

    public static String COMMON_REQUIRED_STREAMNAME;

    public static String COMMON_REQUIRED_WORKSPACEUUID;

    public static String COMMON_STATUS_DELIVERING_BASELINE;

    public static String COMMON_STATUS_PLATFORM_SHUTDOWN;

    public static String COMMON_STATUS_PLATFORM_STARTUP;

    public static String COMMON_STATUS_PREVIEW_BUILDRESULT;

    public static String COMMON_STATUS_PROCESSED_BUILDRESULT;

    public static String COMMON_STATUS_PROPERTY_VALUE_CURRENT;

    public static String COMMON_STATUS_PROPERTY_VALUE_UPDATED;

    public static String COMMON_STATUS_SNAPSHOT_BASELINES;

    public static String COMMON_STATUS_SNAPSHOT_BASELINES_INCOMING;

    public static String COMMON_STATUS_SNAPSHOT_BASELINES_OUTGOING;

    public static String COMMON_STATUS_SNAPSHOT_CHANGESETS;

    public static String COMMON_STATUS_SNAPSHOT_CHANGESETS_B4ANDAFT;

    public static String COMMON_STATUS_SNAPSHOT_CHANGESETS_INCOMING;

    public static String COMMON_STATUS_SNAPSHOT_CHANGESETS_OUTGOING;

    /**
     * The timing keys form three sets, EXTEND, SHARED and SIMPLE, each with INIT, STEP and TERM.
     * Because the order is by full name, all three EXTEND keys come before any SHARED key, rather
     * than the INIT keys standing together.
     */
    public static String COMMON_TIMING_EXTEND_INIT;

    public static String COMMON_TIMING_EXTEND_STEP;

    public static String COMMON_TIMING_EXTEND_TERM;

    public static String COMMON_TIMING_SHARED_INIT;

    public static String COMMON_TIMING_SHARED_STEP;

    public static String COMMON_TIMING_SHARED_TERM;

    public static String COMMON_TIMING_SIMPLE_INIT;

    public static String COMMON_TIMING_SIMPLE_STEP;

    /**
     * A key present in the bundle with no matching field here is assigned nowhere, so a text added
     * to common.properties also needs a field of the same name.
     */
    public static String COMMON_TIMING_SIMPLE_TERM;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Common.class);
    }

    /**
     * Private so no instance is made; every member is static, and NLS fills the fields on the
     * class itself without needing an object.
     */
    private Common() {
    }
}
