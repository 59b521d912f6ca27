/*
 * Loads this package's localized strings from the messages bundle into the public static fields
 * when the class is initialized, each field name serving as its key.
 */
package com.ibm.team.workitem.rcp.ui.internal.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.rcp.ui.internal.util.messages"; //$NON-NLS-1$

    public static String HyperlinkUtils_OPEN_LINK;
    public static String UIWorkingCopyAdapter_DISPATCHING_EVENTS;
    public static String Utils_ADD_ATTACHMENT;
    public static String Utils_INVALID_URI;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
