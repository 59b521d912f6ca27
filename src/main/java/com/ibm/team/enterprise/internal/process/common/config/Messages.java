/*
 * Loads localized strings: when the class is first used, NLS fills each public static String field
 * from the bundle entry with the same key.
 */
package com.ibm.team.enterprise.internal.process.common.config;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    
    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.internal.process.common.config.messages"; //$NON-NLS-1$
    public static String AdvisorConfig_NONE;
	public static String AdvisorConfig_DEFAULT;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    private Messages() {}

}
