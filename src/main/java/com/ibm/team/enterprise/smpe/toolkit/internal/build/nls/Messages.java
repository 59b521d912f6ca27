/*
 * Binds each public static String field to the key of the same name in this package's messages
 * bundle, filling all of them once when the class is first initialized.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.build.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.smpe.toolkit.internal.build.nls.messages"; //$NON-NLS-1$

    public static String BOR_INVALID_PROPERTY;
    public static String ICS_INVALID_COMMAND;
    public static String ICS_INVALID_NOTBOTH;
    public static String ICS_REQUIRED_COMMAND;
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}

}
