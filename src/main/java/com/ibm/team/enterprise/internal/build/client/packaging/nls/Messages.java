/*
 * Texts for the packaging client, bound by NLS on first use of the class into the one public
 * static field named after its key.
 */
package com.ibm.team.enterprise.internal.build.client.packaging.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.build.client.packaging.nls.messages"; //$NON-NLS-1$

    public static String PackagingClient_REQUEST_PACKAGE_OPERATION_NAME;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
