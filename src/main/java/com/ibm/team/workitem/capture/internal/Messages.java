/*
 * Holds the capture tool's translated message texts: when the class loads, NLS fills each public
 * static String field with the bundle entry whose key matches the field's name.
 */
package com.ibm.team.workitem.capture.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * Base name of the properties bundle, so a key renamed there must be renamed here too.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.capture.internal.messages"; //$NON-NLS-1$

    public static String CaptureUploader_AUTH_FAILED;

    public static String CaptureUploader_MISSING_AUTH;

    public static String CaptureUploader_MISSING_PA;

    public static String CaptureUploader_MISSING_REPO;

    public static String CaptureUploader_MISSING_WI;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
