/*
 * Holds localized strings for this package; the static block fills each public field from the
 * messages bundle named below when the class loads.
 */
package com.ibm.team.filesystem.ide.ui.process.providers;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.team.filesystem.ide.ui.process.providers.messages"; //$NON-NLS-1$

    public static String AbstractLinkMemento_GENERIC_STATUS_MESSAGE;
    public static String ChangeSetLinkDetailHandler_OPEN_CS_PLURAL;
    public static String ChangeSetLinkDetailHandler_OPENING_CS_SINGULAR;

    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }
}
