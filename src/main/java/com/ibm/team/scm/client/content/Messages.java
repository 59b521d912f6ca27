/*
 * Loads localized strings for the content manager classes from the messages bundle into the public
 * static fields below when the class initializes, using NLS.
 */
package com.ibm.team.scm.client.content;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.scm.client.content.messages";//$NON-NLS-1$

    public static String BasicVersionedContentManager_0;
    public static String BasicVersionedContentManager_1;
    public static String BasicVersionedContentManager_2;
    public static String BasicVersionedContentManager_3;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private constructor, since only the static fields are used.
     */
    private Messages() {
    }
}
