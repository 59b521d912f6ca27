/*
 * Holds the localized strings for the ccm utilities. Its static initializer has Eclipse NLS fill
 * each public static String field from the bundle key of the same name.
 */
package com.ibm.team.build.extensions.toolkit.internal.ccmutilities.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.build.extensions.toolkit.internal.ccmutilities.nls.messages"; //$NON-NLS-1$
    public static String AWI_ACTION_IMAGES_DISABLED;
    public static String GWI_ACTION_IMAGES_DISABLED;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The constructor is private because the class is used only through its static fields.
     */
    private Messages() {
    }
}
