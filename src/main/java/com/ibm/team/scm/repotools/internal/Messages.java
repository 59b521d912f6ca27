/*
 * Holds the commands' localized strings: the static initializer has NLS fill each public static
 * String field from the bundle named by BUNDLE_NAME, matching keys to field names, and the private
 * constructor keeps the class from being instantiated.
 */
package com.ibm.team.scm.repotools.internal;

import org.eclipse.osgi.util.NLS;

public final class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.scm.repotools.internal.messages"; //$NON-NLS-1$

    public static String AbstractVersionIDsCommand_ProgressReportingFailure;
    public static String CreateVersionIDsCommand_PromptForInput;
    public static String CreateVersionIDsCommand_PromptPositiveResponse;
    public static String CreateVersionIDsCommand_OperationAborted;
    public static String CreateVersionIDsCommand_InspectLogs;
    public static String CreateVersionIDsCommand_JazzPermissionsRequired;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

}
