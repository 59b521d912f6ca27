/*
 * Binds each public static String field to the same-named key in the messages bundle when the
 * class loads, so the password-helper texts can be read as plain fields.
 */
package com.ibm.team.build.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.messages"; //$NON-NLS-1$

    public static String PasswordHelper_FILE_MISSING;
    public static String PasswordHelper_FILE_IS_DIRECTORY;
    public static String PasswordHelper_FILE_EMPTY;
    public static String PasswordHelper_INVALID_FORMAT;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }

    private Messages() {}
}
