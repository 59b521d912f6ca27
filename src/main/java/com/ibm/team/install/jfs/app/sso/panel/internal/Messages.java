/*
 * Holds the panel's localized strings. When the class loads, NLS fills each public static field
 * from the messages bundle entry that has the same name as the field.
 */
package com.ibm.team.install.jfs.app.sso.panel.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.install.jfs.app.sso.panel.internal.messages"; //$NON-NLS-1$
    
    public static String PanelName;
    public static String PanelDescription;
    public static String PanelDescription2;
    public static String SSOPanel_EnableSSOSelection;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
