/*
 * Localized strings for the builder package; the static block fills each public static String
 * field from the bundle named BUNDLE_NAME.
 */
package com.ibm.team.foundation.setup.client.builder;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.foundation.setup.client.builder.messages"; //$NON-NLS-1$

    public static String AbstractItemBuilder_RUNNING_BUILDER_EXTENSIONS;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
