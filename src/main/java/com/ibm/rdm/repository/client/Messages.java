/*
 * Loads the repository client's localized texts into static fields once, at class initialization,
 * through NLS.initializeMessages on BUNDLE_NAME.
 */
package com.ibm.rdm.repository.client;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.rdm.repository.client.messages"; //$NON-NLS-1$

    public static String RevisionUtil_Could_Not_Load_Revisions;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
