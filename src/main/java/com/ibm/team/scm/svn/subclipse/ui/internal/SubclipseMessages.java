/*
 * Holds localized messages: when the class loads, NLS.initializeMessages fills each public static
 * String field from the bundle key of the same name.
 */
package com.ibm.team.scm.svn.subclipse.ui.internal;

import org.eclipse.osgi.util.NLS;

/**
 * Externalized strings
 * 
 */
public class SubclipseMessages extends NLS {
    /**
     * Names the messages properties bundle in this package.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.scm.svn.subclipse.ui.internal.messages"; //$NON-NLS-1$

    public static String SubclipseImportAction_0;
	public static String SubclipseUpdateLinksOperation_0;
    public static String SubclipseWorkItemHyperlinkHandler_0;
    public static String SubclipseWorkItemHyperlinkHandler_1;
    public static String SubclipseImporter_0;
    public static String SubclipseWorkItemAdapter_0;
    public static String SubclipseWorkItemAdapter_1;
    public static String SubclipseWorkItemAdapter_2;        public static String SubclipseLogEntry_0;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, SubclipseMessages.class);
    }

    /**
     * Private so the class is never instantiated; it is used only through its static fields.
     */
    private SubclipseMessages() {
    }
}
