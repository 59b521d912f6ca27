/*
 * Holds the localized texts of the build map client, which are loaded from a properties bundle
 * when the class is first initialized.
 */
package com.ibm.team.enterprise.internal.buildmap.client.nls;

import org.eclipse.osgi.util.NLS;

/**
 * Localized messages for the build map client.
 */
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.buildmap.client.nls.messages";  //$NON-NLS-1$

	/**
	 * NLS.initializeMessages fills this field from the bundle key of the same name.
	 */
	public static  String BuildMapClient_ERROR_PROCESS_BUILD_MAP_CONTENT;
    public static  String BuildMapClient_BUILD_MAP_NOT_FOUND;
	
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
        new Messages();
    }
    
    private Messages() {}
}
