/*
 * Holds localized strings that NLS fills from the message bundle in the static initializer; the
 * private constructor keeps the class from being instantiated.
 */
package com.ibm.team.scm.svn.esubversive.ui.internal;

import org.eclipse.osgi.util.NLS;

public class SubversiveMessages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.scm.svn.esubversive.ui.internal.messages";//$NON-NLS-1$

    public static String SubversiveUpdateLinksOperation_0;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, SubversiveMessages.class);
    }

    private SubversiveMessages() {
    }
}
