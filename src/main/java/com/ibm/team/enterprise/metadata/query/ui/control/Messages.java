/*
 * Loading this class fills both public static String fields from the messages bundle, each with
 * the text whose key equals the field's name.
 */
package com.ibm.team.enterprise.metadata.query.ui.control;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.metadata.query.ui.control.messages"; //$NON-NLS-1$

    public static String COMPONENT_TREEVIEW_CONTROLE_CURRENT_PA_BUTTON;

    public static String TREEVIEW_CONTROLE_CHECK_ALL_BUTTON;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
