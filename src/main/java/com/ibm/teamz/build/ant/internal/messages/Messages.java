/*
 * Localized strings for the build tasks: NLS fills each public static field from the bundle entry
 * whose key equals the field's name.
 */
package com.ibm.teamz.build.ant.internal.messages;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.teamz.build.ant.internal.messages.messages"; //$NON-NLS-1$

    public static String BUILD_MAPS;

    public static String BUILD_MAP_INFO_PROMOTION;

    public static String PROMOTION_REPORT;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
