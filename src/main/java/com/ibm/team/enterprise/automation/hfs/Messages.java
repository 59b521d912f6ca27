/*
 * Binds each static String field to the text of the same-named key in the hfs messages bundle when
 * the class first loads.
 */
package com.ibm.team.enterprise.automation.hfs;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.enterprise.automation.hfs.messages"; //$NON-NLS-1$

    public static String HFSUtil_FILE_NOT_FOUND_INFO_MSG;

    public static String HFSUtil_INVALID_RELATIVE_PATH;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class only holds texts.
     */
    private Messages() {
    }
}
