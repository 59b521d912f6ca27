/*
 * Holds the translated texts of the build UI helpers as public static String fields.
 * NLS.initializeMessages fills them in the static initializer, taking each from the bundle key
 * with the field's name. Several texts are templates: a helper passes them to NLS.bind, which
 * replaces {0} with the value given.
 */
package com.ibm.team.build.internal.ui.helper;

import org.eclipse.osgi.util.NLS;

public class BuildUIHelperMessages extends NLS {

    /**
     * The base name of the properties bundle, written dotted like a class name. The properties
     * file has to sit at this path for the fields to be filled.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.helper.buildUIHelperMessages"; //$NON-NLS-1$

    public static String BuildResultTextHelper_SCHEDULED_BUILD_REQUESTOR;

    public static String BuildResultTextHelper_UNLABELED_LABEL;

    public static String BuildResultTimeHelper_ESTIMATED_COMPLETION_NOT_AVAILABLE;

    public static String BuildResultTimeHelper_ESTIMATED_COMPLETION_TIME;

    public static String BuildResultTimeHelper_OVERDUE_BUILD_MULTIPLE;

    public static String BuildResultTimeHelper_OVERDUE_BUILD_ONE;

    public static String BuildStateTextHelper_CANCELED;

    public static String BuildStateTextHelper_COMPLETED;

    public static String BuildStateTextHelper_INCOMPLETE;

    public static String BuildStateTextHelper_IN_PROGRESS;

    public static String BuildStateTextHelper_NOT_STARTED;

    public static String BuildStatusTextHelper_ERROR;

    public static String BuildStatusTextHelper_INFO;

    public static String BuildStatusTextHelper_OK;

    public static String BuildStatusTextHelper_WARNING;

    public static String BuildUIPreferencesHelper_BUILD_DEFINITIONS_PREFERENCES_CORRUPT;

    public static String BuildUIPreferencesHelper_ORIGIN_NOT_SET;

    public static String ClipboardHelper_CLIPBOARD_PROBLEM_RETRY;

    public static String ClipboardHelper_ERROR_DATA_NOT_COPIED;

    public static String ClipboardHelper_ERROR_PASTING_BUILD_PROPERTY;

    public static String ClipboardHelper_ERROR_PASTING_BUILD_PROPERTY_DIALOG_TITLE;

    public static String ClipboardHelper_INVALID_CLIPBOARD_CONTENTS_ERROR_MESSAGE;

    public static String ClipboardHelper_PROBLEM_COPYING_TO_CLIPBOARD;

    public static String ContributorHelper_ARCHIVED_CONTRIBUTOR_LABEL;

    public static String ErrorHyperlinkHelper_DEFAULT_DIALOG_TITLE;

    public static String ErrorHyperlinkHelper_DEFAULT_LABEL;

    public static String FileHelper_FILE_SAVE_AS_DIALOG_TITLE;

    public static String FileHelper_REPLACE_FILE_QUESTION;

    public static String FileHelper_SAVING_FILE_DIALOG_TITLE;

    public static String RepositoryFileHelper_COULD_NOT_CREATE_TEMPDIR;

    public static String RepositoryFileHelper_ERROR_CREATING_FILE;

    public static String RepositoryFileHelper_RETRIEVING_CONTENT_STATUS_MESSAGE;

    public static String WorkspaceHelper_ERROR_OPENING_FILE_MESSAGE;

    public static String WorkspaceHelper_FILE_NOT_FOUND_DIALOG_TITLE;

    public static String WorkspaceHelper_FILE_NOT_FOUND_ERROR_MESSAGE;

    public static String WorkspaceHelper_JAVA_SOURCE_FILE_NOT_FOUND_ERROR_MESSAGE;

    public static String WorkspaceHelper_JUNIT_TESTCASE_NOT_FOUND_ERROR_MESSAGE;

    public static String WorkspaceHelper_LOCATION_NOT_FOUND_DIALOG_TITLE;

    public static String WorkspaceHelper_LOCATION_NOT_FOUND_ERROR_MESSAGE;


    /**
     * URLHelper binds the URL itself as {0} into each of these three texts. It uses them for the
     * error dialog when the browser cannot open the URL, for the error status of a failed fetch,
     * and for the name of the fetch job.
     */
    public static String URLHelper_ERROR_OPENING_URL;

    public static String URLHelper_ERROR_RETRIEVING_URL;

    public static String URLHelper_RETRIEVING_URL_JOB_NAME;

    /**
     * StringFormatHelper.formatFileSize binds the size, formatted to at most one decimal, as the
     * single argument. For example, 1536 bytes becomes "1.5" inside SIZE_KB. These texts therefore
     * need {0} for the number to appear.
     */
    public static String StringFormatHelper_SIZE_BYTES;

    public static String StringFormatHelper_SIZE_KB;

    public static String StringFormatHelper_SIZE_MB;

    public static String StringFormatHelper_SIZE_GB;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, BuildUIHelperMessages.class);
    }

    /**
     * Private, so the class is only ever used through its static fields and never instantiated.
     */
    private BuildUIHelperMessages() {
    }
}
