/*
 * Localized job names: at class load NLS fills each public static String field from the bundle key
 * of the same name, and the private constructor blocks instances.
 */
package com.ibm.team.apt.internal.client.wiki;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.client.wiki.messages"; //$NON-NLS-1$

    public static String WikiManager_JOB_CREATE_PAGE;
    public static String WikiManager_JOB_DELETE_PAGE;
    public static String WikiManager_JOB_SAVE_PAGE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
