/*
 * Holds localized strings that NLS fills from the named resource bundle when the class loads, one
 * matching key per public static field.
 */
package com.ibm.team.foundation.client.internal.util;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.foundation.client.internal.util.messages"; //$NON-NLS-1$

    public static String FoundationJobUtil_EXCEPTION_RUNNING;

	public static String FoundationJobUtil_OPERATION_CANCELED;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
