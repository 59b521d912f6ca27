/*
 * Carries the SMP/E common texts as public static String fields, which NLS fills by name from this
 * package's messages bundle when the class is first used.
 */
package com.ibm.team.enterprise.smpe.common.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.smpe.common.nls.messages"; //$NON-NLS-1$

    public static String BO_ACTION_COPY;

    public static String PKG_BINDER_MODULE_HEWL;

    public static String PKG_BINDER_MODULE_IEWBLINK;

    public static String PKG_BINDER_MODULE_IEWL;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
