package com.ibm.team.workitem.setup.client.builder.internal;

import org.eclipse.osgi.util.NLS;

/**
 * NLS utility class for work item builder messages
 */
public class Messages extends NLS {
    
    /**
     * Must name the messages properties file; each public static field is filled from the key of
     * the same name.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.workitem.setup.client.builder.internal.messages"; //$NON-NLS-1$
    
    public static String WorkItemBuilderImpl_MONITOR_BUILD_WORK_ITEM;
    
    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    private Messages() {}

}
