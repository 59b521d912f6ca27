/*
 * Holds the localized strings of the planning preference page; the static block fills each public
 * field from the bundle named by BUNDLE_NAME when the class loads.
 */
package com.ibm.team.apt.internal.ide.ui.preference;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.preference.messages"; //$NON-NLS-1$
    public static String PlanningPreferencePage_DEFAULT_EDITOR;
    public static String PlanningPreferencePage_EditorSelection_MESSAGE;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {}
}
