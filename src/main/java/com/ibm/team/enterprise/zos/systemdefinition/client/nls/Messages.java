/*
 * Holds localized message text: at class load, Eclipse NLS fills each public static String field
 * from the messages bundle entry of the same name.
 */
package com.ibm.team.enterprise.zos.systemdefinition.client.nls;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
	private static final String BUNDLE_NAME = "com.ibm.team.enterprise.zos.systemdefinition.client.nls.messages"; //$NON-NLS-1$

	public static String CLIENT_GETVERSIONDEFINITION_REMOVING_DELETED_FUNCTION;

	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
		new Messages();
	}

	private Messages() {
	}

}
