/*
 * Holds localized strings for the future utilities; the static initializer fills each public
 * String field from the named bundle, matching field names to keys.
 */
package com.ibm.team.apt.internal.ide.core.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.core.util.messages"; //$NON-NLS-1$

    public static String TeamFuture_JOB_LOADING;
    public static String TeamFuture_EXECUTE_FAILED_MESSAGE;
    public static String TeamFuture_EXECUTE_FAILED;
    public static String TeamFuture_GENERIC_FAILURE_MESSAGE;

    static {
        // initializes resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor prevents instances; callers read the static fields only.
     */
    private Messages() {
    }
}
