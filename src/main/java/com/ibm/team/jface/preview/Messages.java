package com.ibm.team.jface.preview;

import org.eclipse.osgi.util.NLS;

/**
 * Collects the string constants used in this plugin. To
 * change the string constants, modify the messages.properties
 * file.
 */
class Messages extends NLS {
    /**
     * Base name of the properties bundle, resolved through this class's loader.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.jface.preview.messages"; //$NON-NLS-1$
    public static String BrowserInfoView_ERROR_CREATE_BROWSER;
    public static String BrowserInfoView_GENERATE_PREVIEW;

    static {
        // Fills each public static String field from the property key with the same name, so field
        // names must match the keys.
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
