/*
 * Holds localized strings for the build property label helper; when the class loads, the static
 * block fills each public field from the bundle named by BUNDLE_NAME.
 */
package com.ibm.team.build.internal.ui.properties;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.build.internal.ui.properties.messages"; //$NON-NLS-1$

    public static String BuildPropertyLabelHelper_EXCEPTION_OCCURRED;

    public static String BuildPropertyLabelHelper_ITEM_NOT_FOUND;

    public static String BuildPropertyLabelHelper_JOB_LABEL;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
