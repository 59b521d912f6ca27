/*
 * Holds localized strings for the package actions, filled from the messages properties bundle when
 * the class loads.
 */
package com.ibm.team.enterprise.packaging.ui.jfs.actions;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.packaging.ui.jfs.actions.messages"; //$NON-NLS-1$

    /**
     * Filled by NLS.initializeMessages from the bundle key with the same name.
     */
    public static String OpenPackageAction_DIALOG_TITLE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, since the class is used only through its static fields.
     */
    private Messages() {
    }
}
