/*
 * Holds the dialog's localized texts: when the class loads, NLS fills each public static field
 * from the key of the same name in the bundle. The private constructor prevents instances.
 */
package com.ibm.team.process.internal.ide.ui.editors.dialogs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.editors.dialogs.messages"; //$NON-NLS-1$

    public static String FetchRemoteProjectAreaErrorDialog_0;
    public static String FetchRemoteProjectAreaErrorDialog_1;
    public static String FetchRemoteProjectAreaErrorDialog_2;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
