/*
 * Loads this package's messages bundle once, when the class initializes, into its public static
 * fields.
 */
package com.ibm.team.process.internal.ide.ui.editors.form.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.process.internal.ide.ui.editors.form.util.messages"; //$NON-NLS-1$

    /**
     * NLS fills this from the bundle key of the same name.
     */
    public static String AbstractDeferredContentProvider_fetchJobName;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
