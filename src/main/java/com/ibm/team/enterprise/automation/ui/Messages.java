/*
 * Binds the static String fields, the restore mapping composite's labels, to the same-named keys
 * of the ui messages bundle when the class first loads.
 */
package com.ibm.team.enterprise.automation.ui;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.automation.ui.messages"; //$NON-NLS-1$

    /**
     * Each field name must match its bundle key exactly, so renaming a field means renaming the
     * key too.
     */
    public static String RestoreMappingComposite_ADD_BUTTON_LABEL;

    public static String RestoreMappingComposite_EDIT_BUTTON_LABEL;

    public static String RestoreMappingComposite_FROM_LIBRARY;

    public static String RestoreMappingComposite_FROM_PDS;

    public static String RestoreMappingComposite_REMOVE_BUTTON_LABEL;

    public static String RestoreMappingComposite_TO_LIBRARY;

    public static String RestoreMappingComposite_TO_PDS;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
