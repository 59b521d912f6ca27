/*
 * Holds localized message strings; NLS fills each public static field from the bundle key of the
 * same name when the class loads.
 */
package com.ibm.team.workitem.shared.common.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Shared messages
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ibm.team.workitem.shared.common.internal.messages"; //$NON-NLS-1$
    
    public static String ProcessAttachmentScriptTypeResolver_SCRIPTS_NOT_ENABLED;
    private Messages() {
    	// Do not instantiate
    }
    
    static {
    	// initialize resource bundle
    	NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
}
